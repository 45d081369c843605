/*
 * Tests for OnSimStateChangedReceiver, run after a first poll that stores a lock rule with code
 * 4321 and a white list at version 3. A SIM whose IMSI is not on the list must send a Simchange
 * report with the lock code and set that code as the device password. A listed IMSI must send no
 * report and become the stored current IMSI. In both cases no old IMSI is left stored and a
 * GetTask follows.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;

import java.util.Arrays;

import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** M6: a changed SIM is detected, checked against the server's white list, reported and acted on. */
public class SimChangeTest extends ReceiverTestBase {
    private static final String WHITELISTED_IMSI = "242015555555555";

    /** First poll: the current SIM is recorded and the server's rule (lock with 4321) and white list stored. */
    private void pollWithLockRule() throws Exception {
        provision();
        // The task runs no action and carries only the SIM change behaviour: the lock PIN, one
        // white-listed IMSI, the list version and the Lock type.
        server.queueTask("<Action>None</Action><SimChangeBehavior><DefaultLockPin>4321</DefaultLockPin><SIMWhiteList>"
                + "<Item><string>" + WHITELISTED_IMSI + "</string></Item><Version>3</Version></SIMWhiteList><Type>Lock</Type></SimChangeBehavior>");
        server.pushTask("SC");
        settle();
        assertEquals("3", config.getStringValue("key_simchange_whitelist_version"));
        // Clearing here leaves only the requests caused by the SIM change.
        server.requests.clear();
    }

    private void insertSim(String imsi) throws Exception {
        phone.setSubscriberId(imsi);
        // The serial is built from the IMSI after its first five characters, so the two IMSIs used
        // here give different serials.
        phone.setSimSerialNumber("89470800" + imsi.substring(5));
        context.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED")
                .setClass(context, OnSimStateChangedReceiver.class).putExtra("ss", "READY"));
        settle();
    }

    @Test
    public void unknownSimIsReportedAndTheDeviceLocked() throws Exception {
        pollWithLockRule();
        insertSim("242019999999999");
        assertEquals(Arrays.asList("Report", "GetTask"), actions());
        DmServerStub.Req report = server.requests("Report").get(0);
        assertEquals("Simchange", report.value("ReportType"));
        assertEquals("4321", report.value("LockCode"));
        ShadowDevicePolicyManager dpm = shadowOf((DevicePolicyManager) context.getSystemService(DevicePolicyManager.class));
        // getLastSetPassword shows the lock code was applied through the device policy manager,
        // not only reported.
        assertEquals("4321", dpm.getLastSetPassword());
        assertNull(config.getStringValue("key_imsi_old"));
    }

    @Test
    public void whitelistedSimIsAcceptedWithoutReport() throws Exception {
        pollWithLockRule();
        insertSim(WHITELISTED_IMSI);
        assertEquals(Arrays.asList("GetTask"), actions());
        assertNull(config.getStringValue("key_imsi_old"));
        assertEquals(WHITELISTED_IMSI, config.getStringValue("key_imsi_v2"));
    }
}
