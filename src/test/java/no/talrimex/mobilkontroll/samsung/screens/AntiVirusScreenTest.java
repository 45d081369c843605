/*
 * Drives the antivirus activities under Robolectric and checks what each screen shows and what
 * each button does to the engine's found, ignore and quarantine lists and to the detected file on
 * disk. Each test plants threats with the base-class detect helpers and opens a screen through
 * open(), often with an intent built by details(). It then clicks buttons by view id and asserts
 * on toasts, started activities and the engine lists. Where a button asks the system to uninstall
 * or install an app, the test answers that request with receiveResult and then awaits the activity
 * finishing.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareIgnoreList;
import com.obdator.engine.Quarantine;
import com.obdator.engine.Scanner;

import java.io.File;

import no.evromex.fmdm.models.IgnoreListItem;
import no.evromex.fmdm.models.VirusItem;
import no.talrimex.mobilkontroll.samsung.ActivityAntiVirus;
import no.talrimex.mobilkontroll.samsung.ActivityVirusDetails;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.webroot.InstallShieldAlertActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The antivirus screen and threat details, and the install-shield alert. */
public class AntiVirusScreenTest extends EngineScreenTestBase {
    /**
     * Package names for two detected apps: TROJAN is the app that gets ignored, and SPY stays
     * listed as a threat.
     */
    private static final String TROJAN = "com.example.test.malware", SPY = "com.example.spy.listed";

    /**
     * Runs before every test, so each test starts with the engine definitions loaded.
     */
    @Before
    public void definitions() throws Exception {
        loadDefinitions();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and accept
     * clicks when it is returned.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Picks the putExtra overload by the value's runtime type: an Integer goes in as an int extra,
     * as the ignored-file index needs, and anything else is cast to String, so another type would
     * throw ClassCastException.
     */
    private Intent details(String key, Object value) {
        Intent i = new Intent(context, ActivityVirusDetails.class);
        return value instanceof Integer ? i.putExtra(key, (Integer) value) : i.putExtra(key, (String) value);
    }

    @Test
    public void listsThreatsAndIgnoredWhileTheScanStopsAtTheLicenceCheck() throws Exception {
        File file = detectFile();
        detectApp(TROJAN);
        // Ignoring TROJAN leaves the file and SPY as the two threats and puts TROJAN under the
        // second header.
        MalwareIgnoreList.add(context, MalwareFoundAppList.getByPackageName(context, TROJAN));
        detectApp(SPY);
        ActivityAntiVirus screen = open(ActivityAntiVirus.class, new Intent(context, ActivityAntiVirus.class));

        ListView list = screen.findViewById(R.id.lv_viruses);
        ListAdapter rows = list.getAdapter();
        assertEquals(5, rows.getCount()); // header, two threats, header, ignored app
        // Row 2, the second threat row, holds the file, so the app threat sits at row 1 just below
        // the header.
        assertEquals(file.getPath(), ((MalwareFoundItemFile) ((VirusItem) rows.getItem(2)).getItem()).getFilePath());
        assertEquals(TROJAN, ((IgnoreListItem) rows.getItem(4)).getItemApp().getPackageName());

        // Pressing scan without an activated licence shows a toast and must not leave a scan
        // running.
        screen.findViewById(R.id.b_scanNow).performClick();
        settle();
        assertEquals(screen.getString(R.string.antivirus_not_activated), lastToast());
        assertFalse(Scanner.scanInProgress());

        // Clicking row 2 opens the details of the file threat, with its path passed under
        // BUNDLE_KEY_FILEPATH.
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityVirusDetails.class.getName(), next.getComponent().getClassName());
        assertEquals(file.getPath(), next.getStringExtra(ActivityAntiVirus.BUNDLE_KEY_FILEPATH));

        // The list hands the app's row on to the file's threat; checking it there picks the file.
        View row = rows.getView(2, rows.getView(1, null, list), list);
        ((CheckBox) row.findViewById(R.id.cb_virus)).setChecked(true);
        // Delete acts on the checked rows, and only the file's box is checked, so only the file is
        // removed from disk.
        screen.findViewById(R.id.b_delete).performClick();
        assertFalse(file.exists());
    }

