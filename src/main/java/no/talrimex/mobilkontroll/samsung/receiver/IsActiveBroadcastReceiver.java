package no.talrimex.mobilkontroll.samsung.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Tells a sibling client (holding IS_ACTIVE_CHECK) whether this client is in use: the result
 * code of the ordered broadcast is RESULT_OK when it is provisioned and its device admin is
 * active, RESULT_CANCELED otherwise.
 */
public class IsActiveBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Both conditions must hold: an enrolled client whose admin was turned off still answers
        // RESULT_CANCELED.
        boolean active = mConfig.isProvisioned() && mDeviceManager.isAdminActive();
        if (mLogger != null)
            mLogger.log(this.getClass(), "onReceive(): active = " + active);
        // The sender reads this code once the ordered broadcast has run through.
        setResultCode(active ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }
}
