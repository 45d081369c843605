package com.obdator.engine;

import java.io.IOException;

/**
 * Base64 of the engine (options as in net.iharder.Base64, e.g. 32 = ORDERED); hands on to that library.
 */
final class Base64 {
  private Base64() {
  }

  static String encodeBytes(byte[] source) {
    return net.iharder.Base64.encodeBytes(source);
  }

  /**
   * The option bits pass to net.iharder.Base64 unchanged.
   */
  static String encodeBytes(byte[] source, int options) throws IOException {
    return net.iharder.Base64.encodeBytes(source, options);
  }

  /**
   * Throws IOException when the text does not decode.
   */
  static byte[] decode(String s) throws IOException {
    return net.iharder.Base64.decode(s);
  }

  static byte[] decode(String s, int options) throws IOException {
    return net.iharder.Base64.decode(s, options);
  }
}
