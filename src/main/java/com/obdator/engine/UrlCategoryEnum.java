package com.obdator.engine;

/**
 * Web content categories of the URL lookup service; the ordinal is the service's category id
 * (UrlChecker indexes values() with it), so the order must not change.
 */
public enum UrlCategoryEnum {
  /**
   * Ordinal 0; new categories go at the end so existing ids keep their meaning.
   */
  Unknown,
  Malware,
  Phishing,
  Spyware,
  Adult,
  Gambling,
  Games,
  SocialNetworking,
  Shopping,
  News,
  SearchEngines,
  Streaming,
  Finance,
  Business,
  Education,
  Government,
  Health,
  Travel,
  Sports,
  Technology,
  Proxy,
  Weapons,
  Drugs,
  Violence
}
