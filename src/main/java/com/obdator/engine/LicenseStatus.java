/*
 * Turns a license-check response into fields once, in the constructor, and then applyLicense acts
 * on them. Account status and the OK check choose the path. On success, or on status code 3, the
 * values go to LmBase.updateLicenseValues. Every other path throws an exception matching the
 * account status or status code. Create the object first, then call applyLicense.
 */
package com.obdator.engine;

import android.content.Context;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 ** Decodes a license check response.
 */
final class LicenseStatus {
  /**
   * Defaults stay in place when the response has no License: replaceKey "", expiry 0, and modules
   * null rather than an empty array.
   */
  private String accountStatus = "";
  private boolean hasTrialled = false;
  private String replaceKey = "";
  private int statusCode = 0;
  private JSONArray modules = null;
  private long expiry = 0;
  private String statusMessage = "";

  public LicenseStatus(StradaObjects.LicenseResponse response) {
    // Status 0 becomes message "OK"; any other status copies the server's message. isOk tests the
    // message, not the code.
    if (response.Result.status == 0) {
      this.statusMessage = "OK";
      this.statusCode = 0;
    } else {
      this.statusMessage = response.Result.message;
      this.statusCode = response.Result.status;
    }
    this.accountStatus = nullToEmpty(response.AccountStatus);
    if (response.License != null) {
      this.hasTrialled = response.License.hasTrialled;
      this.replaceKey = nullToEmpty(response.License.replacekey);
      // daysleft becomes an absolute time in epoch milliseconds; zero or negative days gives 0.
      this.expiry = expiryInDays(response.License.daysleft);
      this.modules = new JSONArray();
      if (response.License.module != null) {
        for (StradaObjects.LicenseModule mod : Arrays.asList(response.License.module)) {
          // Make JSON array of module name and type pairs
          try {
            JSONObject object = new JSONObject();
            object.put("name", mod.name);
            object.put("type", mod.type);
            this.modules.put(object);
          } catch (JSONException e) {
          }
        }
      }
    }
  }

  private String getStatusMessage() {
    return this.statusMessage;
  }

  /**
   * Accepts "ok" in any case, or "1".
   */
  private boolean isOk() {
    return (this.statusMessage.equalsIgnoreCase("ok") ||
            this.statusMessage.equals("1"));
  }

  private String getAccountStatus() {
    return this.accountStatus;
  }

  private boolean getHasTrialled() {
    return this.hasTrialled;
  }

  private String getReplaceKey() {
    return this.replaceKey;
  }

  private int getStatusCode() {
    return this.statusCode;
  }

  private JSONArray getModules() {
    return this.modules;
  }

  /**
   * 86400 * 1000 is 86,400,000, which fits in an int; multiplying by the long numDays widens the
   * result. For example, 30 days adds 2,592,000,000 ms to now.
   */
  private long expiryInDays(long numDays) {
    long expiry = 0;
    if (numDays > 0) {
      long now = new Date().getTime();
      expiry = now + (86400 * 1000 * numDays); // milliseconds
    }
    return expiry;
  }

  /**
   * Writes the adjusted value back to the field, so later calls return the same new expiry. An
   * expiry of 0 is always at or before now, so with a replace key it becomes now plus 365 days.
   */
  private long getExpiryAdjusted() {
    final long now = new Date().getTime();
    if (now >= this.expiry) {
      // An expired license with a replace key gets another year
      if (this.replaceKey.length() > 0) {
        Logging.d("A case of 'replacekey' -- adjusting expiration value...");
        this.expiry = expiryInDays(365);
      }
    }
    return this.expiry;
  }

  private String nullToEmpty(String s) {
    return (s == null) ? "" : s;
  }

  public void applyLicense(Context mContext, String keycode)
      throws LmExceptions.WRLicenseManagerLicenseCheckFailure,
      LmExceptions.WRLicenseManagerUnexpectedError {
    String accountStatus = getAccountStatus();
    // An empty or "related" account status goes on to check the result. Any other value throws in
    // the outer branches below.
    if (accountStatus.equals("") || accountStatus.equals("related")) {
      boolean hasTrialled = getHasTrialled();
      Logging.d("Trial has already been done = " + (hasTrialled ? "TRUE" : "FALSE"));
      if (isOk()) {
        String replacedKey = null;
        // With no replace key, the caller's keycode is passed as the first key and the second is
        // null. Otherwise the replace key goes first and the original keycode second.
        if (getReplaceKey().equals("")) {
          replacedKey = keycode;
          keycode = null;
        } else {
          replacedKey = getReplaceKey();
        }
        try {
          LmBase.updateLicenseValues(
              mContext,
              replacedKey,
              keycode,
              getModules(),
              getExpiryAdjusted(),
              new Date().getTime(),
              getHasTrialled(),
              false);
        } catch (JSONException e) {
          Logging.e("Exception processing license check response", e);
          throw new LmExceptions.WRLicenseManagerUnexpectedError(e.getLocalizedMessage());
        }
      } else {
        String msg = "Response code: " + this.getStatusCode() +
            " [" + this.getStatusMessage() + "]";
        Logging.w("License check returned error: " + msg);
        switch (this.getStatusCode()) {
          // A disabled keycode still stores the license values, with the final flag true, before
          // the exception is thrown.
          case 3: {
            try {
              LmBase.updateLicenseValues(
                  mContext,
                  keycode,
                  null,
                  getModules(),
                  getExpiryAdjusted(),
                  new Date().getTime(),
                  getHasTrialled(),
                  true);
            } catch (JSONException e) {
              Logging.e("Exception processing license check response", e);
              throw new LmExceptions.WRLicenseManagerUnexpectedError(e.getLocalizedMessage());
            }
            // Reached only if the update above did not throw a JSONException.
            throw new LmExceptions.WRLicenseManagerDisabledKeycode(
                "License check failed due to disabled keycode.  " + msg);
          }
          case 1:
          case 40:
          case 41:
          case 42: {
            throw new LmExceptions.WRLicenseManagerInvalidKeycode(
                "License check failed due to invalid keycode.  " + msg);
          }
          case 43:
          case 44: {
            throw new LmExceptions.WRLicenseManagerKeycodeAssociatedWithOtherAccount(
                "Keycode already associated with a different account. " + msg);
          }
          case 7:
          case 8: {
            throw new LmExceptions.WRLicenseManagerTooManyActivations(
                "License check failed due to too many activations.  " + msg);
          }
          // Any status code not listed above ends up here.
          default: {
            throw new LmExceptions.WRLicenseManagerLicenseCheckFailure(
                "License check returned error.  " + msg);
          }
        }
      }
    } else if (accountStatus.equals("not_related")) {
      throw new LmExceptions.WRLicenseManagerKeycodeNotRelatedToAccount(
          "Keycode is not related to this account");
    } else if (accountStatus.equals("authentication_failure")) {
      throw new LmExceptions.WRLicenseManagerLicenseCheckCredentialsInvalid(
          "License check credentials invalid");
    } else {
      // The message includes the unexpected account status text.
      throw new LmExceptions.WRLicenseManagerLicenseCheckFailure(
          "Unrecognized account node value: " + accountStatus);
    }
  }
}
