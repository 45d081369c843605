package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;

import no.evromex.fmdm.models.request.GetTaskRequest;
import no.talrimex.mobilkontroll.samsung.helpers.RootHelper;

/**
 * Checks the device root status and inserts it into Config, and resets the schedule of the ScheduleHelper
 * If the device is rooted, it will also send a GetTaskRequest
 */
public class OnBootReceiver extends BaseBroadcastReceiver {

    private static final String CLASS_TAG = "OnBootReceiver: ";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if(mLogger != null)
            mLogger.log(this.getClass(), "onReceive()");

        // Root status is checked again on every boot and overwrites the stored value.
        boolean isRooted = RootHelper.isDeviceRooted(RootHelper.RootCheckMethod.Generic);
        mConfig.setValue("key_isdevice_rooted", isRooted);

		/*
         * Reset our schedule
		 */
        mScheduleHelper.resetSchedule();

        // Posted only on rooted devices, after the schedule has been reset.
        if(isRooted)
            mBus.post(new GetTaskRequest());

    }

}
