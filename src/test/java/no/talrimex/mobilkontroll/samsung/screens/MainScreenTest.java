/*
 * Exercises the main screen against the server: the device and SIM list built from GetStatus, the
 * refresh menu item, and the add-device item with its long PIN, its SMS send and the device limit.
 * Each test starts the screen with startMain() and reads the list through the row and text
 * helpers, which match on shown text. The last test stops the server between the status answer and
 * the security code registration that follows it, so that the network error dialog appears.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import no.evromex.fmdm.customviews.TelenorButton;
import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.ActivityNewDevice;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends ScreenTestBase {

    @Test
    public void mainScreenListsDevicesAndSimsFromTheServerAndRefreshes() throws Exception {
        // The other device carries a security notification, and its row must show the flagged
        // label.
        addOtherDevice("<SecurityNotification><Title>Malware</Title><Severity>2</Severity><Type>2</Type></SecurityNotification>");
        DmServerStub.row(server.sims, "PhoneNumber", "4790000001", "SIMName", "Data SIM");
        ActivityMainActionbar main = startMain();

        ListView list = (ListView) main.findViewById(R.id.lv_devices);
        View flagged = row(list, "Samsung Galaxy Tab").findViewById(R.id.tv_flagged);
        // text(list) is used both as the assert message and as the text searched, so a failure
        // prints everything the list showed.
        String shown = text(list);
        assertTrue(shown, shown.contains("This device") && shown.contains("Data SIM"));
        assertTrue(flagged.isShown());
        // The expected text is the flagged label followed by "|", and it must match exactly.
        assertEquals(main.getString(R.string.lbl_flagged) + "|", text(flagged));
        // The count is taken before the refresh, so exactly one more GetStatus is required,
        // whatever startMain already sent.
        int asked = server.requests("GetStatus").size();

        // The second SIM exists on the server only from here on, so finding its row shows the list
        // was rebuilt from the new answer.
        DmServerStub.row(server.sims, "PhoneNumber", "4790000002", "SIMName", "Car SIM");
        shadowOf(main).clickMenuItem(R.id.action_refresh_devices);
        settle();
        assertEquals(asked + 1, server.requests("GetStatus").size());
        row((ListView) main.findViewById(R.id.lv_devices), "Car SIM");

        // 2 devices and 2 SIMs of at most 5 devices: the rebuilt menu still offers to add one; at 2 devices it does not.
        main.invalidateOptionsMenu();
        settle();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_add_device).isVisible());
        // A lower limit takes effect only after a refresh fetches it, and the menu is rebuilt once
        // more to read the item's new visibility.
        server.maxAllowedDevices = 2;
        shadowOf(main).clickMenuItem(R.id.action_refresh_devices);
        settle();
        main.invalidateOptionsMenu();
        settle();
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_add_device).isVisible());
    }

    @Test
    public void otherDeviceSentWithoutAnAppReputationListIsListed() throws Exception {
        addOtherDevice("");
        // The stored device row loses its AppReputations entry, so its answer has no such list at
        // all; the device must still be listed.
        server.devices.get(server.devices.size() - 1).remove("AppReputations");
        ActivityMainActionbar main = startMain();
        row((ListView) main.findViewById(R.id.lv_devices), "Samsung Galaxy Tab");
    }

    @Test
    public void addDeviceFetchesALongPinAndSendsItBySms() throws Exception {
        ActivityMainActionbar main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_add_device);
        settle();
        ActivityNewDevice newDevice = next(main, ActivityNewDevice.class);
        // startsWith is used rather than equals, so the view may show more text after the PIN.
        assertTrue(text(newDevice.findViewById(R.id.tv_longpin)).startsWith(server.longPin));

        TelenorButton send = (TelenorButton) newDevice.findViewById(R.id.b_sendSms);
        send.performClick();
        settle();
        DmServerStub.Req sent = server.requests("SendLongpin").get(0);
        assertEquals(server.longPin, sent.value("LongPIN"));
        assertEquals("SMS", sent.value("Receiver"));
        // After one send the button stays disabled.
        assertFalse(send.isEnabled());
    }

    @Test
    public void addDeviceBeyondTheDeviceLimitIsRefusedWithAMessage() throws Exception {
        // With a limit of 1 no long PIN is issued (longPin stays null), an error dialog explains
        // why, and no new screen is started.
        server.maxAllowedDevices = 1;
        ActivityMainActionbar main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_add_device);
        settle();
        assertEquals(null, server.longPin);
        assertEquals(main.getString(R.string.error_requestlongpin_max_devicecount_reached),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void securityCodeRegistrationThatFailsIsShown() throws Exception {
        ActivityMainActionbar main = startMain();
        // Without a security key the next status registers the code typed at enrolment; the server is gone by then.
        config.removeValue(Config.KEY_SK);
        config.setValue(Config.KEY_PIN, "2468");
        int asked = server.requests("GetStatus").size();
        shadowOf(main).clickMenuItem(R.id.action_refresh_devices);
        shadowOf(Looper.getMainLooper()).idle(); // what the click posted itself
        // The status answer waits on the main looper; the registration that follows it finds the server gone.
        for (int i = 0; i < 50 && (server.requests("GetStatus").size() == asked || shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Thread.sleep(100);
        }
        // The server is stopped before settle() handles the answer, so the registration that
        // follows finds nothing to reach; it is started again before the asserts.
        server.stop();
        settle();
        server.start();
        // No registration was recorded, and the unknown network error is what the dialog shows.
        assertTrue(server.requests("RegisterGlobalSecuritycode").isEmpty());
        assertEquals(main.getString(R.string.network_unknown_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
