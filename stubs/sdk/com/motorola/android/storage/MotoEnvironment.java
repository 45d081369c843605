// Stand-in for the com.motorola.android.storage.MotoEnvironment device API: not the real SDK.
// The alternate (removable) storage is the Motorola mount point; it is mounted only if it exists.
package com.motorola.android.storage;

import android.os.Environment;

import java.io.File;

public class MotoEnvironment {
    public static File getExternalAltStorageDirectory() {
        return new File("/mnt/sdcard-ext");
    }

    public static String getExternalAltStorageState() {
        return getExternalAltStorageDirectory().isDirectory() ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED;
    }
}
