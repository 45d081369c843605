/*
 * Sorts incoming push or SMS texts by their leading application id and turns init parameters into
 * a PushInitEvent. A valid init event resets the bootstrap flag and records a successful enroll
 * start in the shared config, then is posted on the bus, so subscribers see the committed values.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;

import no.talrimex.mobilkontroll.samsung.events.PushEventBase;
import no.talrimex.mobilkontroll.samsung.events.PushInitEvent;
import no.talrimex.mobilkontroll.samsung.global.Constants;

public class PushBroadcastReceiver extends BaseBroadcastReceiver {

	protected static final String RESPONSE_BOOTSTRAP_INIT = "init";
	protected static final String APPLICATION_ID_MAIN = "tmk-mc";
	protected static final String APPLICATION_ID_STUB = "tmk-sc";
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
		
	/**
	 * Returns the matching id for a text such as "tmk-sc..." or "tmk-mc...", and null for any
	 * other text.
	 */
	protected String getSmsApplicationId(String sms){
		if (sms.startsWith(APPLICATION_ID_STUB)) {
			return APPLICATION_ID_STUB;
		} else if (sms.startsWith(APPLICATION_ID_MAIN)){
			return APPLICATION_ID_MAIN;
		} else{
			return null;
		}
	}

	protected void handleInitMessage(String[] params, PushEventBase.PushOrigin type) {
		if (mLogger != null){
			mLogger.log(getClass(), "handleInitMessage(): start");
		}
		
		PushInitEvent pmCmInit = new PushInitEvent(PushEventBase.PushType.MAIN, type, params);
		
		if (pmCmInit.validate()) {			
			mConfig.setValueLinked("key_bootstrapstarted", false);
			mConfig.setValueLinked("key_enrollstatus", Constants.EnrollStatus.StartedSuccess.name());
			mConfig.commitValues();
			
			mBus.post(pmCmInit);
		}		
	}
}
