package com.obdator.engine;

import android.content.Context;

import com.obdator.engine.DefinitionsDatabase.DefinitionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The malware definitions: download, load into the definitions database, version.
 *
 * The definitions file (at the URL in pref PREF_DEF_FULL_URL_PATH) is a JSON array encrypted with
 * AesCipher under getSuperString(): first {"version":n}, then one row per definition
 * {"id":int,"type":int,"category":int,"name":text,"value":text}, type being a
 * DefinitionsDatabase.DefinitionType code and value the plain package name, checksum, regex, etc.
 */
public final class Definitions {

  /** The definitions file could not be decrypted or read. */
  public static class WRDefinitionsFileCorrupt extends Exception {
    private static final long serialVersionUID = 1L;

    WRDefinitionsFileCorrupt(String message, Throwable cause) {
      super(message, cause);
    }
  }

  private Definitions() {
  }

  /** Version of the definitions in the database ("1" until the first update). */
  public static String getDefsVersion(Context context) {
    // Kept as a string; updateDefinitions stores the integer version from the file.
    return AppPreferencesEngine.getStringPreference(context, AppPreferencesEngine.PREF_DEFINITIONS_FILE_VERSION);
  }

  /** Key phrase of the definitions file format, chosen by this project. */
  static String getSuperString() {
    return "definitions-file-phrase-of-this-build";
  }

  static boolean cloudBasedScanningEnabled(Context context) {
    // Both the user preference and the licensed init option must be set.
    return AppPreferencesEngine.getBooleanPreference(context, AppPreferencesEngine.PREF_USE_CLOUD_BASED_SCANNING)
            && EngineLicenseManager.isInitOptionSet(context, InitOptionsEnum.OPTION_CLOUD_SCAN);
  }

  /**
   * Downloads the definitions file and replaces the definitions with it.
   */
  public static void updateDefinitions(Context context) throws IOException, WRDefinitionsFileCorrupt {
    // Any IOException or corrupt file from a step below stamps the failure time and is rethrown
    // unchanged.
    try {
      String url = AppPreferencesEngine.getStringPreference(context, AppPreferencesEngine.PREF_DEF_FULL_URL_PATH);
      // An empty URL fails like a network error, so it also stamps the failure time.
      if (url.length() < 1) {
        throw new IOException("No definitions URL set");
      }
      byte[] file = download(url);
      ByteArrayOutputStream plain = new ByteArrayOutputStream();
      try {
        // A decode error counts as a corrupt file, not as a download failure.
        StringCodec.decodeStream(null, new ByteArrayInputStream(file), plain);
      } catch (IOException e) {
        throw new WRDefinitionsFileCorrupt("Definitions file does not decrypt", e);
      }
      // The version and the update time are stored only after every row is in the database.
      int version = load(context, plain.toByteArray());
      AppPreferencesEngine.setStringPreference(context, AppPreferencesEngine.PREF_DEFINITIONS_FILE_VERSION, String.valueOf(version));
      AppPreferencesEngine.setLongPreference(context, AppPreferencesEngine.PREF_DEFINITIONS_LAST_UPDATE, new Date().getTime());
      Logging.i("Definitions updated to version " + version);
    } catch (IOException | WRDefinitionsFileCorrupt e) {
      AppPreferencesEngine.setLongPreference(context, AppPreferencesEngine.PREF_ANTIVIRUS_LAST_DEF_UPDATE_FAILURE, new Date().getTime());
      throw e;
    }
  }

  private static byte[] download(String url) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    // 30 s for connecting and 30 s for each read; a stalled server ends in SocketTimeoutException,
    // an IOException.
    conn.setConnectTimeout(30000);
    conn.setReadTimeout(30000);
    try {
      // Any final status other than 200 fails the update.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("Definitions download failed: HTTP " + conn.getResponseCode());
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      InputStream in = conn.getInputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
      }
      in.close();
      return out.toByteArray();
    } finally {
      // Runs also when the status check or a read throws.
      conn.disconnect();
    }
  }

  /** Reads the whole file before touching the database, then swaps the rows in; returns the version. */
  private static int load(Context context, byte[] json) throws WRDefinitionsFileCorrupt {
    int version;
    // Rows are collected first so that a bad row throws before the database is touched.
    ArrayList<Object[]> rows = new ArrayList<Object[]>();
    try {
      JSONArray array = JsonParser.parseArray(new ByteArrayInputStream(json));
      // Element 0 must hold the version; an empty array throws JSONException and so counts as
      // corrupt.
      version = array.getJSONObject(0).getInt("version");
      for (int i = 1; i < array.length(); i++) {
        JSONObject row = array.getJSONObject(i);
        // An unknown type code throws IllegalArgumentException, caught below as a corrupt file.
        DefinitionType type = typeOf(row.getInt("type"));
        rows.add(new Object[] {row.getInt("id"), type.getCode(), row.getInt("category"), row.getString("name"),
                DefinitionsDatabase.computeSignature(type, row.getString("value"))});
      }
    } catch (JSONException | RuntimeException e) {
      throw new WRDefinitionsFileCorrupt("Definitions file does not read", e);
    }
    // Reached only when every row read, so a bad file leaves the database as it was.
    DefinitionsDatabase db = DefinitionsDatabase.getInstance(context);
    db.resetVersions();
    db.beginBulkInsert();
    try {
      for (Object[] r : rows) {
        db.insertDefinition(version, (Integer) r[0], (Integer) r[1], (Integer) r[2], (String) r[3], (String) r[4]);
      }
    } finally {
      // Runs even when an insert throws.
      db.endBulkInsert();
    }
    // Old rows are deleted only after all new rows went in.
    db.deleteOldDefinitions(version);
    return version;
  }

  private static DefinitionType typeOf(int code) {
    for (DefinitionType type : DefinitionType.values()) {
      // Compares the type's code, not its ordinal.
      if (type.getCode() == code) {
        return type;
      }
    }
    throw new IllegalArgumentException("Unknown definition type " + code);
  }

  /**
   * The metadata to show for a detection: the given one, else the one of definitionId, else
   * "Unknown"/Unclassified. Never null.
   */
  static DefinitionMetadata updateDefMetadataIfMissing(Context context, DefinitionMetadata metadata, String definitionId) {
    // The database is asked only when the metadata or its name is missing and an id is given.
    if ((metadata == null || metadata.getName() == null) && !EmptyChecks.isNullOrEmpty(definitionId)) {
      try {
        DefinitionsDatabase db = DefinitionsDatabase.getInstance(context);
        // Types are tried in enum order; the first match wins.
        for (DefinitionType type : DefinitionType.values()) {
          // A non-numeric id throws on the first pass and is only logged.
          DefinitionMetadata found = db.getMetadataById(Integer.valueOf(definitionId), type.getCode());
          if (found != null) {
            return found;
          }
        }
      } catch (NumberFormatException e) {
        Logging.w("Bad definition id " + definitionId);
      }
    }
    // When the lookup finds nothing, the given metadata is kept even with a null name.
    return (metadata != null) ? metadata : new DefinitionMetadata("Unknown", DefinitionCategoryEnum.Unclassified, 0);
  }
}
