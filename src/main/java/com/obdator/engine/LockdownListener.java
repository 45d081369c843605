package com.obdator.engine;

/**
 * Told by LockdownWatcher when the device lockdown has to be put back in place.
 */
public interface LockdownListener {
  /**
   * Takes no arguments; the listener reinstates the lockdown itself.
   */
  void onLockdownReinstate();
}
