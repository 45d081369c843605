/*
 * Builds WifiConfiguration objects for open, WPA-PSK and WEP networks; nothing here registers them
 * with the system. Each one gets a quoted SSID, starts disabled at priority 40, and has its key
 * management, protocol, authentication and cipher bits set for its security type.
 */
package no.talrimex.mobilkontroll.samsung.helpers;

import android.net.wifi.WifiConfiguration;

import no.talrimex.mobilkontroll.samsung.global.Constants;

public class WifiHelper implements Constants {

	public static WifiConfiguration createOpenWifiConfiguration(String SSID, boolean hiddenSSID)
	{
		WifiConfiguration wc = new WifiConfiguration();
		// Quotes mark the SSID as text rather than hex.
		wc.SSID = "\""+SSID+"\"";
		wc.hiddenSSID = hiddenSSID;

		wc.status = WifiConfiguration.Status.DISABLED;
		wc.priority = 40;

		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

		return wc;
	}

	public static WifiConfiguration createWpaWifiConfiguration(String SSID, boolean hiddenSSID, String preSharedKey, boolean isKeyHash)
	{
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\""+SSID+"\"";
		wc.hiddenSSID = hiddenSSID;

		wc.status = WifiConfiguration.Status.DISABLED;
		wc.priority = 40;

		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

		// A hashed key, such as a precomputed hex key, is stored as given. A passphrase is quoted,
		// so "secret" becomes "\"secret\"".
		if (isKeyHash)
			wc.preSharedKey = preSharedKey;
		else
			wc.preSharedKey = "\""+preSharedKey+"\"";

		return wc;
	}

	/**
	 * Each given key goes into the slot with the same index, and the configuration has four WEP
	 * key slots, so more than four keys throws and a null array throws. wepTxKeyIndex selects the
	 * transmit slot, from 0 to 3.
	 */
	public static WifiConfiguration createWepWifiConfiguration(String SSID, boolean hiddenSSID, String []wepKeys, boolean isKeyHash, int wepTxKeyIndex)
	{
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\""+SSID+"\"";
		wc.hiddenSSID = hiddenSSID;

		wc.status = WifiConfiguration.Status.DISABLED;
		wc.priority = 40;

		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		// Both OPEN and SHARED are allowed, so either WEP authentication mode can be used.
		wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

		for (int i = 0; i < wepKeys.length; i++)
		{
			// Hashed keys are stored as given and text keys are quoted, as for the WPA key.
			if (isKeyHash)
				wc.wepKeys[i] = wepKeys[i];
			else
				wc.wepKeys[i] = "\""+wepKeys[i]+"\"";
		}

		wc.wepTxKeyIndex = wepTxKeyIndex;

		return wc;
	}

}
