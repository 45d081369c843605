/*
 * Serves device and app information to content resolvers through a UriMatcher that maps each URI
 * suffix to its index in SUFFIXES. query sends indexes 0 to 3 to the four device tables and the
 * rest to AppInfoTable with the matching APP_TYPES entry. getType returns the MIME type at the
 * same index in TYPES. The three arrays run in parallel, so their orders must stay aligned.
 */
package com.obdator.engine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.obdator.engine.ProviderContract.AppInfo;
import com.obdator.engine.ProviderContract.DeviceInfo;
import com.obdator.engine.ProviderDatabase.AppInfoTable.AppInfoType;

/**
 * Read-only device and app info provider (authority ProviderContract.AUTHORITY); each query
 * refills its ProviderDatabase table.
 */
public class EngineProvider extends ContentProvider {
  /**
   * The position in this array is the match code: the first four entries are device tables, and
   * the last six line up with APP_TYPES starting at index 4.
   */
  private static final String[] SUFFIXES = {
      DeviceInfo.Os.URL_SUFFIX, DeviceInfo.Build.URL_SUFFIX, DeviceInfo.Accounts.URL_SUFFIX, DeviceInfo.Telephony.URL_SUFFIX,
      AppInfo.InstalledData.URL_SUFFIX, AppInfo.InstalledChecksums.URL_SUFFIX, AppInfo.InstalledScandata.URL_SUFFIX,
      AppInfo.RunningData.URL_SUFFIX, AppInfo.RunningChecksums.URL_SUFFIX, AppInfo.RunningScandata.URL_SUFFIX };
  private static final String[] TYPES = {
      DeviceInfo.Os.CONTENT_TYPE, DeviceInfo.Build.CONTENT_TYPE, DeviceInfo.Accounts.CONTENT_TYPE, DeviceInfo.Telephony.CONTENT_TYPE,
      AppInfo.InstalledData.CONTENT_TYPE, AppInfo.InstalledChecksums.CONTENT_TYPE, AppInfo.InstalledScandata.CONTENT_TYPE,
      AppInfo.RunningData.CONTENT_TYPE, AppInfo.RunningChecksums.CONTENT_TYPE, AppInfo.RunningScandata.CONTENT_TYPE };
  private static final AppInfoType[] APP_TYPES = {
      AppInfoType.AIT_I, AppInfoType.AIT_IC, AppInfoType.AIT_IS, AppInfoType.AIT_R, AppInfoType.AIT_RC, AppInfoType.AIT_RS };
  private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // Registers each suffix with its index as the match code, for example AppInfo.InstalledData
    // with code 4.
    for (int i = 0; i < SUFFIXES.length; i++) {
      MATCHER.addURI(ProviderContract.AUTHORITY, SUFFIXES[i], i);
    }
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    int match = MATCHER.match(uri);
    switch (match) {
      case 0:
        return ProviderDatabase.DeviceOsTable.query(getContext(), projection, selection, selectionArgs, sortOrder);
      case 1:
        return ProviderDatabase.DeviceBuildTable.query(getContext(), projection, selection, selectionArgs, sortOrder);
      case 2:
        return ProviderDatabase.DeviceAccountsTable.query(getContext(), projection, selection, selectionArgs, sortOrder);
      case 3:
        return ProviderDatabase.DeviceTelephonyTable.query(getContext(), projection, selection, selectionArgs, sortOrder);
      // UriMatcher.NO_MATCH is -1, so it cannot collide with the codes 0 to 9.
      case UriMatcher.NO_MATCH:
        throw new IllegalArgumentException("Unknown URI " + uri);
      default:
        // Codes 4 to 9 map to APP_TYPES 0 to 5; for example, code 7 (RunningData) gives AIT_R.
        return ProviderDatabase.AppInfoTable.query(getContext(), APP_TYPES[match - 4], projection, selection, selectionArgs, sortOrder);
    }
  }

  @Override
  public String getType(Uri uri) {
    int match = MATCHER.match(uri);
    // An unknown URI gives null here instead of the exception that query throws.
    return (match < 0) ? null : TYPES[match];
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // insert, delete and update all throw, so clients can only read through this provider.
    throw new UnsupportedOperationException("Read-only provider");
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("Read-only provider");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("Read-only provider");
  }
}
