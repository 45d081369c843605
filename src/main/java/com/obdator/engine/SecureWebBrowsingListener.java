package com.obdator.engine;

/**
 * Hears of secure web browsing verdicts (through SecureWebBrowsingDispatcher).
 */
public interface SecureWebBrowsingListener {
  /** A URL is about to be blocked; false vetoes the block. */
  boolean urlWillBlock(String url, UrlClassificationEnum classification);

  /**
   * Returns void, so a listener here can only observe.
   */
  void urlBlocked(String url, UrlClassificationEnum classification);

  /** A URL was classified without a block; false asks for it to be blocked. */
  boolean urlClassified(String url, UrlClassificationEnum classification, UrlCategory[] categories, int riskScore);
}
