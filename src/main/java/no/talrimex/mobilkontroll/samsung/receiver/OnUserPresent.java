/*
 * Receiver that only runs the base receiver's onReceive handling and adds nothing of its own to
 * the broadcasts it receives.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;

import no.talrimex.mobilkontroll.samsung.global.Constants;

public class OnUserPresent  extends BaseBroadcastReceiver  implements Constants {

	private static final String CLASS_TAG = "OnUserPresent: ";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
