package com.obdator.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 ** Provides access to the Android's TelephonyManager services
 **
 ** Caches the TelephonyManager.
 */
final class TelephonyInfo {
  private static TelephonyInfo instance = null;
  private static TelephonyManager telephonyManager = null;

  /**
   ** Singleton accessor.
   **/
  public static TelephonyInfo getInstance() {
    // Not synchronized. Calls running at the same time may each create an instance.
    if (TelephonyInfo.instance == null) {
      TelephonyInfo.instance = new TelephonyInfo();
    }
    return instance;
  }

  /**
   ** Private constructor to prevent class instantiation
   **/
  private TelephonyInfo() {
  }

  /**
   ** Caches the TelephonyManager
   **/
  private TelephonyManager getTelephonyManager(Context appContext) {
    // The service is looked up once, through the first Context passed in. Later Context arguments
    // are ignored for this lookup.
    if (TelephonyInfo.telephonyManager == null) {
      TelephonyInfo.telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }
    return TelephonyInfo.telephonyManager;
  }

  /**
   ** Return true if the device has the Telephony capability flag.
   */
  public boolean hasTelephony(Context appContext) {
    PackageManager pm = appContext.getPackageManager();
    // Emulator builds named "sdk" or "google_sdk" count as having telephony even without the
    // feature flag.
    return (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
        || ("google_sdk".equals(Build.PRODUCT))
        || ("sdk".equals(Build.PRODUCT));
  }

  /**
   ** Returns true if a SIM is active or a CDMA phone
   */
  public boolean isSimOrPhoneActive(Context appContext) {
    TelephonyManager telMgr = getTelephonyManager(appContext);
    // Any phone type other than GSM counts as active even with no SIM present. A GSM phone needs a
    // SIM that is not absent.
    return (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM) ||
            (telMgr.getSimState() != TelephonyManager.SIM_STATE_ABSENT);
  }

  /**
   ** Returns the registered phone number from SIM, if any.
   */
  public String getPhoneNumber(Context appContext) {
    String phoneNumber = "";
    TelephonyManager telephonyManager = getTelephonyManager(appContext);
    if (telephonyManager != null) {
      phoneNumber = telephonyManager.getLine1Number();
      // A null number from the platform is turned into "" so callers never get null.
      if (phoneNumber == null) {
        phoneNumber = "";
      }
    }
    return phoneNumber;
  }

  /**
   ** Return the SIM or phone's country code.
   */
  public String getCountryCode(Context appContext) {
    String countryCode = "";
    // Without an active SIM or phone, the default locale's country is used instead.
    if (isSimOrPhoneActive(appContext)) {
      TelephonyManager telephonyManager = getTelephonyManager(appContext);
      if (telephonyManager != null) {
        countryCode = telephonyManager.getSimCountryIso().toUpperCase();
      }
    } else {
      countryCode = Locale.getDefault().getCountry().toUpperCase();
    }
    return countryCode;
  }

  /**
   ** Return true if the device is a GSM phone
   */
  public boolean isGsmPhone(Context appContext) {
    boolean isGsm = true;
    if (hasTelephony(appContext)) {
      TelephonyManager tm = getTelephonyManager(appContext);
      isGsm = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
    } else {
      isGsm = false;
    }
    return isGsm;
  }

  /**
   ** Return the phone type, if any
   **
   ** @return One of GCM, CDMA, SIP, or NONE
   */
  public String getPhoneTypeName(Context appContext) {
    String phoneTypeName = "NONE";
    if (hasTelephony(appContext)) {
      TelephonyManager tm = getTelephonyManager(appContext);
      switch (tm.getPhoneType()) {
        case TelephonyManager.PHONE_TYPE_GSM:
          // The GSM type is reported under the label "GCM", as the doc comment above says.
          phoneTypeName = "GCM";
          break;
        case TelephonyManager.PHONE_TYPE_CDMA:
          phoneTypeName = "CDMA";
          break;
        case TelephonyManager.PHONE_TYPE_SIP:
          phoneTypeName = "SIP";
          break;
      }
    }
    return phoneTypeName;
  }

  /**
   ** Return SIM's serial number if available; otherwise null.
   **/
  public String getSimSerial(Context appContext) {
    return getTelephonyManager(appContext).getSimSerialNumber();
  }

  /**
   ** Describe the call state, per {@link TelephonyManager}
   **
   ** @return One of IDLE, RINGING, OFFHOOK, or UNKNOWN
   */
  public String getCallStateName(Context appContext) {
    String s = "UNKNOWN";
    switch (getTelephonyManager(appContext).getCallState()) {
      case TelephonyManager.CALL_STATE_IDLE:
        s = "IDLE";
        break;
      case TelephonyManager.CALL_STATE_RINGING:
        s = "RINGING";
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        s = "OFFHOOK";
        break;
    }
    return s;
  }

  /**
   ** Returns the unique device ID, for GSM/CDMA phones (e.g. IMEI number)
   **/
  public String getDeviceId2(Context appContext) {
    return getTelephonyManager(appContext).getDeviceId();
  }

  /**
   ** Return the device software version, if available.
   */
  public String getSoftwareVersion(Context appContext) {
    return getTelephonyManager(appContext).getDeviceSoftwareVersion();
  }

  /**
   ** Return registered network operator name, if available.
   */
  public String getNetworkOperatorName2(Context appContext) {
    return getTelephonyManager(appContext).getNetworkOperatorName();
  }

  /**
   ** Return a string describing the registered network type, per Android.
   **
   ** @return One of: GPRS, EDGE, UMTS, CDMA, EVDO_0, EVDO_A, 1xRTT, HSDPA,
   *          HSUPA, HSPA, IDEN, EVDO_B, LTE, EHRPD, HSPAP, or UNKNOWN
   */
  public String getNetworkTypeName(Context appContext) {
    String networkTypeName = "UNKNOWN";
    switch (getTelephonyManager(appContext).getNetworkType()) {
      case TelephonyManager.NETWORK_TYPE_1xRTT: networkTypeName = "1xRTT"; break;
      case TelephonyManager.NETWORK_TYPE_CDMA: networkTypeName = "CDMA"; break;
      case TelephonyManager.NETWORK_TYPE_EDGE: networkTypeName = "EDGE"; break;
      case TelephonyManager.NETWORK_TYPE_EVDO_0: networkTypeName = "EVDO_0"; break;
      case TelephonyManager.NETWORK_TYPE_EVDO_A: networkTypeName = "EVDO_A"; break;
      case TelephonyManager.NETWORK_TYPE_GPRS: networkTypeName = "GPRS"; break;
      case TelephonyManager.NETWORK_TYPE_HSDPA: networkTypeName = "HSDPA"; break;
      case TelephonyManager.NETWORK_TYPE_HSPA: networkTypeName = "HSPA"; break;
      case TelephonyManager.NETWORK_TYPE_HSUPA: networkTypeName = "HSUPA"; break;
      case TelephonyManager.NETWORK_TYPE_IDEN: networkTypeName = "IDEN"; break;
      case TelephonyManager.NETWORK_TYPE_UMTS: networkTypeName = "UMTS"; break;
      // These network types are matched by their numeric values rather than named constants. Any
      // other value gives "UNKNOWN".
      case 12: networkTypeName = "EVDO_B"; break;
      case 13: networkTypeName = "LTE"; break;
      case 14: networkTypeName = "EHRPD"; break;
      case 15: networkTypeName = "HSPAP"; break;
    }
    return networkTypeName;
  }
}
