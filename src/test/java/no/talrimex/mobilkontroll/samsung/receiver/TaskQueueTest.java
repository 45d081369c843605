package no.talrimex.mobilkontroll.samsung.receiver;

import java.util.Arrays;
import java.util.List;

import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;
import no.talrimex.mobilkontroll.samsung.webroot.MyScannerListener;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M4: fetch a task, run it, report, go on until the server has none; a failed report is kept and retried. */
public class TaskQueueTest extends ReceiverTestBase {

    @Test
    public void pollRunsEveryQueuedTaskAndReportsEach() throws Exception {
        provision();
        String first = server.queueTask(settingsTask(3, 12));
        String second = server.queueTask(settingsTask(4, 12));
        config.setValue("key_interval_enabled", true);
        poll();
        // Each task is fetched and reported before the next fetch; the third GetTask finds no task
        // and ends the poll.
        assertEquals(Arrays.asList("GetTask", "Report", "GetTask", "Report", "GetTask"), actions());
        List<DmServerStub.Req> reports = server.requests("Report");
        assertEquals(first, reports.get(0).value("SessionKey"));
        assertEquals(second, reports.get(1).value("SessionKey"));
        // The fetch after the last report carries that report's session key, so the server knows
        // what was handled.
        assertEquals(second, server.requests("GetTask").get(2).value("LastSessionKey"));
        assertTrue(config.getLongValue("key_lastsync") > 0);
    }

    @Test
    public void reportThatFailedToPostIsSentOnTheNextPoll() throws Exception {
        provision();
        config.setValue("key_interval_enabled", true);
        // With the server down, both the task report and the scan report fail to post and are
        // kept.
        server.stop();
        // Push id 9 is later expected back as the kept report's WapPushId.
        server.push("tmk-mc:" + config.getUUID(false) + ";9;1.0;NOTTHEKEY:SC");
        new MyScannerListener(null).scanComplete(1, 0, 0); // a finished scan's threat report, as the engine's listener posts it
        settle();
        server.start();
        assertTrue(server.requests.isEmpty());
        loadEventQueue(); // a new process: both reports come from the queue's file

        poll();
        // Kept reports are posted first, in the order they were kept, before any new task is
        // fetched.
        assertEquals(Arrays.asList("Report", "ReportWebrootResult", "GetTask"), actions());
        assertEquals("9", server.requests("Report").get(0).value("WapPushId"));

        // Posted reports leave the queue, so the second poll only fetches.
        server.requests.clear();
        poll();
        assertEquals(Arrays.asList("GetTask"), actions());
    }
}
