/*
 * Keeps a persisted list of blocked URLs and whole domains. add normalizes a URL, cuts its query
 * and trailing slash, and for domain entries cuts everything after the host, then rewrites the
 * whole file. indexOf reloads the file on every call and scans the entries in order. Both methods
 * are synchronized on the class, so one add's read and write never interleave with another.
 */
package com.obdator.engine;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * URLs and domains that are always blocked, kept like UrlIgnoreList in the private file
 * "UrlBlockList" as {"array":[items]}.
 */
public final class UrlBlockList {
  private UrlBlockList() {
  }

  /** Adds a URL, or with blockDomain its whole domain; false if it was already listed. */
  public static synchronized boolean add(Context context, String url, boolean blockDomain) {
    // The duplicate check runs on the raw URL, and indexOf normalizes it itself. A URL already
    // covered by a listed domain is therefore refused as well.
    if (url == null || url.length() < 1 || indexOf(context, url) >= 0) {
      return false;
    }
    url = SecureWebBrowsing.normalizeUrl(url);
    int i = url.indexOf('?');
    if (i >= 0) {
      url = url.substring(0, i);
    }
    // Example: a URL normalized to "example.com/a/b?x=1" is cut to "example.com/a/b", and with
    // blockDomain to "example.com". A URL like "example.com/" loses its trailing slash below.
    if (blockDomain) {
      i = url.indexOf('/');
      if (i >= 0) {
        url = url.substring(0, i);
      }
    }
    if (url.endsWith("/")) {
      url = url.substring(0, url.length() - 1);
    }
    JSONArray array = load(context);
    array.put(new UrlIgnoreItem(url, UrlClassificationEnum.InBlockList, blockDomain).toJSON());
    try {
      FileOutputStream fos = context.openFileOutput("UrlBlockList", Context.MODE_PRIVATE);
      fos.write(new JSONObject().put("array", array).toString().getBytes());
      fos.close();
    } catch (IOException | JSONException e) {
      Logging.e("Could not write UrlBlockList", e);
    }
    return true;
  }

  /** Index of the entry matching the URL (scheme and query ignored), or -1. */
  public static synchronized int indexOf(Context context, String url) {
    String path = SecureWebBrowsing.normalizeUrl(url);
    int i = path.indexOf('?');
    if (i >= 0) {
      path = path.substring(0, i);
    }
    i = path.indexOf('/');
    String host = (i < 0) ? path : path.substring(0, i);
    JSONArray array = load(context);
    for (i = 0; i < array.length(); i++) {
      try {
        UrlIgnoreItem item = new UrlIgnoreItem(array.getJSONObject(i));
        String entry = item.getUrl();
        // Domain entries match the host exactly or as a subdomain. Because of the leading dot,
        // entry "example.com" matches "a.example.com" but not "badexample.com". Other entries
        // match the path case-insensitively, with or without one trailing slash.
        if (item.getIgnoreDomain() ? (host.equals(entry) || host.endsWith("." + entry))
            : (path.equalsIgnoreCase(entry) || path.equalsIgnoreCase(entry + "/"))) {
          return i;
        }
      } catch (JSONException e) {
        Logging.e("Corrupt item found in UrlBlockList", e);
      }
    }
    return -1;
  }

  /**
   * Returns an empty array when the file is missing or cannot be parsed, so callers never get
   * null.
   */
  private static JSONArray load(Context context) {
    try {
      FileInputStream fis = context.openFileInput("UrlBlockList");
      byte[] data = new byte[fis.available()];
      fis.read(data);
      fis.close();
      return new JSONObject(new String(data)).getJSONArray("array");
    } catch (FileNotFoundException e) {
      // nothing blocked yet
    } catch (IOException | JSONException e) {
      Logging.e("Could not read UrlBlockList", e);
    }
    return new JSONArray();
  }
}
