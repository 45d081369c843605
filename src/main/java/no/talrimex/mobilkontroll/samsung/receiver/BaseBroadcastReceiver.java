/*
 * Base broadcast receiver that takes its logger, event bus, config, device manager, schedule
 * helper and file cache from the application's Dagger graph each time a broadcast arrives.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper;

public class BaseBroadcastReceiver extends BroadcastReceiver {

    @Inject
    ILog           mLogger;
    @Inject
    MainThreadBus  mBus;
    @Inject
    Config         mConfig;
    @Inject
    DeviceManager  mDeviceManager;
    @Inject
    ScheduleHelper mScheduleHelper;
    @Inject
    FileCache      mFileCache;

    /**
     * The fields are null until this runs, so subclasses need super.onReceive to run before they
     * use them. The application context is cast to FMDMApplication, and the cast throws if it is
     * any other type.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ((FMDMApplication) context.getApplicationContext()).inject(this);
    }
}
