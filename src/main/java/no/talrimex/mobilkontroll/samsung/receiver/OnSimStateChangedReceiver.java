/*
 * When the SIM reports ready, asks for pending server tasks by posting a GetTaskRequest on the
 * bus. This happens only if the device is provisioned or its password is insufficient, and a SIM
 * change is due or old SIM identifiers are stored.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;

import no.evromex.fmdm.models.request.GetTaskRequest;
import no.talrimex.mobilkontroll.samsung.global.Config;

public class OnSimStateChangedReceiver extends BaseBroadcastReceiver {

	private static final String CLASS_TAG = "OnSimStateChangedReceiver: ";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// The new state comes from the "ss" extra and is compared to READY without regard to case.
		String simState = intent.getStringExtra("ss");

		if (mLogger != null)
			mLogger.log(getClass(), "New simstate: " + simState);

		if (simState.equalsIgnoreCase("READY")) {
			if (mConfig.isProvisioned() || !mDeviceManager.isActivePasswordSufficient()) {

				String oldIMSI = mConfig.getStringValue("key_imsi_old");
				String oldICCID = mConfig.getStringValue("key_iccid_old");
				if (mConfig.shouldSendSimChange() || oldIMSI != Config.DEFAULT_STRING_VALUE || oldICCID != Config.DEFAULT_STRING_VALUE) {
					mBus.post(new GetTaskRequest());
					return;
				}
			}
		}
	}
}
