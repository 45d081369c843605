/*
 * Exercises the app store and about pages reached from the main screen's drawer, using the
 * DmServerStub provisioned in openMain. The server gets three application rows out of order, and
 * the store lists them by OrderId after a single GetApplications request. Tapping an installed app
 * only shows a toast. A store app sends InstallApp and opens a market link. An internal app sends
 * InstallApp with its SoftwareId, after which the server-pushed tasks download and install the APK
 * and report back. Reopening the store soon after uses the cached list rather than the server.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The enterprise app store and the about page, both opened from the main screen's drawer. */
public class AppStoreScreenTest extends EngineScreenTestBase {
    private ActivityMainActionbar main;

    @Before
    public void openMain() throws Exception {
        provision();
        // The main screen is built only after provisioning, so its drawer and server calls use the
        // provisioned setup.
        main = Robolectric.buildActivity(ActivityMainActionbar.class).setup().get();
        settle();
    }

    /** Picks a drawer row by its title. */
    private void drawer(int titleRes) throws Exception {
        ListView items = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < items.getCount(); i++) {
            // Clicks every row whose title matches; there is no break, so a repeated title would
            // be clicked again.
            if (main.getString(titleRes).equals(items.getItemAtPosition(i))) items.performItemClick(null, i, i);
        }
        settle();
    }

    @Test
    public void appStoreListsTheServersAppsAndInstallsOne() throws Exception {
        DmServerStub.row(server.applications, "OrderId", "2", "AppName", "Mail", "Source", "GOOGLEPLAY",
                "PackageName", "com.example.mail", "SoftwareId", "11");
        DmServerStub.row(server.applications, "OrderId", "1", "AppName", "Intranet", "Source", "INTERNAL", "SoftwareId", "12");
        DmServerStub.row(server.applications, "OrderId", "3", "AppName", "Maps", "Source", "GOOGLEPLAY",
                "PackageName", "com.example.maps", "SoftwareId", "13");
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        // Installing maps makes its row count as already on the device.
        shadowOf(context.getPackageManager()).installPackage(maps);
        drawer(R.string.title_appstore);

        assertEquals(1, server.requests("GetApplications").size());
        AdapterView<?> apps = (AdapterView<?>) main.findViewById(R.id.list_appstoreApps);
        // All three rows are shown, ordered by OrderId: Intranet, Mail, Maps.
        assertEquals(3, apps.getCount());

        apps.performItemClick(null, 2, 2); // already on the device: said so, not asked for again
        settle();
        assertEquals(main.getString(R.string.enterprise_appstore_app_present), lastToast());
        assertTrue(server.requests("InstallApp").isEmpty());
        assertEquals("Intranet", ((Map<?, ?>) apps.getItemAtPosition(0)).get("name"));
        // The list header shows the server's appStoreHeader text.
        assertEquals(server.appStoreHeader, ((TextView) main.findViewById(R.id.tv_appstoreHeader)).getText().toString());

        apps.performItemClick(null, 1, 1);
        settle();
        assertEquals("com.example.mail", server.requests("InstallApp").get(0).value("PackageName"));
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.example.mail", market.getDataString());
        // Requested packages are recorded in the keyInstallApks config value.
        assertTrue(config.getStringValue("keyInstallApks").contains("com.example.mail"));

        // An internal app's APK is downloaded, then installed, by the tasks the server pushes; the user finishes it.
        server.files.put("12.apk", "PK intranet".getBytes("UTF-8"));
        PackageInfo intranet = new PackageInfo();
        intranet.packageName = "com.example.intranet";
        // Archive info is set for the path where 12.apk is downloaded, so reading that file yields
        // the intranet package name.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(new File(context.getExternalFilesDir(null), "12.apk").getPath(), intranet);
        // A StatFs query on external storage now reports 1000 blocks, 500 of them free and
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        apps.performItemClick(null, 0, 0);
        settle();
        // The second InstallApp request carries the internal app's SoftwareId rather than a
        // package name.
        assertEquals("12", server.requests("InstallApp").get(1).value("SoftwareId"));
        // The first Report carries the download result in its DownloadFile element.
        assertEquals("0", server.requests("Report").get(0).element("DownloadFile").getTextContent().trim());
        DmServerStub.Req report = server.requests("Report").get(1);
        assertEquals("Install", report.value("ReportType"));
        assertEquals("100810", report.element("Install").getTextContent().trim());
        assertTrue(config.getStringValue("keyInstallApks").contains("com.example.intranet"));

        drawer(R.string.drawer_about);
        drawer(R.string.title_appstore); // within a day: from the cache, not the server
        assertEquals(1, server.requests("GetApplications").size());
        assertEquals(3, ((AdapterView<?>) main.findViewById(R.id.list_appstoreApps)).getCount());
    }

    @Test
    public void aboutShowsTheVersionName() throws Exception {
        drawer(R.string.drawer_about);
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // The about page formats the installed versionName into the versionName string.
        assertEquals(main.getString(R.string.versionName, version), ((TextView) main.findViewById(R.id.tv_versionName)).getText().toString());
    }
}
