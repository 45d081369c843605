/*
 * Records the result of a license activation. It reads the status and error-code extras, sets
 * key_license_active to true on "success", and posts a LicenseActivatedEvent with the outcome and
 * the error code.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;

import no.talrimex.mobilkontroll.samsung.events.LicenseActivatedEvent;

public class LicenseStatusReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if(mLogger != null)
            mLogger.log(this.getClass(), "onReceive()");
        // An intent without extras is ignored, and no event is posted.
        if(intent.getExtras() != null) {
            String status = intent.getExtras().getString("edm.intent.extra.license.status");
            // The error code is -1 when the broadcast does not carry one.
            int errorCode = intent.getIntExtra("edm.intent.extra.license.errorcode", -1);
            LicenseActivatedEvent licenseActivatedEvent = null;
            // Any status other than "success" counts as failure, and key_license_active keeps its
            // earlier value.
            if(status.equals("success")) {
                mConfig.setValue("key_license_active", true);
                if(mLogger != null)
                    mLogger.log(this.getClass(), "onReceive(): success");
                licenseActivatedEvent = new LicenseActivatedEvent(true);
            } else {
                if(mLogger != null)
                    mLogger.log(this.getClass(), "onReceive(): fail with errorCode: " + errorCode);
                licenseActivatedEvent = new LicenseActivatedEvent(false);
            }
            // The error code is attached in both cases. For example, a success may still carry its
            // code, or -1 if there is none.
            licenseActivatedEvent.setErrorCode(errorCode);
            mBus.post(licenseActivatedEvent);
        }
    }

}
