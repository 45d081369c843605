/*
 * Accepts keys and settings handed over by a related package. It reads the sender's name from
 * "handoverPN" and ignores its own package. It continues only if the name matches an entry in
 * PACKAGE_NAMES, ignoring case, and one of that package's installed signatures, trimmed, equals an
 * entry in HandoverRequestReceiver.VALID_SIGNATURES. On the first match it reads the DK, SK and
 * security keys, the password policy and the sync intervals, and posts a KeysHandedOverEvent when
 * DK and SK are both present. Any exception on the way is logged and the intent is dropped.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.KeysHandedOverEvent;

/**
 *
 * This class checks the handing over package and receives the DK/SK keys and settings it hands over
 *
 */
public class HandoverResponseReceiver extends BaseBroadcastReceiver {
    /**
     * This list is public because LocalUnbootstrapResponseReceiver uses it for its own sender
     * check.
     */
    public static final String PACKAGE_NAMES[] = new String[] {"no.talrimex.mobilkontroll.samsung", "dk.telenor.mobilkontrol.samsung", "no.evromex.mozo.samsung"};

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
		/*
		 * First check package name and verify signature
		 * If match, retrieve the keys and post them on the bus
		 */
        try {
            Bundle extras = intent.getExtras();
            String handoverPackageName = extras.getString("handoverPN");
            // An intent naming this app's own package is ignored.
            if(!context.getPackageName().equals(handoverPackageName)) {
                for(String packageName : PACKAGE_NAMES) {
                    if(handoverPackageName.equalsIgnoreCase(packageName)) {
                        // If the named package is not installed, this throws, and the catch below
                        // logs it.
                        PackageInfo info = context.getPackageManager().getPackageInfo(handoverPackageName, PackageManager.GET_SIGNATURES);
                        for(Signature signature : info.signatures) {
                            for(String validSignature : HandoverRequestReceiver.VALID_SIGNATURES) {
								/*
								 * If signature check is ok, retrieve the DK/SK/Security keys and settings
								 */
                                if(signature.toCharsString().trim().equals(validSignature)) { //match
                                    String dk = intent.getStringExtra("handoverDK");
                                    String sk = intent.getStringExtra("handoverSK");
                                    String gsk = intent.getStringExtra("handoverGSK");
                                    String securityKey = intent.getStringExtra("key_sk");
                                    // When an extra is missing, the four password and lock values
                                    // fall back to the app's own resource defaults.
                                    Integer passwordQuality = intent.getIntExtra("key_password_quality", context.getResources().getInteger(R.integer.dm_minimum_password_quality));
                                    Integer passwordMinimumLength = intent.getIntExtra("key_password_length", context.getResources().getInteger(R.integer.dm_minimum_password_length));
                                    Integer maximumFailedAttempts = intent.getIntExtra("key_max_failed_pw", context.getResources().getInteger(R.integer.dm_maximum_password_retries));
                                    Integer maximumLockTimeOutMinutes = intent.getIntExtra("key_max_lock_timeout", context.getResources().getInteger(R.integer.dm_maximum_lock_timeout));
                                    // The default roaming interval of 43200000 ms is 12 hours, and
                                    // it is off unless the sender enables it.
                                    long intervalValue = intent.getLongExtra("key_interval_roaming", 43200000L);
                                    boolean intervalEnabled = intent.getBooleanExtra("key_interval_roaming_enabled", false);
                                    // The default sync interval of 21600000 ms is 6 hours, and it
                                    // is on by default.
                                    long syncValue = intent.getLongExtra("key_interval", 21600000L);
                                    boolean syncEnabled = intent.getBooleanExtra("key_interval_enabled", true);

                                    if(mLogger != null)
                                        mLogger.log(this.getClass(), "Handover response received");
                                    // If DK or SK is empty, nothing is posted, but the method
                                    // still returns, because the sender has already been verified.
                                    if(!TextUtils.isEmpty(dk) && !TextUtils.isEmpty(sk)) {
                                        KeysHandedOverEvent keysHandedOverEvent = new KeysHandedOverEvent(dk, sk, securityKey, passwordQuality, passwordMinimumLength, maximumFailedAttempts, maximumLockTimeOutMinutes, intervalValue, intervalEnabled, syncValue, syncEnabled);
                                        // The global security code is optional and is set only
                                        // when the sender provides one.
                                        if(!TextUtils.isEmpty(gsk))
                                            keysHandedOverEvent.setGlobalSecurityCode(gsk);
                                        mBus.post(keysHandedOverEvent);
                                    }
                                    // Returning after the first matching signature means at most
                                    // one event is posted, even if several signatures match.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            // Covers missing extras, a null package name and packages that are not installed. In
            // each case no event is posted.
            if(mLogger != null)
                mLogger.log(getClass(), Log.getStackTraceString(e));
        }
    }

}
