/*
 * Robolectric tests that send the enable, disable and password-changed broadcasts straight to
 * DeviceAdmin, then let the work they start settle before asserting. The first test enables admin
 * with the screen off and an insufficient password, and checks the stored admin flag and the saved
 * startup action. It then provisions, turns the screen on, disables admin, and checks which screen
 * was started. The second test reaches the application's private bus through reflection and counts
 * the events a subscriber receives.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.PowerManager;

import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.PasswordChangedEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M8: device admin enabled, disabled and password changed. */
public class DeviceAdminTest extends ReceiverTestBase {

    /**
     * Otto subscriber that records each PasswordChangedEvent posted on the bus. Its list is public
     * so the test can count the events directly.
     */
    public static class Listener {
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(PasswordChangedEvent event) {
            events.add(event);
        }
    }

    private void admin(String action) throws Exception {
        // setClass makes the intent explicit, so DeviceAdmin gets it whatever the manifest filters
        // say. settle lets the work it triggers finish before the caller asserts.
        context.sendBroadcast(new Intent(action).setClass(context, DeviceAdmin.class));
        settle();
    }

    @Test
    public void enablingWithAWeakPasswordAsksForOneAndDisablingShowsTheDisabledScreen() throws Exception {
        ShadowDevicePolicyManager dpm = shadowOf((DevicePolicyManager) context.getSystemService(DevicePolicyManager.class));
        // With the active password reported as insufficient and the screen off, the expected
        // outcome is a stored password-setting startup action rather than a started screen.
        dpm.setActivePasswordSufficient(false);
        shadowOf((PowerManager) context.getSystemService(PowerManager.class)).setIsInteractive(false);
        admin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        assertTrue(config.getBooleanValue("keyIsDeviceAdminEnabled"));
        assertEquals("no.evromex.tmkklient.ACTION_DM_SET_PASSWORD", config.getStringValue("key_startupIntent"));

        // Provisioning and switching the screen on before disabling lets the disable path start
        // ActivityMainActionbar directly, which getNextStartedActivity then captures.
        provision();
        shadowOf((PowerManager) context.getSystemService(PowerManager.class)).setIsInteractive(true);
        admin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
        assertFalse(config.getBooleanValue("keyIsDeviceAdminEnabled"));
        Intent shown = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(ActivityMainActionbar.class.getName(), shown.getComponent().getClassName());
        assertEquals("no.evromex.tmkklient.ACTION_DM_DISABLED", shown.getAction());
    }

    @Test
    public void passwordChangeIsAnnouncedOnTheBus() throws Exception {
        // mBus is private in FMDMApplication, so reflection reads it from the application context
        // to register on the same bus the receiver posts to.
        Field field = FMDMApplication.class.getDeclaredField("mBus");
        field.setAccessible(true);
        Listener listener = new Listener();
        ((MainThreadBus) field.get(context)).register(listener);
        admin(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        // Exactly one event is expected: no post and a duplicate post both fail here.
        assertEquals(1, listener.events.size());
    }
}
