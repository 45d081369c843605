package com.obdator.engine;

/**
 * Verdict on a checked URL (UrlScanTask maps the lookup result codes onto these).
 */
public enum UrlClassificationEnum {
  /**
   * Stored in JSON by name(), so renaming a value breaks stored list entries.
   */
  Unknown,
  KnownBadDomain,
  Suspicious,
  KnownBadPage,
  Phishing,
  InBlockList,
  InIgnoreList,
  Clean
}
