/*
 * Turns a parsed Wi-Fi element into an Android WifiConfiguration and a WifiEvent type. The Open,
 * WEP, WPA and Custom children are each parsed into a Parameters block. getWifiConfiguration
 * passes the SSID, hidden flag and key data of the first block it finds to a WifiHelper factory,
 * checking in the order Open, WEP, WPA. getWifiType checks in the order Open, WPA, WEP.
 */
package no.evromex.fmdm.models.response;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import no.talrimex.mobilkontroll.samsung.events.WifiEvent;
import no.talrimex.mobilkontroll.samsung.helpers.WifiHelper;

import org.simpleframework.xml.Element;

public class WifiResponse {
    @Element(name = "Open", required = false)
    Parameters mOpen;

    @Element(name = "WEP", required = false)
    Parameters mWEP;

    @Element(name = "WPA", required = false)
    Parameters mWPA;

    @Element(name = "Custom", required = false)
    Parameters mCustom;

    public WifiConfiguration getWifiConfiguration() {
        // Open is checked first, so when it is present its block wins over any other block.
        if(mOpen != null) {
            return WifiHelper.createOpenWifiConfiguration(mOpen.mSsid, mOpen.isHiddenSsid());
        } else if(mWEP != null) {
            return WifiHelper.createWepWifiConfiguration(mWEP.mSsid, mWEP.isHiddenSsid(), mWEP.getWepKeys(), mWEP.issKeyHashed(), mWEP.mWepTxKeyIndex);
        } else if(mWPA != null) {
            return WifiHelper.createWpaWifiConfiguration(mWPA.mSsid, mWPA.isHiddenSsid(), mWPA.mPresharedKey, mWPA.issKeyHashed());
        }

        // An empty WifiConfiguration is returned when none of Open, WEP or WPA was parsed,
        // including when only Custom is present. Custom parameters are never read here.
        return new WifiConfiguration();
    }

    public WifiEvent.WifiType getWifiType() {
        if(mOpen != null) {
            return WifiEvent.WifiType.Open;
        }

        if(mWPA != null) {
            return WifiEvent.WifiType.WPA;
        }

        if(mWEP != null) {
            return WifiEvent.WifiType.WEP;
        }

        // Custom is the fallback whenever none of the three other blocks was parsed, even if no
        // Custom element was present either.
        return WifiEvent.WifiType.Custom;
    }

    /**
     * One parameter type serves all four blocks, and each factory call reads only the fields for
     * its type. WPA uses mPresharedKey, while WEP uses the four keys and mWepTxKeyIndex. Each
     * boolean getter below treats only the value 1 as true.
     */
    public static class Parameters {
        @Element(name = "SSID", required = false)
        String mSsid;

        @Element(name = "HiddenSSID", required = false)
        Integer mHiddenSsid;

        /**
         * A missing HiddenSSID element is false; any value other than 1 is false.
         */
        public boolean isHiddenSsid() {
            return mHiddenSsid != null && mHiddenSsid == 1;
        }

        @Element(name = "IsKeyHashed", required = false)
        Integer mIsKeyHashed;

        /**
         * Same handling as isHiddenSsid; a missing IsKeyHashed element is false.
         */
        public boolean issKeyHashed() {
            return mIsKeyHashed != null && mIsKeyHashed == 1;
        }

        @Element(name = "WepTxKeyIndex", required = false)
        Integer mWepTxKeyIndex;

        @Element(name = "WepKey0", required = false)
        String mWepKey0;

        @Element(name = "WepKey1", required = false)
        String mWepKey1;

        @Element(name = "WepKey2", required = false)
        String mWepKey2;

        @Element(name = "WepKey3", required = false)
        String mWepKey3;

        /**
         * Collects the keys in slot order, skipping any that are null or empty. Example: if only
         * WepKey0 and WepKey2 are set, the result has two elements and WepKey2 sits at index 1. If
         * no keys are set, the result is an empty array.
         */
        public String[] getWepKeys() {
            List<String> keys = new ArrayList<String>();

            if(!TextUtils.isEmpty(mWepKey0)) {
                keys.add(mWepKey0);
            }

            if(!TextUtils.isEmpty(mWepKey1)) {
                keys.add(mWepKey1);
            }

            if(!TextUtils.isEmpty(mWepKey2)) {
                keys.add(mWepKey2);
            }

            if(!TextUtils.isEmpty(mWepKey3)) {
                keys.add(mWepKey3);
            }

            return keys.toArray(new String[keys.size()]);
        }

        @Element(name = "PresharedKey", required = false)
        String mPresharedKey;
    }
}
