/*
 * Tests for OnUpdateReceiver. Each test sends a package-added or package-removed broadcast for one
 * package name and checks what reached the stub server. When the package matches an entry in the
 * stored install or uninstall queue, two requests are expected: an application change report to
 * the app report path, and a Report carrying that entry's session key. The install queue must also
 * end empty. The last test stops the server so the change report fails, and checks that the report
 * survives a reload of the event queue and goes out exactly once on the next successful poll.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.Arrays;

import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** M7: package changes are reported to the app report endpoint, and finish queued install/uninstall tasks. */
public class PackageChangeTest extends ReceiverTestBase {
    private static final String PKG = "com.example.notes";

    private void broadcast(String action) throws Exception {
        // The data is a package: URI naming PKG, the form package broadcasts carry, and setClass
        // delivers it to OnUpdateReceiver alone.
        context.sendBroadcast(new Intent(action, Uri.parse("package:" + PKG)).setClass(context, OnUpdateReceiver.class));
        settle();
    }

    @Test
    public void installOfAQueuedAppIsReportedTwice() throws Exception {
        provision();
        // Stores a pending install for PKG as JSON with its own session key, so the added
        // broadcast can match it and report that session.
        config.setValue("keyInstallApks", "[{\"path\":\"/nonexistent/notes.apk\",\"uid\":\"" + PKG + "\",\"displayName\":\"Notes\","
                + "\"retries\":0,\"statusCode\":100810,\"sessionKey\":\"S-INSTALL\",\"timestamp\":0}]");
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        // Registers the package with the shadow package manager so the receiver can read its
        // version name, 2.1, for the Version field.
        shadowOf(context.getPackageManager()).installPackage(info);
        broadcast(Intent.ACTION_PACKAGE_ADDED);

        DmServerStub.Req change = server.requests("/appreport_v1.ashx").get(0);
        assertEquals("INSTALLED", change.value("ApplicationChange"));
        assertEquals(PKG, change.value("UID"));
        assertEquals("2.1", change.value("Version"));
        DmServerStub.Req report = server.requests("Report").get(0);
        assertEquals("Install", report.value("ReportType"));
        assertEquals("S-INSTALL", report.value("SessionKey"));
        assertEquals("[]", config.getStringValue("keyInstallApks"));
    }

    @Test
    public void removalOfAQueuedAppIsReportedTwice() throws Exception {
        provision();
        config.setValue("keyUnInstallApks", "[{\"uid\":\"" + PKG + "\",\"sessionKey\":\"S-REMOVE\",\"statusCode\":105002}]");
        broadcast(Intent.ACTION_PACKAGE_REMOVED);

        assertEquals("DELETED", server.requests("/appreport_v1.ashx").get(0).value("ApplicationChange"));
        DmServerStub.Req report = server.requests("Report").get(0);
        assertEquals("Uninstall", report.value("ReportType"));
        assertEquals("S-REMOVE", report.value("SessionKey"));
    }

    @Test
    public void changeReportKeptWhileTheServerIsAwayIsSentOnTheNextPoll() throws Exception {
        provision();
        config.setValue("key_interval_enabled", true);
        server.stop();
        broadcast(Intent.ACTION_PACKAGE_REMOVED);
        // Both polls run while the server is still stopped, so every resend of the change report
        // fails and it must stay queued, neither lost nor doubled.
        for (int round = 0; round < 2; round++) { // resent and failed again: still one report in the queue
            poll();
        }
        server.start();
        // Reloading from storage means the report must have been persisted, not only held in
        // memory.
        loadEventQueue();

        poll();
        // The kept change report goes out before the regular GetTask; the following poll shows it
        // was dropped once sent.
        assertEquals(Arrays.asList("WebRootAPKChangeReport", "GetTask"), actions());
        assertEquals(PKG, server.requests("/appreport_v1.ashx").get(0).value("UID"));
        server.requests.clear();
        poll();
        assertEquals(Arrays.asList("GetTask"), actions());
    }
}
