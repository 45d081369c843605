package com.obdator.engine;

/**
 * A category of a checked URL with the lookup service's confidence in it.
 */
public class UrlCategory {
  private final UrlCategoryEnum category;
  /**
   * Kept as the lookup service gave it.
   */
  private final int confidence;

  public UrlCategory(UrlCategoryEnum category, int confidence) {
    this.category = category;
    this.confidence = confidence;
  }

  public UrlCategoryEnum getCategory() {
    return category;
  }

  public int getConfidence() {
    return confidence;
  }
}
