// Stand-in for the android.app.enterprise SDK's MiscPolicy: not the real SDK.
// The browser bookmarks set through it are kept in memory (URL to title).
package android.app.enterprise;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MiscPolicy {
    public static final Map<String, String> bookmarks = new LinkedHashMap<>();

    MiscPolicy() {
    }

    public boolean addWebBookmarkBitmap(Uri url, String title, Bitmap icon) {
        synchronized (bookmarks) {
            bookmarks.put(url.toString(), title);
            return true;
        }
    }

    public boolean deleteWebBookmark(Uri url, String title) {
        synchronized (bookmarks) {
            String key = url.toString();
            if (!bookmarks.containsKey(key) || !TextUtils.equals(bookmarks.get(key), title)) {
                return false;
            }
            bookmarks.remove(key);
            return true;
        }
    }
}
