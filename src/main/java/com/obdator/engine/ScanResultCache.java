/*
 * Keeps per-file scan data between runs so unchanged files can reuse earlier results. A single
 * lazily created instance holds a map from file path to CacheEntry. It is loaded once from the
 * private file scannercache.bim, one JSON object per line, and written back by flush only after a
 * change. Entries are validated with computeShortCrc, a CRC32 over the first and last 100 bytes,
 * and an entry whose value no longer matches is dropped. lookup hands out a copy carrying its
 * path, or a blank entry, and store takes it back once filled in.
 */
package com.obdator.engine;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache of per-file scan data keyed by file path, persisted to "scannercache.bim".
 */
class ScanResultCache {

  // number of bytes fed into the short crc per read pass
  private static final int CACHE_CRC_LEN = 100;

  private static ScanResultCache instance = null;
  /**
   * Set whenever the map changes and cleared by load and at the start of save; flush writes
   * nothing while it is false.
   */
  private boolean dirty;
  /**
   * Keys are file paths, and stored entries have their filePath field removed so the path lives
   * only in the key.
   */
  private HashMap<String, CacheEntry> entries;

  private static ScanResultCache getInstance(Context context) {
    if (instance == null) {
      instance = new ScanResultCache(context);
    }
    return instance;
  }

  private ScanResultCache(Context ctx) {
    load(ctx);
  }

