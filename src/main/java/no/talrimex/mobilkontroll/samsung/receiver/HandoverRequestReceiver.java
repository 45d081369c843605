package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

/**
 * Answers a trusted sibling client that asks for this client's keys: when this client is
 * provisioned, the device and server keys, the security key and the policy and interval settings
 * are sent back to the requesting package only.
 */
public class HandoverRequestReceiver extends BaseBroadcastReceiver {
    public static final String ACTION_RESPONSE = "no.evromex.fmdm.HANDOVER_RESPONSE_BROADCAST";

    /**
     * The same list as the response side, so both ends accept the same packages.
     */
    public static final String PACKAGE_NAMES[] = HandoverResponseReceiver.PACKAGE_NAMES;

    /**
     * Signing certificates (Signature.toCharsString()) of the sibling clients. The siblings'
     * certificates are not in the tree, so no sibling is trusted until they are filled in.
     */
    public static String VALID_SIGNATURES[] = new String[0];

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        try {
            // The requester names itself here, and isTrusted checks the installed signatures of
            // that package name.
            String packageName = intent.getStringExtra("handoverPN");
            if (isTrusted(context, packageName) && mConfig.isProvisioned()) {
                Intent response = new Intent(ACTION_RESPONSE);
                // Delivery is limited to the named package.
                response.setPackage(packageName);
                // Tells the sibling which client answered.
                response.putExtra("handoverPN", context.getPackageName());
                response.putExtra("handoverDK", mConfig.getStringValue("key_devicekey"));
                response.putExtra("handoverSK", mConfig.getStringValue("key_serverkey"));
                response.putExtra("key_sk", mConfig.getStringValue("key_sk"));
                // Unset values are left out, so the sibling uses its own defaults for them.
                for (String key : new String[] {"key_password_quality", "key_password_length", "key_max_failed_pw", "key_max_lock_timeout"}) {
                    // -1 marks an unset integer setting.
                    if (mConfig.getIntegerValue(key) != -1)
                        response.putExtra(key, mConfig.getIntegerValue(key));
                }
                if (mConfig.getLongValue("key_roaminginterval") != -1)
                    response.putExtra("key_interval_roaming", mConfig.getLongValue("key_roaminginterval"));
                if (mConfig.getLongValue("key_interval") != -1)
                    response.putExtra("key_interval", mConfig.getLongValue("key_interval"));
                // Booleans have no sentinel, so hasKey decides whether they are sent.
                if (mConfig.hasKey("key_interval_roaming_enabled"))
                    response.putExtra("key_interval_roaming_enabled", mConfig.getBooleanValue("key_interval_roaming_enabled"));
                if (mConfig.hasKey("key_interval_enabled"))
                    response.putExtra("key_interval_enabled", mConfig.getBooleanValue("key_interval_enabled"));
                context.sendBroadcast(response);
                if (mLogger != null)
                    mLogger.log(this.getClass(), "Handover response sent to " + packageName);
            }
        } catch (Exception e) {
            if (mLogger != null)
                mLogger.log(getClass(), Log.getStackTraceString(e));
        }
    }

    /**
     * A sibling is trusted when it is another package from PACKAGE_NAMES signed with one of
     * VALID_SIGNATURES.
     */
    static boolean isTrusted(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // Null and this app's own package are rejected, so the client never answers itself.
        if (packageName == null || context.getPackageName().equals(packageName))
            return false;
        for (String name : PACKAGE_NAMES) {
            // The name match ignores case. A package that is not installed throws
            // NameNotFoundException, which onReceive logs.
            if (name.equalsIgnoreCase(packageName)) {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    for (String validSignature : VALID_SIGNATURES) {
                        // Any one of the package's signatures matching any entry is enough.
                        if (signature.toCharsString().equals(validSignature))
                            return true;
                    }
                }
            }
        }
        return false;
    }
}
