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

  /**
   * Lazily created by getInstance without locking, so two threads reaching it at once can each
   * build and load a separate cache.
   */
  private static ScanResultCache instance = null;
  private boolean dirty;
  private HashMap<String, CacheEntry> entries;

  /**
   * The Context is only used for the first call, to load the file; later calls return the same
   * instance whatever context is passed.
   */
  private static ScanResultCache getInstance(Context paramContext) {
    if (instance == null) {
      instance = new ScanResultCache(paramContext);
    }
    return instance;
  }

  private ScanResultCache(Context ctx) {
    load(ctx);
  }

  /**
   * One JSON object per line, each carrying its own filePath. Entries whose file no longer exists
   * are dropped. The path becomes the map key and is removed from the stored object, so in memory
   * the path lives only in the key.
   */
  private synchronized void load(Context ctx) {
    dirty = false;
    entries = new HashMap<String, CacheEntry>();
    BufferedReader localBufferedReader = null;
    FileInputStream fis = null;
    try {
      fis = ctx.openFileInput("scannercache.bim");
      InputStreamReader localInputStreamReader = new InputStreamReader(fis);
      localBufferedReader = new BufferedReader(localInputStreamReader);
      // A malformed line throws out of the whole loop, so every line after it is lost, not just
      // the bad one.
      try {
        while (true) {
          String str = localBufferedReader.readLine();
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
    catch (SecurityException localSecurityException) {
    }
    finally {
      if (localBufferedReader != null) {
        try {
          localBufferedReader.close();
        }
        catch (IOException localIOException2) {
        }
      }
      if (fis != null) {
        try {
          fis.close();
        }
        catch (IOException localIOException3) {
        }
      }
    }
  }

  /**
   * Writes only when something changed since the last load or save. The flag is cleared before
   * writing, so a write that fails part way is not retried until the next change.
   */
  private synchronized void save(Context ctx) {
    BufferedWriter localBufferedWriter = null;
    if (!dirty) {
      return;
    }
    this.dirty = false;
    FileOutputStream localOutputStream = null;
    try {
      localOutputStream = ctx.openFileOutput("scannercache.bim", Context.MODE_PRIVATE);
      OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(localOutputStream);
      localBufferedWriter = new BufferedWriter(localOutputStreamWriter);
      Iterator localIterator = entries.entrySet().iterator();
      while (localIterator.hasNext()) {
        Map.Entry<String, CacheEntry> localEntry = (Map.Entry<String, CacheEntry>) localIterator.next();
        String str = localEntry.getKey();
        CacheEntry localCacheEntry2 = localEntry.getValue();
        // The path is put back into the object only for the length of toString, so each line is
        // self-describing on disk while the in-memory entry stays path-free.
        try {
          if (new File(str).exists()) {
            localCacheEntry2.setFilePath(str);
            String localObject2 = localCacheEntry2.toString();
            localBufferedWriter.write(localObject2);
            localBufferedWriter.newLine();
            localCacheEntry2.setFilePath(null);
            continue;
          }
          // Entries whose file has since disappeared are pruned from memory as well as left out of
          // the file.
          localIterator.remove();
        }
        catch (Exception localException1) {
        }
      }
    }
    catch (FileNotFoundException localFileNotFoundException) {
    }
    catch (SecurityException localSecurityException) {
    }
    finally {
      if (localBufferedWriter != null) {
        try {
          localBufferedWriter.close();
        }
        catch (IOException localIOException2) {
        }
      }
      if (localOutputStream != null) {
        try {
          localOutputStream.close();
        }
        catch (IOException localIOException3) {
        }
      }
    }

  }

  /**
   * Ignores entries with no crc (zero or less) or no path. Replaces the entry only when it is
   * missing, its crc differs, or its signature differs, so storing identical data leaves dirty
   * unchanged and avoids a rewrite.
   */
  private synchronized void put2(Context paramContext, String paramString1, long paramLong,
                                 String paramString2, String paramString3, String paramString4, int paramInt,
                                 boolean paramBoolean, String paramString5) {
    if ((paramLong <= 0) || (EmptyChecks.isNullOrEmpty(paramString1))) {
      return;
    }
    // findEntry with notFound false also drops a stale entry whose crc no longer matches.
    CacheEntry localCacheEntry1 = findEntry(paramContext, paramString1, paramLong, false);
    CacheEntry localCacheEntry2 = new CacheEntry(null, paramLong, paramString2, paramString3, paramString4,
            paramInt, paramBoolean, Definitions.getDefsVersion(paramContext));
    // The new entry's version is always the current definitions version, never the one carried by
    // the argument, so a rescan under new definitions changes the signature and is stored.
    if ((localCacheEntry1 == null) || (!localCacheEntry1.signature().equals(localCacheEntry2.signature()))) {
      Logging.d("Adding " + paramString1 + " to cache");
      this.entries.put(paramString1, localCacheEntry2);
      this.dirty = true;
    }
  }

  /**
   * Recomputes the crc from the file on every call. An entry whose file changed, or could not be
   * read or opened (crc 0 or -1), is treated as absent.
   */
  private synchronized CacheEntry getValidEntry(String paramString) {
    CacheEntry localCacheEntry = entries.get(paramString);
    if ((localCacheEntry == null) || (computeShortCrc(paramString) != localCacheEntry.getShortCrc())) {
      localCacheEntry = null;
    }
    return localCacheEntry;
  }

  /**
   * Only a positive crc is looked up. On a match it returns a fresh copy that includes the path,
   * so callers cannot change the stored entry. On a mismatch the stale entry is evicted. With
   * notFound set, a miss yields a blank entry carrying the path, the crc and version "0".
   */
  private synchronized CacheEntry findEntry(Context ctx, String filePath, long crc, boolean notFound) {
    CacheEntry localCacheEntry = null;
    if (crc > 0) {
      localCacheEntry = this.entries.get(filePath);
      if (localCacheEntry != null) {
        if (crc == localCacheEntry.getShortCrc()) {
          localCacheEntry = new CacheEntry(filePath, localCacheEntry.getShortCrc(), localCacheEntry.getMd5(), localCacheEntry.getSha256(),
                  localCacheEntry.getAppRep(), localCacheEntry.getAppType(), localCacheEntry.getZipOk(), localCacheEntry.getVersion());
        } else {
          this.entries.remove(filePath);
          this.dirty = true;
          localCacheEntry = null;
        }
      }
    }
    if ((localCacheEntry == null) && (notFound)) {
      localCacheEntry = new CacheEntry(filePath, crc, null, null, null, 0, false, "0");
    }
    return localCacheEntry;
  }

  /**
   * Returns null only when opening the file timed out (crc -1). An unreadable file gives crc 0,
   * which skips the cache and, with notFound set, still yields a blank entry.
   */
  public static final CacheEntry lookup(Context ctx, String filePath) {
    long crc = computeShortCrc(filePath);
    CacheEntry localCacheEntry = null;
    if (crc != -1) {
      localCacheEntry = getInstance(ctx).findEntry(ctx, filePath, crc, true);
    }
    return localCacheEntry;
  }

  public static final CacheEntry getCachedEntry(Context paramContext, String paramString) {
    return getInstance(paramContext).getValidEntry(paramString);
  }

  public static final void store(Context paramContext, CacheEntry paramCacheEntry) {
    if (paramCacheEntry == null) {
      return;
    }
    getInstance(paramContext).put2(paramContext, paramCacheEntry.getFilePath(), paramCacheEntry.getShortCrc(),
            paramCacheEntry.getMd5(), paramCacheEntry.getSha256(), paramCacheEntry.getAppRep(),
            paramCacheEntry.getAppType(), paramCacheEntry.getZipOk(), paramCacheEntry.getVersion());
  }

  public static final void flush(Context paramContext) {
    getInstance(paramContext).save(paramContext);
  }

  /**
   * The fields are stored as JSON keys. Setters drop the key for null, zero or false, so getters
   * fall back to their defaults and absent and default values serialize the same way.
   */
  static class CacheEntry extends JSONObject {

    private CacheEntry(String paramString) throws JSONException {
      super(paramString);
    }

    private CacheEntry(String paramString1, long paramLong, String paramString2, String
            paramString3, String paramString4, int paramInt, boolean paramBoolean, String paramString5) {
      setFilePath(paramString1);
      setShortCrc(paramLong);
      setMd5(paramString2);
      setSha256(paramString3);
      setAppRep(paramString4);
      setAppType(paramInt);
      setZipOk(paramBoolean);
      setVersion(paramString5);
    }

    private void setVersion(String paramString) {
      try {
        if (paramString == null) {
          remove("version");
        } else {
          put("version", paramString);
        }
      }
      catch (JSONException localJSONException) {
      }
    }

    /**
     * Zero and negative values are not stored, so getShortCrc returns 0 for "no crc".
     */
    private void setShortCrc(long paramLong) {
      try {
        if (paramLong > 0L) {
          put("shortCrc", paramLong);
        } else {
          remove("shortCrc");
        }
      }
      catch (JSONException localJSONException) {
      }
    }

    public void setMd5(String paramString) {
      try {
        if (paramString == null) {
          remove("md5");
        } else {
          put("md5", paramString);
        }
      }
      catch (JSONException localJSONException) {
      }
    }

    public void setSha256(String paramString) {
      try {
        if (paramString == null) {
          remove("sha256");
        } else {
          put("sha256", paramString);
        }
      }
      catch (JSONException localJSONException) {
      }
    }

    public void setAppRep(String paramString) {
      try {
        if (paramString == null) {
          remove("appRep");
        } else {
          put("appRep", paramString);
        }
      }
      catch (JSONException localJSONException) {
      }
    }

    public void setAppType(int paramInt) {
      try {
        if (paramInt > 0) {
          put("appType", paramInt);
        } else {
          remove("appType");
        }
      }
      catch (JSONException localJSONException) {
      }
    }

    private void setFilePath(String paramString) {
      try {
        if (paramString == null) {
          remove("filePath");
        } else {
          put("filePath", paramString);
        }
      }
      catch (JSONException localJSONException) {
      }
    }

    public void setZipOk(boolean paramBoolean) {
      try {
        if (paramBoolean) {
          put("zipOk", paramBoolean);
        } else {
          remove("zipOk");
        }
      }
      catch (JSONException localJSONException) {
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

    /**
     * True only for entries with no positive appType that were produced under the current
     * definitions version.
     */
    public boolean isCurrentVersion(Context paramContext) {
      return (optInt("appType", 0) <= 0) &&
              (optString("version", "").equals(Definitions.getDefsVersion(paramContext)));
    }

    /**
     * Plain concatenation of the fields, with null printed as "null"; it is used only to check
     * equality in put2.
     */
    private String signature() {
      return getVersion() + getMd5() + getZipOk() + getAppRep() + getSha256() + getAppType();
    }
  }

  static class FileOpenTimeoutException extends Exception {
    private static final long serialVersionUID = 1L;

    public FileOpenTimeoutException(String detailMessage) {
      super(detailMessage);
    }
  }

  /**
   * Opens the file on a worker thread and waits at most 1000 ms, because opening some paths can
   * block. A timeout cancels the task and surfaces as FileOpenTimeoutException. Any other failure,
   * including a missing file, returns null.
   */
  protected static InputStream openFile(final String path) throws
          FileOpenTimeoutException {

    InputStream stream = null;

    try {
      ExecutorService executor = Executors.newSingleThreadExecutor();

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
      // shutdownNow interrupts a task that is still blocked so the executor thread does not
      // linger.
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
    final long size = cacheFile.length();
    InputStream in = null;

    try {
      in = openFile(filePath);
    } catch (FileOpenTimeoutException e) {
      return -1;
    }
    if (in == null) {
      return 0;
    }

    CRC32 crc = new CRC32();

    byte[] bytes = new byte[CACHE_CRC_LEN];
    int nbytes = 0;
    int sum = 0;

    try {
      // read the first 100 bytes into the crc
      do {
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
      in.close();

    } catch (IOException e) {
      // problem reading file
      return 0;
    }

    // return
    return crc.getValue();
  }
}