  /**
   * Lines for files that no longer exist are dropped. A line that fails to parse ends reading
   * there and keeps the entries read so far, while a missing file leaves the map empty.
   */
  private synchronized void load(Context ctx) {
    dirty = false;
    entries = new HashMap<String, CacheEntry>();
    BufferedReader reader = null;
    FileInputStream fis = null;
    try {
      fis = ctx.openFileInput("scannercache.bim");
      reader = new BufferedReader(new InputStreamReader(fis));
      try {
        while (true) {
          String str = reader.readLine();
          if (str == null) {
            break;
          }
          CacheEntry e = new CacheEntry(str);
          String filePath = e.getFilePath();
          if ((filePath != null) && (new File(filePath).exists())) {
            e.setFilePath(null);
            entries.put(filePath, e);
          }
        }
      }
      catch (Exception e1) {
      }
    }
    catch (FileNotFoundException e1) {
    }
    catch (SecurityException e) {
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (IOException e) {
        }
      }
      if (fis != null) {
        try {
          fis.close();
        }
        catch (IOException e) {
        }
      }
    }
  }

  private synchronized void save(Context ctx) {
    BufferedWriter writer = null;
    if (!dirty) {
      return;
    }
    // dirty is cleared before writing, so a write that fails is not repeated by the next flush
    // unless something changes again.
    this.dirty = false;
    FileOutputStream fos = null;
    try {
      // MODE_PRIVATE replaces the whole file, so afterwards it holds exactly the entries left in
      // the map.
      fos = ctx.openFileOutput("scannercache.bim", Context.MODE_PRIVATE);
      writer = new BufferedWriter(new OutputStreamWriter(fos));
      Iterator<Map.Entry<String, CacheEntry>> it = entries.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, CacheEntry> mapEntry = it.next();
        String str = mapEntry.getKey();
        CacheEntry entry = mapEntry.getValue();
        try {
          // Each line carries its own path while it is written, then the path is cleared to
          // restore the in-memory form. Entries for deleted files are removed from the map as well
          // as left out of the file.
          if (new File(str).exists()) {
            entry.setFilePath(str);
            writer.write(entry.toString());
            writer.newLine();
            entry.setFilePath(null);
            continue;
          }
          it.remove();
        }
        catch (Exception e) {
        }
      }
    }
    catch (FileNotFoundException e) {
    }
    catch (SecurityException e) {
    }
    finally {
      if (writer != null) {
        try {
          writer.close();
        }
        catch (IOException e) {
        }
      }
      if (fos != null) {
        try {
          fos.close();
        }
        catch (IOException e) {
        }
      }
    }

  }

  private synchronized void put(Context context, String filePath, long shortCrc,
                                String md5, String sha256, String appRep, int appType,
                                boolean zipOk, String version) {
    // A fingerprint of zero or less means the file could not be read, so nothing is cached for it.
    if ((shortCrc <= 0) || (EmptyChecks.isNullOrEmpty(filePath))) {
      return;
    }
    // This call also evicts a stored entry whose fingerprint differs, so after a file changes the
    // new entry always replaces it.
    CacheEntry cached = findEntry(context, filePath, shortCrc, false);
    // The stored version is always the current definitions version rather than the version passed
    // in, and filePath is left out because the key holds it.
    CacheEntry entry = new CacheEntry(null, shortCrc, md5, sha256, appRep,
            appType, zipOk, Definitions.getDefsVersion(context));
    // An entry with the same fingerprint is replaced only when its signature differs. For example,
    // rescanning an unchanged file with equal hashes and version leaves dirty false and causes no
    // write.
    if ((cached == null) || (!cached.signature().equals(entry.signature()))) {
      Logging.d("Adding " + filePath + " to cache");
      this.entries.put(filePath, entry);
      this.dirty = true;
    }
  }

  /**
   * Recomputes the fingerprint on each call, so every read opens the file. It returns the map's
   * own object, without a filePath, rather than a copy, and null for a changed or unknown file.
   */
  private synchronized CacheEntry getValidEntry(String filePath) {
    CacheEntry entry = entries.get(filePath);
    if ((entry == null) || (computeShortCrc(filePath) != entry.getShortCrc())) {
      entry = null;
    }
    return entry;
  }

  /**
   * For a positive fingerprint, a match returns a new copy with filePath set, so callers can
   * change it without touching the map, and a mismatch evicts the stored entry. When notFound is
   * true, a missing entry becomes a blank one with version "0". An unreadable file (fingerprint 0)
   * therefore still gets an entry, whose shortCrc key is absent and which put later refuses.
   */
  private synchronized CacheEntry findEntry(Context ctx, String filePath, long crc, boolean notFound) {
    CacheEntry entry = null;
    if (crc > 0) {
      entry = this.entries.get(filePath);
      if (entry != null) {
        if (crc == entry.getShortCrc()) {
          entry = new CacheEntry(filePath, entry.getShortCrc(), entry.getMd5(), entry.getSha256(),
                  entry.getAppRep(), entry.getAppType(), entry.getZipOk(), entry.getVersion());
        } else {
          this.entries.remove(filePath);
          this.dirty = true;
          entry = null;
        }
      }
    }
    if ((entry == null) && (notFound)) {
      entry = new CacheEntry(filePath, crc, null, null, null, 0, false, "0");
    }
    return entry;
  }

  public static final CacheEntry lookup(Context ctx, String filePath) {
    // -1 means the open timed out, and then no entry is returned. A value of 0 still reaches
    // findEntry and yields a blank entry.
    long crc = computeShortCrc(filePath);
    CacheEntry entry = null;
    if (crc != -1) {
      entry = getInstance(ctx).findEntry(ctx, filePath, crc, true);
    }
    return entry;
  }

  public static final CacheEntry getCachedEntry(Context context, String filePath) {
    return getInstance(context).getValidEntry(filePath);
  }

  public static final void store(Context context, CacheEntry entry) {
    if (entry == null) {
      return;
    }
    // The entry's own filePath becomes the map key, so entries from lookup, which carry their
    // path, can be stored directly.
    getInstance(context).put(context, entry.getFilePath(), entry.getShortCrc(),
            entry.getMd5(), entry.getSha256(), entry.getAppRep(),
            entry.getAppType(), entry.getZipOk(), entry.getVersion());
  }

  public static final void flush(Context context) {
    // Writes only if something changed since the last load or save.
    getInstance(context).save(context);
  }

  /**
   * Stored as a JSONObject so each entry becomes one line through toString. Setters remove a key
   * instead of storing null, a value of zero or less, or false, and the opt getters turn an absent
   * key back into null, 0 or false.
   */
  static class CacheEntry extends JSONObject {

    private CacheEntry(String json) throws JSONException {
      // Used by load, where a malformed line throws JSONException from here.
      super(json);
    }

    private CacheEntry(String filePath, long shortCrc, String md5, String
            sha256, String appRep, int appType, boolean zipOk, String version) {
      setFilePath(filePath);
      setShortCrc(shortCrc);
      setMd5(md5);
      setSha256(sha256);
      setAppRep(appRep);
      setAppType(appType);
      setZipOk(zipOk);
      setVersion(version);
    }

    private void setVersion(String value) {
      try {
        if (value == null) {
          remove("version");
        } else {
          put("version", value);
        }
      }
      catch (JSONException e) {
      }
    }

    private void setShortCrc(long value) {
      try {
        if (value > 0L) {
          put("shortCrc", value);
        } else {
          remove("shortCrc");
        }
      }
      catch (JSONException e) {
      }
    }

    public void setMd5(String value) {
      try {
        if (value == null) {
          remove("md5");
        } else {
          put("md5", value);
        }
      }
      catch (JSONException e) {
      }
    }

    public void setSha256(String value) {
      try {
        if (value == null) {
          remove("sha256");
        } else {
          put("sha256", value);
        }
      }
      catch (JSONException e) {
      }
    }

    public void setAppRep(String value) {
      try {
        if (value == null) {
          remove("appRep");
        } else {
          put("appRep", value);
        }
      }
      catch (JSONException e) {
      }
    }

    public void setAppType(int value) {
      try {
        if (value > 0) {
          put("appType", value);
        } else {
          remove("appType");
        }
      }
      catch (JSONException e) {
      }
    }

    private void setFilePath(String value) {
      try {
        if (value == null) {
          remove("filePath");
        } else {
          put("filePath", value);
        }
      }
      catch (JSONException e) {
      }
    }

    public void setZipOk(boolean value) {
      try {
        if (value) {
          put("zipOk", value);
        } else {
          remove("zipOk");
        }
      }
      catch (JSONException e) {
      }
    }

    private String getVersion() {
      return optString("version", null);
    }

    public long getShortCrc() {
      return optLong("shortCrc", 0L);
    }

    public int getAppType() {
      return optInt("appType", 0);
    }

    public String getMd5() {
      return optString("md5", null);
    }

    public String getSha256() {
      return optString("sha256", null);

    }

    public String getAppRep() {
      return optString("appRep", null);
    }

    public String getFilePath() {
      return optString("filePath", null);
    }

    public boolean getZipOk() {
      return optBoolean("zipOk", false);
    }

    public boolean isCurrentVersion(Context context) {
      // True only for an entry with no positive appType that was written under the current
      // definitions version; any positive appType makes it false whatever the version.
      return (optInt("appType", 0) <= 0) &&
              (optString("version", "").equals(Definitions.getDefsVersion(context)));
    }

    /**
     * Plain concatenation of the fields, with null printed as "null"; it is used only to check
     * equality in put.
     */
    private String signature() {
      return getVersion() + getMd5() + getZipOk() + getAppRep() + getSha256() + getAppType();
    }
  }

  /**
   * Thrown by openFile when opening a file takes longer than one second.
   */
  static class FileOpenTimeoutException extends Exception {
    private static final long serialVersionUID = 1L;

    public FileOpenTimeoutException(String detailMessage) {
      super(detailMessage);
    }
  }

  protected static InputStream openFile(final String path) throws
          FileOpenTimeoutException {

    // Opens the stream on a separate single-thread executor so a blocking open can be abandoned
    // after 1000 ms. It returns null when the file cannot be opened or anything else fails; only a
    // timeout raises FileOpenTimeoutException.
    InputStream stream = null;

    try {
      ExecutorService executor = Executors.newSingleThreadExecutor();

      // invokeAll cancels the task if it has not finished within the limit. get on a cancelled
      // future then throws CancellationException, which becomes the timeout exception.
      List<Future<InputStream>> result = executor.invokeAll(Arrays.asList(
              new Callable<InputStream>() {
                @Override
                public InputStream call() throws Exception {
                  return openStream();
                }

                public InputStream openStream() throws Exception {

                  FileInputStream result = null;

                  try {
                    result = new FileInputStream(path);
                  } catch (Exception e) {
                    return result;
                  }

                  return result;
                }

                ;
              }), 1000, TimeUnit.MILLISECONDS);
      // shutdownNow interrupts a worker still blocked in the open and ends this executor, which is
      // created anew for every call.
      executor.shutdownNow();

      if ((result != null) && (result.size() > 0))
        stream = result.get(0).get();

    } catch (CancellationException ce) {
      String msg = "Unfroze a blocking call to FileInputStream(" + path + ")";
      Logging.e(msg);
      throw new FileOpenTimeoutException(msg);
    } catch (Exception e) {
    }

    return stream;

  }

  /**
   * A quick fingerprint that reads only the first and last 100 bytes plus the file size, not the
   * whole file. Returns -1 on an open timeout and 0 when the file can't be opened or read.
   * Example: a 1000-byte file hashes bytes 0 to 99, then skips 800 and hashes bytes 900 to 999. A
   * 150-byte file skips nothing and hashes bytes 100 to 149 in the second pass.
   */
  private static long computeShortCrc(String filePath) {

    // get file size (in bytes)
    final File cacheFile = new File(filePath);
    // The size is read before opening. File.length gives 0 for a missing file, but the open then
    // yields null and 0 is returned anyway.
    final long size = cacheFile.length();
    InputStream in = null;

    try {
      in = openFile(filePath);
    } catch (FileOpenTimeoutException e) {
      return -1;
    }
    if (in == null) {
      // put never caches a value of 0, so an unopenable file never gets a stored entry.
      return 0;
    }

    CRC32 crc = new CRC32();

    byte[] bytes = new byte[CACHE_CRC_LEN];
    int nbytes = 0;
    int sum = 0;

    try {
      // read the first 100 bytes into the crc
      do {
        // read may return fewer bytes than asked, so the loop keeps reading until 100 bytes are in
        // or the stream ends.
        nbytes = in.read(bytes);
        // update the crc
        if (nbytes > 0) {
          crc.update(bytes, 0, nbytes);
          sum += nbytes;
        }
      } while ((nbytes != -1) && (sum < CACHE_CRC_LEN));

      // if the file is larger than 100 bytes, skip ahead to the last 100 bytes and read up to 100 more bytes into the crc
      if (size > CACHE_CRC_LEN) {
        // The stream is already sum bytes in, so skip only what lies between there and the tail,
        // never backwards.
        in.skip(Math.max(0, size - CACHE_CRC_LEN - sum));
        // sum is reset so the tail pass again reads up to 100 bytes. For a 120-byte file the skip
        // is max(0, 120 - 100 - 100) = 0, and the pass reads bytes 100 to 119.
        sum = 0;
        do {
          nbytes = in.read(bytes);
          // update the crc
          if (nbytes > 0) {
            crc.update(bytes, 0, nbytes);
            sum += nbytes;
          }
        } while ((nbytes != -1) && (sum < CACHE_CRC_LEN));
      }
      // Any two files whose first and last 100 bytes match get the same value, whatever lies
      // between them.
      in.close();

    } catch (IOException e) {
      // problem reading file
      return 0;
    }

    // return
    return crc.getValue();
  }
}
