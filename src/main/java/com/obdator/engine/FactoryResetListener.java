package com.obdator.engine;

/**
 * Told by FactoryResetShield when the factory reset screen comes to the top.
 */
public interface FactoryResetListener {
  /**
   * Takes no arguments; the listener acts on the detection alone.
   */
  void factoryResetDetection();
}
