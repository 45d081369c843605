/*
 * Tracks whether the device is roaming and resets the schedule when that changes. Each broadcast
 * registers a fresh service-state listener with the telephony service. On each in-service update,
 * the listener compares the roaming flag with the value stored under key_isroaming. Only on a
 * change does it store the new value and call resetSchedule with it.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;

public class OnPhoneStateReceiver extends BaseBroadcastReceiver {

	private static final String CLASS_TAG = "OnPhoneStateReceiver: ";

	/**
	 * Static, so the next broadcast can unregister the listener left by the previous one.
	 */
	private static CustomPhoneStateListener sListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (mLogger != null)
			mLogger.log(getClass(), "onReceive()");

		TelephonyManager telephony = (TelephonyManager) FMDMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Unregistering first keeps only one listener active; without it, each broadcast would add
		// another.
		if (sListener != null)
			telephony.listen(sListener, android.telephony.PhoneStateListener.LISTEN_NONE);
		sListener = new CustomPhoneStateListener();
		telephony.listen(sListener, android.telephony.PhoneStateListener.LISTEN_SERVICE_STATE);
	}

	/**
	 * Installed from onReceive; every broadcast replaces the previously registered listener instance.
	 */
	public class CustomPhoneStateListener extends PhoneStateListener {
		@Override
		public void onServiceStateChanged(android.telephony.ServiceState serviceState) {
			super.onServiceStateChanged(serviceState);

			if (mLogger != null) {
				mLogger.log(getClass(), "onServiceStateChanged(): " + serviceState);
			}

			// Updates in any other service state are ignored, so the stored roaming flag keeps its
			// last value.
			if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
				boolean roaming = serviceState.getRoaming();
				boolean lastRoamingStatus = mConfig.getBooleanValue("key_isroaming");
				if (roaming != lastRoamingStatus) {
					mConfig.setValue("key_isroaming", roaming);
					mScheduleHelper.resetSchedule(roaming);
				}
			}
		}
	}
}
