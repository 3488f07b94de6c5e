package com.dorratra.beaconsdk;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.CipherOutputStream;

public class FileBackup {
  /**
   * Parent class.
   */
  final SdkContext owner;

  /**
   * Creates a new {@link FileBackup} instance.
   *
   * @param owner {@link SdkContext} that created current instance
   */
  FileBackup(SdkContext owner) {
    this.owner = owner;
  }

  /**
   * Gets the path for the un-encrypted database.
   *
   * @return path for un-encrypted database
   */
  private String getPlainDbPath() {
    return DatabaseHelper.getDatabasePath(owner.context, true);
  }

  /**
   * Gets the path for the encrypted database.
   *
   * @return path for encrypted database
   */
  private String getEncryptedDbPath() {
    return DatabaseHelper.getDatabasePath(owner.context, false);
  }

  /**
   * Encrypts the database file and writes the result to the encrypted
   * database path.
   */
  public void encryptDatabase() {
    synchronized (owner.lock) {
      InputStream is = null;
      OutputStream os = null;
      try {
        is = new FileInputStream(getPlainDbPath());
        os = new FileOutputStream(getEncryptedDbPath());

        // encrypt
        CipherOutputStream cos = new CipherOutputStream(os, AppUtils.createDesEncryptCipher("CHANGE_ME_PASSWORD"));
        byte[] buffer = new byte[1024];
        for (int len = is.read(buffer); len > 0; len = is.read(buffer)) {
          cos.write(buffer, 0, len);
        }
        cos.flush();
        cos.close();
        is.close();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        closeQuietly(is);
        closeQuietly(os);
      }
    }
  }

  /**
   * Decrypts the encrypted database file and writes the result to the
   * un-encrypted database path.
   */
  public void decryptDatabase() {
    synchronized (owner.lock) {
      InputStream is = null;
      OutputStream os = null;
      try {
        is = new FileInputStream(getEncryptedDbPath());
        os = new FileOutputStream(getPlainDbPath());

        // decrypt
        CipherOutputStream cos = new CipherOutputStream(os, AppUtils.createDesDecryptCipher("CHANGE_ME_PASSWORD"));
        byte[] buffer = new byte[1024];
        for (int len = is.read(buffer); len > 0; len = is.read(buffer)) {
          cos.write(buffer, 0, len);
        }
        cos.flush();
        cos.close();
        is.close();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        closeQuietly(is);
        closeQuietly(os);
      }
    }
  }

  private static void closeQuietly(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException ignored) {
      }
    }
  }
}
