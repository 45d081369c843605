// Stand-in for the android.app.enterprise SDK's licence manager (ELM): not the real SDK.
// It never activates a licence: every key is refused with the status broadcast the SDK sends.
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {
    private static final int ERROR_INVALID_LICENSE = 201;

    private final Context mContext;

    private EnterpriseLicenseManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey) {
        mContext.sendBroadcast(new Intent("edm.intent.action.license.status")
                .setPackage(mContext.getPackageName())
                .putExtra("edm.intent.extra.license.status", "fail")
                .putExtra("edm.intent.extra.license.errorcode", ERROR_INVALID_LICENSE));
    }
}
