package com.obdator.engine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the URL ignore list (and of the block list, which uses the same storage).
 */
public class UrlIgnoreItem {
  private String url;
  private UrlClassificationEnum classification;
  private boolean ignoreDomain;

  public UrlIgnoreItem(String url, UrlClassificationEnum classification, boolean ignoreDomain) {
    this.url = url;
    this.classification = classification;
    this.ignoreDomain = ignoreDomain;
  }

  public UrlIgnoreItem(JSONObject json) throws JSONException {
    // A missing classification reads as Unknown and a missing ignoreDomain as false; an unknown
    // classification name makes valueOf throw IllegalArgumentException, not JSONException.
    this(json.getString("url"), UrlClassificationEnum.valueOf(json.optString("classification", "Unknown")),
        json.optBoolean("ignoreDomain", false));
  }

  /** Entry of the old list format, a bare URL. */
  public UrlIgnoreItem(String url) {
    this(url, UrlClassificationEnum.Unknown, false);
  }

  public String getUrl() {
    return url;
  }

  public boolean getIgnoreDomain() {
    return ignoreDomain;
  }

  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      json.put("url", url);
      // Stored by name, which the JSON constructor reads back with valueOf.
      json.put("classification", classification.name());
      json.put("ignoreDomain", ignoreDomain);
    } catch (JSONException e) {
      // The object is still returned, holding only the keys put so far.
      Logging.e("Could not serialize url ignore item", e);
    }
    return json;
  }
}
