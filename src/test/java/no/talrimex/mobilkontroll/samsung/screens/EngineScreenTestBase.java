/*
 * Base for screen tests that need the malware engine. loadDefinitions points the engine at a local
 * definitions server and resets its in-memory lists. detectApp and detectFile plant a package or
 * file under the app's external files dir and run the engine's sync scan on it through reflection.
 * await and lastToast let tests follow work on other threads and read the app's toasts.
 * stopDefinitions shuts the server after each test.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.obdator.engine.AppPreferencesEngine;
import com.obdator.engine.Definitions;
import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.MalwareIgnoreList;
import com.obdator.engine.Quarantine;
import com.obdator.engine.stub.DefinitionsServerStub;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import no.talrimex.mobilkontroll.samsung.AppTestBase;
import no.talrimex.mobilkontroll.samsung.R;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Screens of the running app; the engine's definitions come from its download stand-in when a test asks. */
abstract class EngineScreenTestBase extends AppTestBase {
    private DefinitionsServerStub definitions;

    @After
    public void stopDefinitions() {
        if (definitions != null) definitions.stop();
    }

    /** Text of the app's last toast (its own toast layout). */
    static String lastToast() {
        // Returns null if no toast was shown. Otherwise it reads R.id.text from the toast's own
        // view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** The engine downloads its definitions (stubs/server/com/obdator/engine/stub/definitions.txt). */
    protected void loadDefinitions() throws Exception {
        // getSuperString is reached through engine(), which can invoke it even when it is not
        // public.
        definitions = new DefinitionsServerStub((String) engine("Definitions", "getSuperString").invoke(null));
        AppPreferencesEngine.setStringPreference(context, AppPreferencesEngine.PREF_DEF_FULL_URL_PATH, definitions.url());
        Definitions.updateDefinitions(context);
        // The engine keeps its lists in memory for the whole run; each test starts with empty ones.
        MalwareFoundAppList.clearList(context);
        MalwareFoundFileList.clearList(context);
        while (MalwareIgnoreList.appListSize(context) > 0) MalwareIgnoreList.removeApp(context, MalwareIgnoreList.getIgnoredApp(context, 0));
        while (MalwareIgnoreList.fileListSize(context) > 0) MalwareIgnoreList.removeFile(context, MalwareIgnoreList.getIgnoredFile(context, 0));
        // The quarantine folder sits beside the files that detectApp and detectFile write.
        Quarantine.setQuarantinePath(new File(context.getExternalFilesDir(null), "quarantine").getPath());
    }

    /** Runs the main looper until the condition holds (work on the engine's threads), at most 10 s. */
    protected static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of idling the main looper and sleeping 100 ms, about 10 s in all. If
        // the condition never holds, it returns without error, and the caller's assertions fail
        // instead.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One more idle runs work posted in the round that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts an app with this package on the device and lets the engine scan it, as its install scan does. */
    protected void detectApp(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // sourceDir points at a real "PK app" file, so the scan has bytes to read for the package.
        info.applicationInfo.sourceDir = file(packageName + ".apk", "PK app").getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        engineScan("scanPackage", packageName);
    }

    /** An APK file the engine's scan finds by its checksum. */
    protected File detectFile() throws Exception {
        File f = file("sample.apk", "PK test sample: checksum-listed file\n");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.sample";
        // Archive info gives the file a package name when it is read as an APK.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(f.getPath(), info);
        engineScan("scanFile", f.getPath());
        return f;
    }

    private File file(String name, String content) throws Exception {
        File f = new File(context.getExternalFilesDir(null), name);
        // Overwrites any earlier file of that name; try-with-resources closes the stream even if
        // the write fails.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    /** The engine's own synchronous scan, which its licensed entry points call after the licence check. */
    private void engineScan(String method, String target) throws Exception {
        Class<?> type = Class.forName("com.obdator.engine.ScanExecutor$ScanType");
        Method scan = engine("ScanExecutor", method, Context.class, type, String.class,
                Class.forName("com.obdator.engine.ScanExecutor$ScanResultListener"));
        // Resolves SYNC_SCAN by name and passes a null result listener.
        scan.invoke(null, context, Enum.valueOf((Class) type, "SYNC_SCAN"), target, null);
    }

    private static Method engine(String cls, String name, Class<?>... params) throws Exception {
        // getDeclaredMethod finds methods of any access but only those declared on that class.
        // setAccessible lets non-public ones be invoked.
        Method m = Class.forName("com.obdator.engine." + cls).getDeclaredMethod(name, params);
        m.setAccessible(true);
        return m;
    }
}
