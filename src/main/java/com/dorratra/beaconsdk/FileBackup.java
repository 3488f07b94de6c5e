package com.dorratra.beaconsdk;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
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
      File target = new File(getEncryptedDbPath());
      File part = new File(target.getPath() + ".part");
      try {
        is = new FileInputStream(getPlainDbPath());
        os = new FileOutputStream(part);

        // encrypt
        CipherOutputStream cos = new CipherOutputStream(os, AppUtils.createDesEncryptCipher("CHANGE_ME_PASSWORD"));
        byte[] buffer = new byte[1024];
        for (int len = is.read(buffer); len > 0; len = is.read(buffer)) {
          cos.write(buffer, 0, len);
        }
        cos.flush();
        cos.close();
        is.close();
        // Only a whole result replaces the file, so a failure keeps the one there.
        if (!part.renameTo(target)) {
          throw new IOException("Cannot replace " + target);
        }
      } catch (Exception e) {
        e.printStackTrace();
        part.delete();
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
      File target = new File(getPlainDbPath());
      File part = new File(target.getPath() + ".part");
      try {
        is = new FileInputStream(getEncryptedDbPath());
        os = new FileOutputStream(part);

        // decrypt; doFinal throws for a cut-off file, where CipherOutputStream.close may not
        Cipher cipher = AppUtils.createDesDecryptCipher("CHANGE_ME_PASSWORD");
        byte[] buffer = new byte[1024];
        byte[] plain = new byte[buffer.length + cipher.getBlockSize()];
        for (int len = is.read(buffer); len > 0; len = is.read(buffer)) {
          os.write(plain, 0, cipher.update(buffer, 0, len, plain));
        }
        os.write(plain, 0, cipher.doFinal(plain, 0));
        os.close();
        is.close();
        // Only a whole result replaces the file, so a failure keeps the one there.
        if (!part.renameTo(target)) {
          throw new IOException("Cannot replace " + target);
        }
      } catch (Exception e) {
        e.printStackTrace();
        part.delete();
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
