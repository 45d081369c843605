/*
 * Keeps one inexact repeating wake-up alarm that broadcasts to OnAlarmReceiver. Its period is the
 * normal or roaming interval stored in Config. resetSchedule cancels both the current
 * PendingIntent and one under an older request code, then starts a new alarm. getActiveInterval
 * stores defaults in Config the first time a key reads as -1.
 */
package no.talrimex.mobilkontroll.samsung.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.receiver.OnAlarmReceiver;

public class ScheduleHelper implements Constants {

	Config mConfig;
	ILog mLogger;

	public ScheduleHelper(Config config, ILog logger)
	{
		mConfig = config;
		mLogger = logger;
	}

	/**
	 * With the same receiver and request code, getBroadcast with FLAG_UPDATE_CURRENT returns the
	 * matching PendingIntent, which is what lets stopSchedule find the one startSchedule
	 * registered.
	 */
	private static final int REQUEST_CODE = 8112;

	private PendingIntent createPendingIntent()
	{
		Context context = FMDMApplication.getAppContext();
		Intent intent = new Intent(context, OnAlarmReceiver.class);
		return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

    /**
     * Get the pending intent with the legacy request code,
     * so that it can be cancelled together with the current one.
     */
    private PendingIntent createOldPendingIntent()
    {
        Context context = FMDMApplication.getAppContext();
        int requestCode = 1964841;
        Intent intent = new Intent(context, OnAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

	private void startSchedule(long interval)
	{
		AlarmManager am = (AlarmManager) FMDMApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires one interval from now on the elapsed-realtime clock, which keeps
		// counting during sleep and wakes the device. The interval is in milliseconds.
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, createPendingIntent());
	}

	public void stopSchedule()
	{
        PendingIntent pi = createPendingIntent();
		pi.cancel();
        PendingIntent oldPi = createOldPendingIntent();
        oldPi.cancel();
	}

	public void resetSchedule()
	{
		boolean isNetworkRoaming = NetworkHelper.isRoaming();
		resetSchedule(isNetworkRoaming);
	}
	
	public void resetSchedule(boolean isNetworkRoaming)
	{
		// Cancelling first also removes the intent under the older request code, which starting a
		// new alarm alone would leave alive.
		stopSchedule();
		startSchedule(getActiveInterval(isNetworkRoaming));
	}
	
	/**
	 * A stored -1 is taken as unset and replaced by 21600000 ms (6 hours) for normal use or
	 * 43200000 ms (12 hours) for roaming. Both are saved back, so later calls read them from
	 * Config.
	 */
	public long getActiveInterval(boolean isNetworkRoaming)
	{
		long interval = mConfig.getLongValue("key_interval");
		if (interval == -1L)
		{			
			interval = 21600000L;
			mConfig.setValue("key_interval", interval);
		}
		
		long roaminginterval = mConfig.getLongValue("key_roaminginterval");
		if (roaminginterval == -1L)
		{			
			roaminginterval = 43200000L;
			mConfig.setValue("key_roaminginterval", roaminginterval);
		}
		if (isNetworkRoaming)
		{
			if (mLogger != null)
				mLogger.log(this.getClass(), "getActiveInterval(): isNetworkRoaming = " + isNetworkRoaming + " using interval = " + roaminginterval);
			interval = roaminginterval;
		}else
		{
			if (mLogger != null)
				mLogger.log(this.getClass(), "getActiveInterval(): isNetworkRoaming = " + isNetworkRoaming + " using interval = " + interval);
		}
		return interval;
	}


}
