/*
 * Device-administration receiver that keeps the admin-enabled flag in Config and chooses which
 * screen the app opens next. Each broadcast first injects dependencies from the application graph,
 * and then the base class sends it to the matching callback. When admin is enabled and the
 * password is not strong enough, a set-password startup intent may be stored. When a provisioned
 * client disables admin, the disabled screen is shown or stored. A password change is posted on
 * the main-thread bus.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.Html;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.PasswordChangedEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;

public class DeviceAdmin extends DeviceAdminReceiver {

    /**
     * The injected fields are filled by DeviceAdmin$$InjectAdapter at the start of onReceive and
     * are null before that.
     */
    @Inject
    DeviceManager mDeviceManager;
    @Inject
    Config mConfig;
    @Inject
    ILog mLogger;
    @Inject
    MainThreadBus mBus;

    public DeviceAdmin() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        // Injection must come before super.onReceive, because the base class calls onEnabled,
        // onDisabled and the others from here, and they use mConfig, mDeviceManager and mBus
        // without null checks.
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        if(mLogger != null) mLogger.log(this.getClass(), "onEnabled()");
        mConfig.setValue("keyIsDeviceAdminEnabled", true);
        // There are three cases when the password is too weak. If the screen is off, the
        // set-password intent is stored. If the screen is on and locked, it is also stored. If the
        // screen is on and unlocked, key_startupIntent keeps its earlier value. A strong enough
        // password resets the key to the default.
        if(!mDeviceManager.isActivePasswordSufficient()) {
            if(mLogger != null) mLogger.log(this.getClass(), "onEnabled(): insufficient password");
            PowerManager powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
            if(powerManager.isScreenOn()) {
                KeyguardManager keyguardManager = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
                if(keyguardManager.inKeyguardRestrictedInputMode())
                    mConfig.setValue("key_startupIntent", "no.evromex.tmkklient.ACTION_DM_SET_PASSWORD");
            } else
                mConfig.setValue("key_startupIntent", "no.evromex.tmkklient.ACTION_DM_SET_PASSWORD");
        } else
            mConfig.setValue("key_startupIntent", Config.DEFAULT_STRING_VALUE);
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // Picks the product-specific warning shown when the user asks to remove admin rights.
        // String.format with no arguments only resolves escapes such as %% to %, and Html.fromHtml
        // renders any markup in the resource.
        String warningText = StringHelper.getCorrectProductString(R.string.warning_disableDeviceManager);
        return Html.fromHtml(String.format(warningText));
    }

    /**
     * When this receiver is disabled and the client is provisioned, the disabled screen is
     * shown right away, or stored as startup intent if the screen is off or locked
     */
    @Override
    public void onDisabled(Context context, Intent intent) {
        // The flag is cleared before the provisioning check, so it becomes false even for clients
        // that are not provisioned.
        mConfig.setValue("keyIsDeviceAdminEnabled", false);
        if(mConfig.isProvisioned()) {
            PowerManager powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
            if(powerManager.isScreenOn()) {
                KeyguardManager keyguardManager = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
                // On a locked screen the disabled action is only stored for later. On an unlocked
                // screen the activity is started at once.
                if(keyguardManager.inKeyguardRestrictedInputMode())
                    mConfig.setValue("key_startupIntent", "no.evromex.tmkklient.ACTION_DM_DISABLED");
                else {
                    Intent startIntent = new Intent(context, ActivityMainActionbar.class);
                    startIntent.setAction("no.evromex.tmkklient.ACTION_DM_DISABLED");
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK is needed because a receiver's Context is not an Activity.
                    // CLEAR_TOP and RESET_TASK_IF_NEEDED bring the main activity to the front of
                    // its task.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(startIntent);
                }
            } else
                mConfig.setValue("key_startupIntent", "no.evromex.tmkklient.ACTION_DM_DISABLED");
        }
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        if(mLogger != null) mLogger.log(this.getClass(), "onPasswordChanged()");
        // The event carries no data, so subscribers must read any password state themselves.
        mBus.post(new PasswordChangedEvent());
    }

    /**
     * Failed and successful unlock attempts are received but cause no action.
     */
    @Override
    public void onPasswordFailed(Context context, Intent intent) {
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
    }

}
