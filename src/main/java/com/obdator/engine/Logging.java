/*
 * Static helpers forward each message at its level, from verbose to error. The w and e overloads
 * also pass a Throwable, so its stack trace is logged.
 */
package com.obdator.engine;

import android.util.Log;

/**
 * The engine's log: android.util.Log under one tag.
 */
final class Logging {
  private static final String TAG = "ObdatorEngine";

  private Logging() {
  }

  static void v(String msg) {
    Log.v(TAG, msg);
  }

  static void d(String msg) {
    Log.d(TAG, msg);
  }

  static void i(String msg) {
    Log.i(TAG, msg);
  }

  static void w(String msg) {
    Log.w(TAG, msg);
  }

  static void w(String msg, Throwable t) {
    Log.w(TAG, msg, t);
  }

  static void e(String msg) {
    Log.e(TAG, msg);
  }

  static void e(String msg, Throwable t) {
    Log.e(TAG, msg, t);
  }
}
