package no.talrimex.mobilkontroll.samsung.screens;

import android.widget.ListView;

import no.evromex.fmdm.customviews.TelenorButton;
import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.ActivityNewDevice;
import no.talrimex.mobilkontroll.samsung.R;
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
        addOtherDevice("");
        DmServerStub.row(server.sims, "PhoneNumber", "4790000001", "SIMName", "Data SIM");
        ActivityMainActionbar main = startMain();

        String shown = text(main.findViewById(R.id.lv_devices));
        assertTrue(shown, shown.contains("This device") && shown.contains("Samsung Galaxy Tab") && shown.contains("Data SIM"));
        int asked = server.requests("GetStatus").size();

        DmServerStub.row(server.sims, "PhoneNumber", "4790000002", "SIMName", "Car SIM");
        shadowOf(main).clickMenuItem(R.id.action_refresh_devices);
        settle();
        assertEquals(asked + 1, server.requests("GetStatus").size());
        row((ListView) main.findViewById(R.id.lv_devices), "Car SIM");
    }

    @Test
    public void addDeviceFetchesALongPinAndSendsItBySms() throws Exception {
        ActivityMainActionbar main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_add_device);
        settle();
        ActivityNewDevice newDevice = next(main, ActivityNewDevice.class);
        assertTrue(text(newDevice.findViewById(R.id.tv_longpin)).startsWith(server.longPin));

        TelenorButton send = (TelenorButton) newDevice.findViewById(R.id.b_sendSms);
        send.performClick();
        settle();
        DmServerStub.Req sent = server.requests("SendLongpin").get(0);
        assertEquals(server.longPin, sent.value("LongPIN"));
        assertEquals("SMS", sent.value("Receiver"));
        assertFalse(send.isEnabled());
    }

    @Test
    public void addDeviceBeyondTheDeviceLimitIsRefusedWithAMessage() throws Exception {
        server.maxAllowedDevices = 1;
        ActivityMainActionbar main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_add_device);
        settle();
        assertEquals(null, server.longPin);
        assertEquals(main.getString(R.string.error_requestlongpin_max_devicecount_reached),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
