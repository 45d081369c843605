/*
 * Tests the broadcasts by which sibling client apps hand over device and server keys, unbootstrap
 * one another and ask whether a client is in use. Before each test two packages with different
 * signatures are installed in the shadow package manager. The receiver's static VALID_SIGNATURES
 * is then replaced by the sibling's signature alone, so only the sibling is trusted, and the
 * original array is put back after each test. Tests send broadcasts through send(), which puts the
 * sender's package name in "handoverPN", and read replies through lastBroadcast(), events, the
 * config or the device policy manager.
 */
package no.talrimex.mobilkontroll.samsung.task;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;

import java.util.concurrent.atomic.AtomicInteger;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.events.KeysHandedOverEvent;
import no.talrimex.mobilkontroll.samsung.events.SamsungClientUnbootstrappedEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.receiver.HandoverRequestReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.HandoverResponseReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.LocalUnbootstrapRequestReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.LocalUnbootstrapResponseReceiver;
import no.talrimex.mobilkontroll.samsung.wizard.ActivityWizard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 33-34: key handover, local unbootstrap and the is-active check between sibling clients. */
public class HandoverTest extends TaskTestBase {
    /**
     * SIBLING is signed with the trusted key and STRANGER with a different one.
     */
    private static final String SIBLING = "dk.telenor.mobilkontrol.samsung", STRANGER = "no.evromex.mozo.samsung";
    /**
     * Two distinct signatures; setup makes only siblingKey trusted.
     */
    private final Signature siblingKey = new Signature("3082010a0282010100c1"), otherKey = new Signature("3082010a0282010100d2");
    private String[] validSignatures;

    @Before
    public void siblings() {
        install(SIBLING, siblingKey);
        install(STRANGER, otherKey);
        // The original array is saved so that restoreSignatures can put it back; without that, the
        // replaced static would carry over into later tests in the same JVM.
        validSignatures = HandoverRequestReceiver.VALID_SIGNATURES;
        // The trusted list holds the signature in its toCharsString() form.
        HandoverRequestReceiver.VALID_SIGNATURES = new String[] {siblingKey.toCharsString()};
    }

    @After
    public void restoreSignatures() {
        HandoverRequestReceiver.VALID_SIGNATURES = validSignatures;
    }

