/*
 * Registers EngineProvider under ProviderContract.AUTHORITY, installs a package in Robolectric's
 * package manager, and queries the provider's device and installed-app tables through a
 * ContentResolver. It checks the OS row against Build values and the app rows filtered by package
 * name.
 */
package com.obdator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device and app info provider (content://com.obdator.engine.provider/...). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class EngineProviderTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Test
  public void queriesReturnDeviceAndAppRows() {
    // Without this registration the resolver would find no provider for the authority.
    Robolectric.setupContentProvider(EngineProvider.class, ProviderContract.AUTHORITY);
    PackageInfo info = new PackageInfo();
    info.packageName = "com.example.listed";
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = info.packageName;
    // Points at the test app's own file so the package has a real, readable source path.
    info.applicationInfo.sourceDir = ctx.getPackageResourcePath();
    shadowOf(ctx.getPackageManager()).installPackage(info);
    ContentResolver resolver = ctx.getContentResolver();

    // Columns come back in projection order, so index 0 is apilevel and index 1 is androidversion.
    Cursor os = resolver.query(ProviderContract.DeviceInfo.Os.CONTENT_URI, new String[] {"apilevel", "androidversion"}, null, null, null);
    assertEquals(1, os.getCount());
    os.moveToFirst();
    // The API level is returned as text, so it is compared with String.valueOf(SDK_INT).
    assertEquals(String.valueOf(Build.VERSION.SDK_INT), os.getString(0));
    assertEquals(Build.VERSION.RELEASE, os.getString(1));
    os.close();

    // The selection argument limits the result to the one package installed above.
    Cursor apps = resolver.query(ProviderContract.AppInfo.InstalledData.CONTENT_URI, new String[] {"packagename"},
        "packagename = ?", new String[] {"com.example.listed"}, null);
    assertEquals(1, apps.getCount());
    apps.close();
  }
}
