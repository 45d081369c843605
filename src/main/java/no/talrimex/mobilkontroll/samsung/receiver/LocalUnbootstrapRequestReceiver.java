/*
 * Resets this client when a verified related package asks for it. The sender named in "handoverPN"
 * must not be this app, must match HandoverRequestReceiver.PACKAGE_NAMES ignoring case, and must
 * carry a signature equal to one in VALID_SIGNATURES, compared without trimming. On a match the
 * receiver clears Config and both file caches, deactivates the device manager, and broadcasts the
 * result together with its own package name.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

/**
 * Clears the client and deactivates the device manager when a trusted package asks for it,
 * then broadcasts the result back
 */
public class LocalUnbootstrapRequestReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        try {
            Bundle extras = intent.getExtras();
            String packageName = extras.getString("handoverPN");
            if(!context.getPackageName().equals(packageName)) { //Make sure we don't send a response back to ourself
                for(String name : HandoverRequestReceiver.PACKAGE_NAMES) {
                    if(packageName.equalsIgnoreCase(name)) {
                        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                        for(Signature signature : info.signatures) {
                            for(String validSignature : HandoverRequestReceiver.VALID_SIGNATURES) {
                                if(signature.toCharsString().equals(validSignature)) { //Match
                                    // Stored configuration and caches are cleared before
                                    // deactivation is attempted, so they are gone even if
                                    // deactivate reports failure.
                                    mConfig.clearValues();
                                    mFileCache.clearDeviceStatusCache();
                                    mFileCache.clearEnterpriseAppStoreCache();
                                    Intent sendIntent = new Intent("no.evromex.fmdm.LOCAL_UNBOOTSTRAP_RESPONSE_BROADCAST");
                                    // The response carries the boolean returned by deactivate.
                                    sendIntent.putExtra("unbootstrapped", mDeviceManager.deactivate());
                                    // The app's own package name lets the receiving side run the
                                    // same sender and signature check on the response.
                                    sendIntent.putExtra("handoverPN", context.getPackageName());
                                    context.sendBroadcast(sendIntent);
                                    if(mLogger != null) mLogger.log(this.getClass(), "Client is unbootstrapped");
                                    // Returning here means only one response is broadcast per
                                    // request. Exceptions such as a sender that is not installed
                                    // are caught below and logged.
                                    return;
                                }
                            }
                        }

                    }
                }
            }
        } catch(Exception e) {
            if(mLogger != null)
                mLogger.log(getClass(), Log.getStackTraceString(e));
        }
    }

}
