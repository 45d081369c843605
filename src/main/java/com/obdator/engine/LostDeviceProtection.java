package com.obdator.engine;

/**
 * Lost-device protection: the app registers a delegate that can give up device-admin rights
 * (asked when the system refuses to remove the app because it is a device admin).
 */
public final class LostDeviceProtection {
  public interface Delegate {
    void deregisterAsDeviceAdmin();
  }

  private static Delegate delegate = null;

  private LostDeviceProtection() {
  }

  public static void setDelegate(Delegate value) {
    delegate = value;
  }

  public static void askDelegateToDeregisterAsDeviceAdmin() {
    // Read once into a local so a setDelegate(null) on another thread cannot land between the
    // check and the call.
    Delegate d = delegate;
    if (d != null) {
      d.deregisterAsDeviceAdmin();
    } else {
      // With no delegate the request is only logged.
      Logging.w("No lost device delegate to deregister as device admin");
    }
  }
}
