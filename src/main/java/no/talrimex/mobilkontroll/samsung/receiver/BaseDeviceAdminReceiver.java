/*
 * Device admin receiver that pulls config, device manager, logger and event bus from the
 * application's Dagger graph when it is enabled and on each broadcast.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

public class BaseDeviceAdminReceiver extends DeviceAdminReceiver {

    @Inject
    Config        mConfig;
    @Inject
    DeviceManager mDeviceManager;
    @Inject
    ILog          mLogger;
    @Inject
    MainThreadBus mBus;

    /**
     * Injects through the static FMDMApplication.getAppContext() rather than through the context
     * argument.
     */
    @Override
    public void onEnabled(Context context, Intent intent) {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        // Injection comes first because the superclass hands the intent on to callbacks such as
        // onEnabled, which then find their fields filled.
        super.onReceive(context, intent);
    }

}
