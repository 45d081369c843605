package com.obdator.engine;

import android.content.Context;

import java.util.Locale;

/**
 * Secure web browsing: visited URLs are checked (UrlScanTask) and bad ones blocked; listeners
 * hear of each classification and block.
 */
public final class SecureWebBrowsing {
  private static boolean wasLastBlockFromSecureWeb = false;

  private SecureWebBrowsing() {
  }

  /** On when its shield preference, the SECUREWEB init option and the master switch are all on. */
  public static boolean getEnabled(Context context) {
    // All three must be on; any one off disables blocking.
    return AppPreferencesEngine.getBooleanPreference(context, AppPreferencesEngine.PREF_SECURE_BROWSING_ENABLED)
        && EngineLicenseManager.isInitOptionSet(context, InitOptionsEnum.OPTION_SECUREWEB)
        && ActiveProtection.getMasterSwitchEnabled(context);
  }

  public static void addListener(SecureWebBrowsingListener listener) {
    SecureWebBrowsingDispatcher.addListener(listener);
  }

  public static void removeListener(SecureWebBrowsingListener listener) {
    SecureWebBrowsingDispatcher.removeListener(listener);
  }

  /** Trims, drops the scheme and the fragment, and lower-cases the host; the path keeps its case. */
  public static String normalizeUrl(String url) {
    // null gives an empty string, so callers need no null check.
    if (url == null) {
      return "";
    }
    url = url.trim();
    // The fragment goes first, so a "://" after '#' is not taken for the scheme.
    int i = url.indexOf('#');
    if (i >= 0) {
      url = url.substring(0, i);
    }
    i = url.indexOf("://");
    if (i >= 0) {
      url = url.substring(i + 3);
    }
    i = url.indexOf('/');
    return (i < 0) ? url.toLowerCase(Locale.US) : url.substring(0, i).toLowerCase(Locale.US) + url.substring(i);
  }

  static void setWasLastBlockFromSecureWeb(boolean value) {
    wasLastBlockFromSecureWeb = value;
  }

  /** The page a blocked browser is sent to: the redirect URL if set, else the block page. */
  public static String getRedirectPageUrl(Context context) {
    String url = AppPreferencesEngine.getStringPreference(context, AppPreferencesEngine.PREF_SECURE_BROWSING_REDIR_URL);
    // An empty redirect URL counts as unset.
    return (url == null || url.length() == 0)
        ? AppPreferencesEngine.getStringPreference(context, AppPreferencesEngine.PREF_SECURE_BROWSING_BLOCK_URL) : url;
  }
}
