/*
 * Caches the keyed list in memory and writes the whole list back through Gson. The non-private
 * methods other than keyOf are synchronized and load first, so the file is read at most once per
 * instance. Mutations mark the list dirty and save at once, or, inside an update, only when the
 * outermost endUpdate runs.
 */
package com.obdator.engine;

import android.content.Context;

import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list of items kept as JSON in a private file, loaded on first use and written on every change
 * unless an update (beginUpdate/endUpdate, nestable) is open. Items are found by key.
 */
abstract class PersistentList<T> {
  private final String fileName;
  private final Class<T[]> arrayType;
  private final String countPref;
  /**
   * Stays null until the first load; after that it is the cached list that every other method
   * uses.
   */
  private ArrayList<T> items;
  /**
   * Counts how deeply updates are nested; saves are put off while it is above zero.
   */
  private int updates;
  private boolean dirty;

  PersistentList(String fileName, Class<T[]> arrayType, String countPref) {
    this.fileName = fileName;
    this.arrayType = arrayType;
    this.countPref = countPref;
  }

  abstract String keyOf(T item);

  synchronized void beginUpdate(Context ctx) {
    load(ctx);
    updates++;
  }

  synchronized void endUpdate(Context ctx) {
    // An extra endUpdate at zero is ignored. For example, begin, begin, add, end, end saves once,
    // at the second end.
    if (updates > 0 && --updates == 0 && dirty) {
      save(ctx);
    }
  }

  synchronized int size(Context ctx) {
    return load(ctx).size();
  }

  synchronized T get(Context ctx, int index) {
    return load(ctx).get(index);
  }

  synchronized int indexOf(Context ctx, String key) {
    ArrayList<T> list = load(ctx);
    for (int i = 0; i < list.size(); i++) {
      if (keyOf(list.get(i)).equals(key)) {
        return i;
      }
    }
    return -1;
  }

  synchronized T find(Context ctx, String key) {
    int i = indexOf(ctx, key);
    return (i < 0) ? null : items.get(i);
  }

  /** Replaces an item with the same key. */
  synchronized void add(Context ctx, T item) {
    // indexOf loads the list first, and the direct items access below depends on that.
    int i = indexOf(ctx, keyOf(item));
    if (i < 0) {
      items.add(item);
    } else {
      items.set(i, item);
    }
    changed(ctx);
  }

  synchronized boolean remove(Context ctx, String key) {
    int i = indexOf(ctx, key);
    if (i >= 0) {
      items.remove(i);
      changed(ctx);
    }
    return i >= 0;
  }

  synchronized void clear(Context ctx) {
    load(ctx).clear();
    changed(ctx);
  }

  private void changed(Context ctx) {
    dirty = true;
    if (updates == 0) {
      save(ctx);
    }
  }

  private ArrayList<T> load(Context ctx) {
    if (items == null) {
      // Set before reading, so a missing or unreadable file leaves an empty list that is never
      // read again.
      items = new ArrayList<T>();
      try {
        Reader in = new InputStreamReader(ctx.openFileInput(fileName), "UTF-8");
        try {
          T[] stored = new Gson().fromJson(in, arrayType);
          if (stored != null) {
            items.addAll(Arrays.asList(stored));
          }
        } finally {
          in.close();
        }
      } catch (FileNotFoundException e) {
        // nothing stored yet
      } catch (Exception e) {
        Logging.e("Could not read " + fileName, e);
      }
    }
    return items;
  }

  private void save(Context ctx) {
    // Cleared before writing, so a failed write is only logged and is not retried at the next
    // endUpdate.
    dirty = false;
    try {
      Writer out = new OutputStreamWriter(ctx.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
      try {
        new Gson().toJson(items.toArray(), out);
      } finally {
        out.close();
      }
    } catch (Exception e) {
      Logging.e("Could not write " + fileName, e);
    }
    // The count preference is updated even when the file write failed.
    if (countPref != null) {
      AppPreferencesEngine.setIntPreference(ctx, countPref, items.size());
    }
  }
}
