package com.obdator.engine;

/**
 * Wire objects of the licence server (Gson); the field names are the JSON keys.
 */
final class StradaObjects {
  private StradaObjects() {
  }

  /** Sent as "authRequest" with every request. */
  static class StradaAuth {
    /**
     * Field names are sent as JSON keys, so renaming one changes what the server receives.
     */
    String deviceId;
    String deviceId2;
    String country;
    String appVersion;
    String androidSdk;
    String language;
    String keycode;

    StradaAuth(String deviceId, String deviceId2, String country, String appVersion, String androidSdk, String language, String keycode) {
      this.deviceId = deviceId;
      this.deviceId2 = deviceId2;
      this.country = country;
      this.appVersion = appVersion;
      this.androidSdk = androidSdk;
      this.language = language;
      this.keycode = keycode;
    }
  }

  static class OperationResult {
    int status;
    String message;
  }

  static class LicenseModule {
    String name; // mobile, sync, pwmgmt
    String type; // paid, free, trial, sdk
  }

  static class License {
    boolean hasTrialled;
    String replacekey;
    /**
     * Gson leaves absent numbers 0 and absent objects null.
     */
    long daysleft;
    LicenseModule[] module;
  }

  static class LicenseResponse {
    /**
     * Capitalised names are the server's keys and must stay as they are.
     */
    OperationResult Result;
    String AccountStatus; // "", related, not_related, authentication_failure
    License License;
  }

  /** An app sent for a cloud scan. */
  static class ScannableApp {
    String md5;
    String packageName;
  }

  /** One app in a lookup/scan answer. */
  static class AppResult {
    String md5;
    String reputation;
    int type;
  }

  static class LookupResponse {
    OperationResult Result;
    AppResult[] apps;
  }
}
