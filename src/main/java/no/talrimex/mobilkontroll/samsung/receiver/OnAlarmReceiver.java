package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;

import no.talrimex.mobilkontroll.samsung.eventbus.EventQueue;
import no.talrimex.mobilkontroll.samsung.helpers.NetworkHelper;

/**
 * Runs on a scheduled alarm. Unless airplane mode is on, it stores the next connection time
 * and handles the next queued event when syncing is enabled.
 */
public class OnAlarmReceiver extends BaseBroadcastReceiver {

    private static final String CLASS_TAG = "OnAlarmReceiver: ";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if(mLogger != null)
            mLogger.log(this.getClass(), "onReceive()");
        if(NetworkHelper.isAirplaneModeOn(context)) {
            if(mLogger != null) mLogger.log(this.getClass(), "onReceive(): AirplaneMode is on");
        } else {
            // lastSync keeps -1 only when no sync is scheduled, and is stored only when one is.
            boolean scheduleSync = false;
            long lastSync = -1;
            // While roaming, sync runs if roaming sync is enabled or Wi-Fi is connected; the
            // normal interval flag is not consulted.
            if(NetworkHelper.isRoaming()) {
				/*
				 * If we are roaming, we default schedule next sync according to roaming interval
				 * If roaming interval is not enabled, we double check if we are connected to a wifi
				 * If we are connected to a wifi, we let the sync through and schedule it
				 */
                if(mConfig.getBooleanValue("key_interval_roaming_enabled") || NetworkHelper.isConnectedToWifi(context)) {
                    scheduleSync = true;
                    // Holds the next connection time, not the last: now T plus interval 3600000
                    // gives T + 3600000.
                    lastSync = System.currentTimeMillis() + mConfig.getLongValue("key_roaminginterval");
                }
            }
			/*
			 * Else we are scheduling normal sync if this is enabled in config
			 */
            else if(mConfig.getBooleanValue("key_interval_enabled")) {
                scheduleSync = true;
                lastSync = System.currentTimeMillis() + mConfig.getLongValue("key_interval");
            }
            if(scheduleSync) {
                mConfig.setValue("key_nextconnection", lastSync);
                // The queue advances only when a sync was scheduled; airplane mode or disabled
                // sync leaves it untouched.
                EventQueue.getInstance().handleNext();
            }
        }
    }

}
