// Stand-in for the android.app.enterprise SDK's ApplicationPolicy: not the real SDK.
// Silent installs and uninstalls are kept in memory instead of changing the packages on the device.
package android.app.enterprise;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplicationPolicy {
    /** Paths of the APKs installed silently. */
    public static final List<String> installed = new ArrayList<>();
    /** Packages uninstalled silently. */
    public static final List<String> uninstalled = new ArrayList<>();

    private final Context mContext;

    ApplicationPolicy(Context context) {
        mContext = context;
    }

    public boolean installApplication(String apkFilePath, boolean installOnSDCard) {
        return new File(apkFilePath).isFile() && installed.add(apkFilePath);
    }

    public boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return !uninstalled.contains(packageName) && uninstalled.add(packageName);
    }
}
