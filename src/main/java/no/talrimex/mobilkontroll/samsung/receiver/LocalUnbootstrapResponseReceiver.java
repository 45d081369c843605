/*
 * Receives the result of an unbootstrap request from a verified related package. The sender must
 * not be this app, must match a name in HandoverResponseReceiver.PACKAGE_NAMES ignoring case, and
 * must carry a signature equal to one in HandoverRequestReceiver.VALID_SIGNATURES. The result is
 * then posted as a SamsungClientUnbootstrappedEvent.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

import no.talrimex.mobilkontroll.samsung.events.SamsungClientUnbootstrappedEvent;

/**
 * Receives the unbootstrap result from a trusted package and posts it on the bus
 */
public class LocalUnbootstrapResponseReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        try {
            Bundle extras = intent.getExtras();
            String packageName = extras.getString("handoverPN");
            if(!context.getPackageName().equals(packageName)) { //Make sure we don't send a response back to ourself
                // Package names come from HandoverResponseReceiver, while valid signatures come
                // from HandoverRequestReceiver.
                for(String name : HandoverResponseReceiver.PACKAGE_NAMES) {
                    if(packageName.equalsIgnoreCase(name)) {
                        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                        for(Signature signature : info.signatures) {
                            for(String validSignature : HandoverRequestReceiver.VALID_SIGNATURES) {
                                if(signature.toCharsString().equals(validSignature)) { //Match
                                    // A missing "unbootstrapped" extra is read as false, so it is
                                    // posted as a failed unbootstrap.
                                    boolean unbootstrapped = intent.getBooleanExtra("unbootstrapped", false);
                                    if(mLogger != null) mLogger.log(this.getClass(), "Unbootstrap response received: " + unbootstrapped);
                                    mBus.post(new SamsungClientUnbootstrappedEvent(unbootstrapped));
                                    return;
                                }

                            }
                        }

                    }
                }
            }
        } catch(Exception e) {
            // Missing extras or a sender that is not installed end here. The exception is logged,
            // and no event is posted.
            if(mLogger != null)
                mLogger.log(getClass(), Log.getStackTraceString(e));
        }
    }

}
