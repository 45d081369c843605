/*
 * Adds or updates a Wi-Fi network from a WiFi task and reports the result. The constructor runs
 * performAction synchronously and posts its code in a ReportRequest. performAction validates the
 * configuration and switches Wi-Fi on if needed. It then updates a saved network with the same
 * SSID or adds a new one, saves, and enables it. Finally it switches Wi-Fi off again if it had
 * been off.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class WifiEvent extends BaseEvent {

	public enum WifiType {
		Open, WEP, WPA, Custom
	}

	private WifiConfiguration mWifiConfiguration;
	private WifiType mWifiType;
	private String mServerKey;
	private String mSessionKey;
	private Tasks.TaskType mTaskType = Tasks.TaskType.WiFi;
	private ReportRequest mResponse;
	
	public WifiEvent(GetTaskResponse.InnerResponse response) {
		mServerKey = response.getServerKey();
		mSessionKey = response.getSessionKey();
		mWifiConfiguration = response.getWifi().getWifiConfiguration();
		mWifiType = response.getWifi().getWifiType();
		mConfig.setValue("key_sessionkey", mSessionKey);
		mResponse = new ReportRequest(mTaskType, performAction());
		mBus.post(mResponse);
	}

	/**
	 * Checks if it is a valid WifiConfiguration
	 * @return true if the given WifiConfiguration is good
	 */
	private boolean verifyWifiConfiguration() {
		// SSID must be non-empty for every type. WPA also needs a non-empty preSharedKey, and WEP
		// needs a wepKeys array of at most 4 entries and a wepTxKeyIndex of at most 3. For
		// example, WEP with index 3 passes and index 4 fails, while Open and Custom are checked on
		// SSID alone.
		boolean verificationOk = mWifiConfiguration.SSID != null
				&& mWifiConfiguration.SSID.length() != 0
				&& !(mWifiType == WifiType.WPA && (mWifiConfiguration.preSharedKey == null || mWifiConfiguration.preSharedKey.length() == 0))
				&& !(mWifiType == WifiType.WEP && (mWifiConfiguration.wepKeys == null || mWifiConfiguration.wepKeys.length > 4 || mWifiConfiguration.wepTxKeyIndex > 3));

		return verificationOk;
	}

	/**
	 * Adds a wifi network to be used by the device if the input is ok.
	 */
	public int performAction() {

		if (verifyWifiConfiguration()) {
			int networkId = -1;
			WifiManager wm = (WifiManager) FMDMApplication.getAppContext()
					.getSystemService(Context.WIFI_SERVICE);

			boolean reverse = false;
			if (!wm.isWifiEnabled()) {
				reverse = true;
				wm.setWifiEnabled(true);
				int retries = 0;
				// Polls every 300 ms up to 10 times, about 3 seconds in all; if Wi-Fi is still off
				// after that, the method goes on regardless.
				do {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					if (wm.isWifiEnabled())
						break;
					retries++;
					if (mLogger != null)
						mLogger.log(this.getClass(), " Trying to enable Wifi, retry number " + retries);
				} while (retries < 10);
			}

			//Check if network has been configured earlier...
			WifiConfiguration currentConfiguration = null;
			List<WifiConfiguration> configuredNetworks = wm.getConfiguredNetworks();
			if (configuredNetworks != null)
			for (WifiConfiguration wc : configuredNetworks) {
				if (wc.SSID.equals(mWifiConfiguration.SSID)) {
					currentConfiguration = wc;
					break;
				}
			}
			int resWifi;
			// Copying the existing networkId makes updateNetwork replace that entry rather than
			// adding a second one with the same SSID.
			if (currentConfiguration != null) {

				//update configuration if network is already present
				mWifiConfiguration.networkId = currentConfiguration.networkId;
				resWifi = wm.updateNetwork(mWifiConfiguration);
				networkId=resWifi;
			} else {
				resWifi = wm.addNetwork(mWifiConfiguration);
				networkId=resWifi;
			}

			if (resWifi == -1) {
				//adding WiFi failed
				if (reverse)
					wm.setWifiEnabled(false);
				return ErrorCodes.ERROR_WIFI_COULD_NOT_BE_ADDED;
			} else {
				// When both saving and enabling fail, the enable error overwrites the save error,
				// so only the later one is returned.
				int errorCode = 0;
				if (!wm.saveConfiguration())
					errorCode = ErrorCodes
							.setLastErrorCode(ErrorCodes.ERROR_WIFI_COULD_NOT_BE_SAVED);

				// networkId is re-read from the saved list by SSID; if no entry matches, it keeps
				// the id returned by add or update.
				configuredNetworks = wm.getConfiguredNetworks();
				if (configuredNetworks != null)
				for (WifiConfiguration wc : configuredNetworks) {
					if (wc.SSID.equals(mWifiConfiguration.SSID)) {
						networkId = wc.networkId;
						break;
					}
				}

				// The false argument enables this network without disabling the other configured
				// networks.
				if (!wm.enableNetwork(networkId, false))
					errorCode = ErrorCodes
							.setLastErrorCode(ErrorCodes.ERROR_WIFI_COULD_NOT_BE_ENABLED);

				if (reverse)
					wm.setWifiEnabled(false);
				return errorCode;
			}
		} else {
			return ErrorCodes.ERROR_WIFI_INVALID_PARAMETERS;
		}
	}
}
