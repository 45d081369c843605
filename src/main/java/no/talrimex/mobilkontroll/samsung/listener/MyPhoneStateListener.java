/*
 * Telephony listener that, on each service-state change, reads from the new ServiceState whether
 * the device is roaming.
 */
package no.talrimex.mobilkontroll.samsung.listener;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

public class MyPhoneStateListener extends PhoneStateListener {

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        boolean roaming = serviceState.getRoaming();
    }
}
