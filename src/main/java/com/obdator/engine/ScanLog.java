/*
 * Keeps one static writer that openLog, logMessage and closeLog share under the class lock.
 * openLog truncates the file, and messages are dropped while no writer is open.
 */
package com.obdator.engine;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * A text log of the last full scan, "scanlog.txt" in the app's files folder.
 */
final class ScanLog {
  private static Writer log;

  private ScanLog() {
  }

  static synchronized void openLog(Context context) {
    // Closes any earlier writer first so that reopening does not leak it.
    closeLog();
    try {
      log = new FileWriter(new File(context.getFilesDir(), "scanlog.txt"), false);
    } catch (IOException e) {
      Logging.w("Could not open the scan log", e);
    }
    // Runs even if opening failed; it then does nothing, because log is null.
    logMessage("Scan started");
  }

  static synchronized void logMessage(String message) {
    if (log != null) {
      try {
        log.write(new Date() + " " + message + "\n");
      } catch (IOException e) {
        Logging.w("Could not write the scan log", e);
      }
    }
  }

  static synchronized void closeLog() {
    if (log != null) {
      try {
        log.close();
      } catch (IOException e) {
      }
      log = null;
    }
  }
}
