/*
 * Static queries on the device's network state: roaming, airplane mode, and whether the active
 * network is a connected Wi-Fi link.
 */
package no.talrimex.mobilkontroll.samsung.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;

public class NetworkHelper {
	
	/**
	 * Helper to find out if the device is roaming
	 * @return true if in roaming
	 */
	public static boolean isRoaming(){
		TelephonyManager tm = (TelephonyManager) FMDMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);           
	    return tm.isNetworkRoaming();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isAirplaneModeOn(Context context) {
		if (Build.VERSION.SDK_INT < 17) { // Less than 4.2
			// Before API 17 the setting lived in Settings.System; the Global key constant has the
			// same string value, and a missing value counts as off.
			return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		} else { // 4.2 and up
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
	}

	public static boolean isConnectedToWifi(Context context){
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			int count = 0;
			final int MAX_COUNT = 50; // goes up to 5s
			final int SLEEP_INTERVAL = 100;

			// Waits up to 50 polls of 100 ms, about 5 s, for an active network to appear, blocking
			// the calling thread; interrupts are swallowed and polling continues.
			while((info == null) && (count++ < MAX_COUNT)){
				try {
					Thread.sleep(SLEEP_INTERVAL);
				} catch (InterruptedException e) {
				}
				info = connectivity.getActiveNetworkInfo();
			}

			// True only when the active network is Wi-Fi and in the CONNECTED state; a Wi-Fi link
			// that is still connecting, or any mobile network, gives false.
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}


}
