/*
 * Tests for how pushes reach the device and start a poll. A cloud push, a WAP push broadcast or a
 * raw push text from the stub server is expected to cause a GetTask, run any queued task, and
 * report it with its session key. Push texts are built as tmk-mc:, the device UUID, a push id, a
 * 1.0 field and the server key, then the command after a colon. A wrong server key must give one
 * Push report carrying that push id. The last test adds a Google account and checks that the
 * registration token is stored and then sent with later polls.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.enterprise.ApnSettingsPolicy;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import no.talrimex.mobilkontroll.samsung.events.ConnectivityEvent;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** M1 push receipt (cloud push, WAP push) and M2 push registration. */
public class PushTest extends ReceiverTestBase {

    @Test
    public void cloudPushFetchesAndRunsTheQueuedTask() throws Exception {
        provision();
        String session = server.queueTask(settingsTask(3, 12));
        server.pushTask("SC");
        settle();
        // One queued task gives GetTask, its Report, then a second GetTask that finds nothing more
        // to run.
        assertEquals(Arrays.asList("GetTask", "Report", "GetTask"), actions());
        DmServerStub.Req report = server.requests("Report").get(0);
        assertEquals("Settings", report.value("ReportType"));
        assertEquals(session, report.value("SessionKey"));
    }

    @Test
    public void wapPushWithTrailingNulFetchesTheTask() throws Exception {
        provision();
        // The trailing NUL checks that a body padded this way is still parsed and accepted.
        String body = "tmk-mc:" + config.getUUID(false) + ";7;1.0;" + server.getServerKey() + ":SC\0";
        // Addressed to the receiver: Robolectric matches no manifest filter that has <data> (here the WAP mime types).
        context.sendOrderedBroadcast(new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
                .setClass(context, OnWapPushReceiver.class)
                .putExtra("header", "tmk-mc".getBytes(StandardCharsets.UTF_8))
                .putExtra("data", body.getBytes(StandardCharsets.UTF_8)), null);
        settle();
        // Only GetTask is expected: with the right key and no queued task, nothing else is sent.
        assertEquals(Arrays.asList("GetTask"), actions());
    }

    @Test
    public void connectivityPushSetsTheApnAndReportsWithItsSession() throws Exception {
        provision();
        // The APN permission is granted and mobile data reported as connected, so the connectivity
        // handler may add the access point.
        shadowOf((Application) context).grantPermissions("android.permission.sec.MDM_APN");
        phone.setDataState(TelephonyManager.DATA_CONNECTED);
        // ApnSettingsPolicy.apns is static and outlives a single test, so it is emptied to make
        // index 0 the APN this push adds.
        ApnSettingsPolicy.apns.clear();
        // The event gives the new access point 15 s on the thread that got the push, here the test's: cut it short.
        final Thread self = Thread.currentThread();
        // Checks every 50 ms, up to 200 times (about 10 s), whether sleepsIn finds the test thread
        // sleeping inside ConnectivityEvent, then interrupts it. If the waker itself is
        // interrupted, it just ends.
        Thread waker = new Thread(() -> {
            for (int round = 0; round < 200; round++) {
                if (sleepsIn(self, ConnectivityEvent.class)) {
                    self.interrupt();
                    return;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        waker.start();
        // The APN name Work and the session key SAPN1 asserted below are both taken from this push
        // text.
        server.pushTask("CO-SAPN1-Work+u+p+1");
        settle();
        // Joining before the assertions makes sure the waker has finished and cannot interrupt a
        // later step.
        waker.join();
        assertEquals("Work", ApnSettingsPolicy.apns.get(0).name);
        DmServerStub.Req report = server.requests("Report").get(0);
        assertEquals("Connectivity", report.value("ReportType"));
        assertEquals("SAPN1", report.value("SessionKey"));
    }

    @Test
    public void pushWithAWrongServerKeyIsReportedWithItsPushId() throws Exception {
        provision();
        server.push("tmk-mc:" + config.getUUID(false) + ";42;1.0;NOTTHEKEY:SC");
        settle();
        List<DmServerStub.Req> reports = server.requests("Report");
        assertEquals(1, reports.size());
        assertEquals("Push", reports.get(0).value("ReportType"));
        assertEquals("42", reports.get(0).value("WapPushId"));
        // The error code is read back as a string. The list below shows the report is sent before
        // the GetTask that follows the push.
        assertEquals("200002", reports.get(0).value("Error"));
        assertEquals(Arrays.asList("Report", "GetTask"), actions());
    }

    @Test
    public void pollWithAGoogleAccountRegistersForPushAndSendsTheToken() throws Exception {
        // registrationId is static, so it is reset before provisioning to make the value compared
        // later come from this test's registration.
        GoogleCloudMessaging.registrationId = null;
        provision();
        shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.com", "com.google"));
        server.pushTask("SC");
        settle();
        String token = config.getStringValue("key_gcm_reg_id");
        assertNotNull(token);
        assertEquals(GoogleCloudMessaging.registrationId, token);
        server.pushTask("SC");
        settle();
        List<DmServerStub.Req> polls = server.requests("GetTask");
        // Only the last GetTask is checked, because the first poll may be sent before the token
        // exists.
        assertEquals(token, polls.get(polls.size() - 1).value("GCMToken"));
    }
}
