/*
 * Receiver with an empty onReceive, so any broadcast it gets is ignored; unlike the others here it
 * extends BroadcastReceiver directly.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import no.talrimex.mobilkontroll.samsung.global.Constants;

public class OnTimeChangedReceiver extends BroadcastReceiver implements Constants {

	private final static String CLASS_TAG = OnTimeChangedReceiver.class.getSimpleName() + ": ";

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
