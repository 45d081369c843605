/*
 * DisplayImage checks the shared memory cache; on a miss it shows a placeholder and queues
 * getBitmap on a two-thread pool. getBitmap returns the disk-cached file, downloading it first
 * through a temporary file. Loaded bitmaps go into the memory cache and are posted to the main
 * thread, where mImageViews decides whether the view still wants that URL. The executor and memory
 * cache are static and shared by all instances.
 */
package no.talrimex.mobilkontroll.samsung.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.talrimex.mobilkontroll.samsung.R;

/**
 * Loads app store icons from their URL on a background thread, keeping them in a small memory
 * cache and as files in the app's cache dir. A recycled ImageView only gets the icon of the URL
 * it was last asked to show.
 */
public class ImageLoader {

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    /**
     * sizeOf is not overridden, so the limit counts entries: it holds up to 50 bitmaps whatever
     * their size.
     */
    private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(50);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the latest URL asked for each view. Weak keys let discarded views be collected, and
     * the synchronized wrapper covers access from the worker and main threads.
     */
    private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final File mCacheDir;

    public ImageLoader(Context context) {
        mCacheDir = new File(context.getCacheDir(), "appstore_icons");
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded before any return, so an older pending load for this view sees a different URL
        // and is skipped.
        mImageViews.put(imageView, url);
        Bitmap bitmap = sMemoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(R.drawable.market_icon_cropped);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = getBitmap(url);
                if (loaded == null) {
                    return;
                }
                sMemoryCache.put(url, loaded);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(mImageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the icon from the disk cache, downloading it there first if missing; null on failure.
     */
    private Bitmap getBitmap(String url) {
        // The file name is the hex of url.hashCode(), so two URLs with equal hashes share one
        // file.
        File file = new File(mCacheDir, Integer.toHexString(url.hashCode()));
        if (!file.exists()) {
            File tmp = new File(mCacheDir, file.getName() + ".tmp");
            try {
                mCacheDir.mkdirs();
                InputStream in = new URL(url).openStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                // Renaming only after the copy completes keeps a partial download from appearing
                // under the cached name.
                tmp.renameTo(file);
            } catch (IOException e) {
                tmp.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getPath());
    }
}
