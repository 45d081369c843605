/*
 * Checks the app-reputation path reached from the main screen. Two packages are installed, the
 * device is provisioned, and the server's first device gets a Model and an AppReputations XML
 * fragment with three entries. The test walks from the main screen to device info, then the
 * reputation list, then the details, taking each started activity with next(). It expects only the
 * entry that is installed and not rated Unrated to be listed. Uninstall sends ACTION_DELETE; the
 * test removes the package and delivers ACTION_PACKAGE_REMOVED to OnUpdateReceiver itself. After
 * that, the details screen finishes with RESULT_UNINSTALLED.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.AbsListView;

import no.talrimex.mobilkontroll.samsung.ActivityAppReputation;
import no.talrimex.mobilkontroll.samsung.ActivityAppReputationDetails;
import no.talrimex.mobilkontroll.samsung.ActivityDeviceInfo;
import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.receiver.OnUpdateReceiver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppReputationScreenTest extends ScreenTestBase {

    private static final String APP = "com.example.flashlight";

    /**
     * Registers a bare package whose ApplicationInfo carries only the package name; no APK file is
     * made.
     */
    private void install(String packageName) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(installed);
    }

    @Test
    public void badAppsOfThisDeviceAreListedExplainedAndUninstalled() throws Exception {
        install(APP);
        install("com.example.unrated");
        provision();
        // The device row is found by this Model text.
        server.devices.get(0).put("Model", "Galaxy S4 mini");
        // The second entry names a package that is not installed, and the third has category
        // Unrated; neither should be listed.
        server.devices.get(0).put("AppReputations", "<AppReputation><BundleId>" + APP + "</BundleId><Category>Malicious</Category>"
                + "<Name>Bright Flashlight</Name><Justifications><Justification><Title>Premium SMS</Title>"
                + "<Text>Sends costly messages</Text><Priority>1</Priority></Justification></Justifications></AppReputation>"
                + "<AppReputation><BundleId>com.example.absent</BundleId><Category>Unwanted</Category><Name>Absent app</Name></AppReputation>"
                + "<AppReputation><BundleId>com.example.unrated</BundleId><Category>Unrated</Category><Name>Unrated app</Name></AppReputation>");

        ActivityMainActionbar main = startMain();
        // Tapping the row's status area opens ActivityDeviceInfo.
        row((AbsListView) main.findViewById(R.id.lv_devices), "Galaxy S4 mini").findViewById(R.id.rl_devicestatus).performClick();
        settle();
        ActivityDeviceInfo info = next(main, ActivityDeviceInfo.class);
        clickRow((AbsListView) info.findViewById(R.id.lv_risks), context.getString(R.string.appreputation_found));
        ActivityAppReputation list = next(info, ActivityAppReputation.class);
        String shown = text(list.findViewById(R.id.lv_appReputation));
        assertTrue(shown, shown.contains("Bright Flashlight") && !shown.contains("Absent app") && !shown.contains("Unrated app"));

        clickRow((AbsListView) list.findViewById(R.id.lv_appReputation), "Bright Flashlight");
        ActivityAppReputationDetails details = next(list, ActivityAppReputationDetails.class);
        String why = text(details.findViewById(R.id.lv_justifications));
        assertTrue(why, why.contains("Premium SMS") && why.contains("Sends costly messages"));

        details.findViewById(R.id.b_uninstall).performClick();
        Intent delete = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The uninstall targets the app as a "package:" URI.
        assertEquals("package:" + APP, delete.getDataString());
        shadowOf(context.getPackageManager()).removePackage(APP);
        // The system's package-removed broadcast (apps may not send it themselves).
        new OnUpdateReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + APP)));
        settle();
        assertTrue(details.isFinishing());
        // The details screen reports the uninstall as its result code.
        assertEquals(ActivityAppReputationDetails.RESULT_UNINSTALLED, shadowOf(details).getResultCode());
    }
}