    @Test
    public void threatIsQuarantinedRestoredAndUnignored() throws Exception {
        final File file = detectFile();
        ActivityVirusDetails found = open(ActivityVirusDetails.class, details(ActivityAntiVirus.BUNDLE_KEY_FILEPATH, file.getPath()));
        // Quarantine runs in the background, so the test waits for both the file to vanish and the
        // quarantine job to end before it counts entries.
        found.findViewById(R.id.b_quarantine).performClick();
        await(() -> !file.exists() && !Quarantine.quarantineInProgress());
        // After quarantine there is exactly one quarantined entry and no found file left, and the
        // details screen closes itself.
        assertEquals(1, Quarantine.size());
        assertEquals(0, MalwareFoundFileList.size(context));
        assertTrue(found.isFinishing());

        // The details screen is opened with the path of the quarantined copy, not the original
        // path, which puts it in its restore mode.
        ActivityVirusDetails quarantined = open(ActivityVirusDetails.class,
                details(ActivityAntiVirus.BUNDLE_KEY_FILEPATH, Quarantine.get(0).getQuarantineFilePath()));
        assertTrue(quarantined.findViewById(R.id.b_restore).isShown());
        quarantined.findViewById(R.id.b_restore).performClick();
        // Restore also runs in the background; waiting on all three conditions keeps the asserts
        // from running while the copy is still being moved back.
        await(() -> file.exists() && Quarantine.size() == 0 && quarantined.isFinishing());
        assertTrue(file.exists());
        assertEquals(1, MalwareIgnoreList.fileListSize(context)); // a restored threat is not detected again

        // Index 0 addresses the single ignored file and goes in as an int extra through details().
        ActivityVirusDetails ignored = open(ActivityVirusDetails.class, details(ActivityAntiVirus.BUNDLE_KEY_IGNORE_FILE_INDEX, 0));
        assertTrue(ignored.findViewById(R.id.b_unignore).isShown());
        ignored.findViewById(R.id.b_unignore).performClick();
        // Unignoring takes effect at once: the ignore list is empty right after the click, with no
        // await.
        assertEquals(0, MalwareIgnoreList.fileListSize(context));
        assertTrue(ignored.isFinishing());
    }

