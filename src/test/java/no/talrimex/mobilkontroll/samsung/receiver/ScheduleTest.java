/*
 * Tests for poll scheduling by the boot, alarm, phone-state and Wi-Fi receivers, checked through
 * the shadow alarm manager and the stub server's requests. Boot must schedule an elapsed-realtime
 * wakeup alarm repeating every 6 hours; firing it must poll once and move key_nextconnection at
 * least 6 hours ahead. A Settings task sets a 3 h interval and a 2 h roaming interval, and a
 * roaming phone state must switch the alarm to 2 h. A Wi-Fi connection when the last sync is 7
 * hours old must trigger one poll.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.ServiceState;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M3: scheduled polling, boot, roaming and Wi-Fi. */
public class ScheduleTest extends ReceiverTestBase {
    /**
     * One hour in milliseconds, the unit AlarmManager intervals use.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void bootSchedulesThePollAndTheAlarmPolls() throws Exception {
        provision();
        config.setValue("key_interval_enabled", true);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, OnBootReceiver.class));
        settle();
        // Only the key's presence is checked, because whether the host looks rooted decides its
        // value.
        assertTrue(config.hasKey("key_isdevice_rooted"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(6 * HOUR, alarm.getIntervalMs());
        server.requests.clear(); // a rooted device (the host may look like one) also polls at boot

        long before = System.currentTimeMillis();
        // before is read first, so it gives a lower bound: the next connection must be at least 6
        // h after the alarm fired.
        alarms().fireAlarm(alarm);
        settle();
        assertTrue(config.getLongValue("key_nextconnection") >= before + 6 * HOUR);
        assertEquals(Arrays.asList("GetTask"), actions());
    }

    @Test
    public void roamingSwitchesToTheRoamingIntervalTheServerSet() throws Exception {
        provision();
        server.queueTask(settingsTask(3, 2));
        server.pushTask("SC");
        settle();
        assertEquals(3 * HOUR, alarms().getNextScheduledAlarm().getIntervalMs());

        // The broadcast goes out before the roaming state is set, and the receiver runs at settle.
        // The asserts show the roaming state set in between is the one it acts on.
        context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").setClass(context, OnPhoneStateReceiver.class));
        ServiceState roaming = new ServiceState();
        roaming.setState(ServiceState.STATE_IN_SERVICE);
        roaming.setRoaming(true);
        phone.setIsNetworkRoaming(true);
        phone.setServiceState(roaming);
        settle();
        assertTrue(config.getBooleanValue("key_isroaming"));
        assertEquals(2 * HOUR, config.getLongValue("key_roaminginterval"));
        // Both the stored interval and the alarm must use the task's 2 h RoamingInterval, not its
        // 3 h normal interval.
        assertEquals(2 * HOUR, alarms().getNextScheduledAlarm().getIntervalMs());

        server.requests.clear();
        poll();
        assertEquals(Arrays.asList("GetTask"), actions());
    }

    @Test
    public void wifiConnectingAfterAMissedPollPolls() throws Exception {
        provision();
        // A last sync 7 h ago is beyond the 6 h interval seen at boot, so connecting to Wi-Fi
        // counts as coming after a missed poll.
        config.setValue("key_lastsync", System.currentTimeMillis() - 7 * HOUR);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).setClass(context, WifiReceiver.class)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        settle();
        assertEquals(Arrays.asList("GetTask"), actions());
    }
}
