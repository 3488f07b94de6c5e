/*
 * Retries every 100 ms, by posting a delayed empty message to itself, to lock lockFile, and runs
 * task only once the lock is held.
 */
package com.dorratra.beaconsdk;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;

final class FileLockHandler extends Handler {
  /**
   * File that must be locked before running the task.
   */
  File lockFile;
  /**
   * Callback.
   */
  Runnable task;

  @Override
  public void handleMessage(Message message) {

    FileOutputStream fs = null;
    boolean done = false;
    try {
      fs = new FileOutputStream(lockFile);

      // tryLock returns null instead of blocking when another program holds the lock, so done
      // stays false and a retry is posted.
      FileLock lock = fs.getChannel().tryLock();
      if (lock != null) {
        task.run();
        done = true;
      }
    } catch (Exception e1) {
      // rescheduled below
    } finally {
      try {
        if (!done) {
          this.sendEmptyMessageDelayed(0, 100);
        }
        fs.close();
      } catch (Exception e) {
      }
    }
  }
}