    @Test
    public void quarantinedAppIsRestoredOnceTheInstallerCloses() throws Exception {
        final String app = "com.example.spy.restored";
        detectApp(app);
        shadowOf(context.getPackageManager()).setApplicationIcon(app,
                new BitmapDrawable(context.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        final ActivityVirusDetails found = open(ActivityVirusDetails.class, details(ActivityAntiVirus.BUNDLE_KEY_PACKAGENAME, app));
        // Quarantining an app asks the system to uninstall it through an activity for result, so
        // the test waits until that request appears.
        found.findViewById(R.id.b_quarantine).performClick();
        await(() -> shadowOf(found).peekNextStartedActivityForResult() != null);
        Intent uninstall = shadowOf(found).getNextStartedActivityForResult().intent;
        // The PackageInfo is kept before removal so that the same package can be installed again
        // when the restore runs.
        PackageInfo installed = context.getPackageManager().getPackageInfo(app, 0);
        // Removing the package and then returning RESULT_OK plays the user confirming the
        // uninstall.
        shadowOf(context.getPackageManager()).removePackage(app);
        shadowOf(found).receiveResult(uninstall, Activity.RESULT_OK, null);
        await(found::isFinishing);

        // The controller is kept as well as the activity, so the test can pause and resume the
        // screen around the install.
        ActivityController<ActivityVirusDetails> screen = Robolectric.buildActivity(ActivityVirusDetails.class,
                details(ActivityAntiVirus.BUNDLE_KEY_FILEPATH, Quarantine.get(0).getQuarantineFilePath())).setup();
        final ActivityVirusDetails quarantined = screen.get();
        quarantined.findViewById(R.id.b_restore).performClick();
        await(() -> shadowOf(quarantined).peekNextStartedActivityForResult() != null);
        Intent installer = shadowOf(quarantined).getNextStartedActivityForResult().intent;
        // Restore launches an intent typed as an Android package archive, which is how the system
        // installer is asked to install an APK.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The system installer covers the screen while the user installs the app, then closes.
        screen.pause();
        // The package comes back while the screen is paused, as it would once the user finishes in
        // the installer.
        shadowOf(context.getPackageManager()).installPackage(installed);
        screen.resume();
        shadowOf(quarantined).receiveResult(installer, Activity.RESULT_OK, null);
        await(quarantined::isFinishing);
        assertTrue(quarantined.isFinishing());
        assertEquals(0, Quarantine.size());
        // After restore the quarantine is empty and the app is on the ignore list, so it is not
        // reported again.
        assertTrue(MalwareIgnoreList.indexOfApp(context, app) >= 0);
    }

    @Test
    public void deleteRemovesTheFileOrTellsItCouldNot() throws Exception {
        File file = detectFile();
        ActivityVirusDetails found = open(ActivityVirusDetails.class, details(ActivityAntiVirus.BUNDLE_KEY_FILEPATH, file.getPath()));
        assertTrue(file.delete()); // gone behind the app's back: nothing to delete, the entry stays
        found.findViewById(R.id.b_delete).performClick();
        settle();
        // Deleting a file that is already gone shows the not-all-removed toast and keeps the entry
        // in the found list.
        assertEquals(found.getString(R.string.sec_not_all_malware_removed), lastToast());
        assertEquals(1, MalwareFoundFileList.size(context));

        // The same screen stays open while the file is planted again, so the second delete finds
        // it on disk.
        file = detectFile();
        found.findViewById(R.id.b_delete).performClick();
        settle();
        assertFalse(file.exists());
        assertEquals(0, MalwareFoundFileList.size(context));
        assertEquals(found.getString(R.string.sec_malware_removed), lastToast());
        assertTrue(found.isFinishing());
    }

    @Test
    public void installShieldAlertIgnoresOrRemovesTheNewThreat() throws Exception {
        detectApp(TROJAN);
        // The alert reads the app from the "packageName" extra; this intent object is reused for
        // the second alert.
        Intent alert = new Intent(context, InstallShieldAlertActivity.class).putExtra("packageName", TROJAN);
        InstallShieldAlertActivity ignore = open(InstallShieldAlertActivity.class, alert);
        ((CheckBox) ignore.findViewById(R.id.Checkbox1)).setChecked(true);
        ignore.findViewById(R.id.Button2).performClick();
        assertTrue(ignore.isFinishing());
        assertTrue(MalwareIgnoreList.indexOfApp(context, TROJAN) >= 0);
        assertNull(MalwareFoundAppList.getByPackageName(context, TROJAN));

        final String spy = "com.example.spy.alerted";
        detectApp(spy);
        // putExtra replaces the earlier value on the reused intent, so the second alert is about
        // spy.
        final InstallShieldAlertActivity remove = open(InstallShieldAlertActivity.class, alert.putExtra("packageName", spy));
        remove.findViewById(R.id.Button1).performClick();
        // The quarantine asks the system to uninstall the app; the user agrees.
        await(() -> shadowOf(remove).peekNextStartedActivityForResult() != null);
        Intent uninstall = shadowOf(remove).getNextStartedActivityForResult().intent;
        // The uninstall request is ACTION_DELETE with a package URI whose scheme-specific part is
        // the package name.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(spy, uninstall.getData().getSchemeSpecificPart());
        shadowOf(context.getPackageManager()).removePackage(spy);
        shadowOf(remove).receiveResult(uninstall, Activity.RESULT_OK, null);
        await(remove::isFinishing);
        assertTrue(remove.isFinishing());
        // The removed app is the first quarantine entry, and it is no longer in the found list.
        assertEquals(spy, Quarantine.get(0).getPackageName());
        assertNull(MalwareFoundAppList.getByPackageName(context, spy));
    }
}