    /**
     * Only the package name and a single signature are set, since the signature is the only thing
     * the tests vary between the two senders.
     */
    private void install(String name, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.signatures = new Signature[] {signature};
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Walks every recorded broadcast and keeps the last match, so a later reply overrides an
     * earlier one; returns null if none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf((android.app.Application) context).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    /**
     * Extras are read as key and value pairs, two at a time: the six-entry keys array gives three
     * string extras, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private void send(String action, String from, String... extras) throws Exception {
        Intent intent = new Intent(action).putExtra("handoverPN", from);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        context.sendBroadcast(intent);
        settle();
    }

    @Test
    public void registeredClientHandsItsKeysOnlyToATrustedSibling() throws Exception {
        provision();
        // A request from the stranger gets no response at all.
        send("no.evromex.fmdm.HANDOVER_REQUEST_BROADCAST", STRANGER);
        assertNull(lastBroadcast(HandoverRequestReceiver.ACTION_RESPONSE));
        send("no.evromex.fmdm.HANDOVER_REQUEST_BROADCAST", SIBLING);
        Intent response = lastBroadcast(HandoverRequestReceiver.ACTION_RESPONSE);
        // The response is addressed to the sibling package alone and carries the fake server's
        // device and server keys.
        assertEquals(SIBLING, response.getPackage());
        assertEquals(server.getDeviceKey(), response.getStringExtra("handoverDK"));
        assertEquals(server.getServerKey(), response.getStringExtra("handoverSK"));
    }

    @Test
    public void newClientTakesOverTheKeysOfATrustedSibling() throws Exception {
        server.enrolled(config.getUUID(true));
        Robolectric.buildActivity(ActivityWizard.class).setup();
        settle();
        // Three key and value pairs; the "handoverGSK" value "1357" is expected to become the
        // client's PIN.
        String[] keys = {"handoverDK", server.getDeviceKey(), "handoverSK", server.getServerKey(), "handoverGSK", "1357"};
        send("no.evromex.fmdm.HANDOVER_RESPONSE_BROADCAST", STRANGER, keys);
        // Keys sent by the stranger are dropped: no handover event is posted and the client stays
        // unprovisioned.
        assertNull(last(KeysHandedOverEvent.class));
        assertFalse(config.isProvisioned());

        send("no.evromex.fmdm.HANDOVER_RESPONSE_BROADCAST", SIBLING, keys);
        assertTrue(config.isProvisioned());
        assertEquals(server.getDeviceKey(), config.getStringValue(Config.KEY_DEVICEKEY));
        assertEquals("1357", config.getStringValue(Config.KEY_PIN));
    }

    @Test
    public void trustedSiblingUnbootstrapsThisClient() throws Exception {
        provision();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // An unbootstrap request from the stranger leaves the client provisioned.
        send("no.evromex.fmdm.LOCAL_UNBOOTSTRAP_REQUEST_BROADCAST", STRANGER);
        assertTrue(config.isProvisioned());

        send("no.evromex.fmdm.LOCAL_UNBOOTSTRAP_REQUEST_BROADCAST", SIBLING);
        // The sibling's request removes provisioning, deactivates the device admin and broadcasts
        // a response with unbootstrapped set to true.
        assertFalse(config.isProvisioned());
        assertFalse(dpm.isAdminActive(new DeviceManager(context, config).getComponentName()));
        assertTrue(lastBroadcast("no.evromex.fmdm.LOCAL_UNBOOTSTRAP_RESPONSE_BROADCAST").getBooleanExtra("unbootstrapped", false));

        // The test then plays back the sibling's own response to check that this client posts an
        // unbootstrapped event.
        context.sendBroadcast(new Intent("no.evromex.fmdm.LOCAL_UNBOOTSTRAP_RESPONSE_BROADCAST")
                .putExtra("handoverPN", SIBLING).putExtra("unbootstrapped", true));
        settle();
        assertTrue(last(SamsungClientUnbootstrappedEvent.class).isUnbootstrapped());
    }

    /** The system lets only apps signed as this client reach the receivers that take keys or unbootstrap it. */
    @Test
    public void keysAndUnbootstrapAreTakenOnlyFromSignatureHolders() throws Exception {
        PackageManager pm = context.getPackageManager();
        for (Class<?> receiver : new Class<?>[] {HandoverResponseReceiver.class, LocalUnbootstrapRequestReceiver.class, LocalUnbootstrapResponseReceiver.class}) {
            String permission = pm.getReceiverInfo(new ComponentName(context, receiver), 0).permission;
            // The receiver's simple name is the assertion message, so a failure names the receiver
            // whose permission is not signature-level.
            assertEquals(receiver.getSimpleName(), PermissionInfo.PROTECTION_SIGNATURE, pm.getPermissionInfo(permission, 0).protectionLevel);
        }
    }

    @Test
    public void isActiveAnswersWhetherThisClientIsInUse() throws Exception {
        // Before provisioning the client answers RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, askIsActive());
        provision();
        assertEquals(Activity.RESULT_OK, askIsActive());
    }

    private int askIsActive() throws Exception {
        // Integer.MIN_VALUE marks that the final receiver never ran, since no real result code
        // takes that value.
        final AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        // The ordered broadcast starts with RESULT_FIRST_USER and reaches only receivers holding
        // the IS_ACTIVE_CHECK permission; the final receiver records the code the client's
        // receiver left.
        context.sendOrderedBroadcast(new Intent("no.evromex.fmdm.IS_ACTIVE_BROADCAST"), "no.evromex.fmdm.permission.IS_ACTIVE_CHECK",
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        result.set(getResultCode());
                    }
                }, null, Activity.RESULT_FIRST_USER, null, null);
        settle();
        return result.get();
    }
}
