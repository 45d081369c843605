/*
 * Schedules two repeating AlarmManager broadcasts: a malware scan delivered to ScanAlarmReceiver
 * and a definitions update delivered to DefUpdateAlarmReceiver. Each kind is identified by one
 * PendingIntent built the same way on every call, so cancelling that intent removes whatever alarm
 * an earlier call set. Scan scheduling is tracked in default shared preferences through
 * SchedulingSet, which the parameterless setupScanSchedule checks before it schedules anything.
 * The hour-based variants start from the last recorded firing time and repeat every given number
 * of hours.
 */
package no.talrimex.mobilkontroll.samsung.webroot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class AlarmScheduler {
	private static final String TAG = "AlarmScheduler: ";
	private AlarmScheduler() {}

	
	
	// Today at the given time
	//  - Hours (0..23)
	//  - Minutes (0..59)
	private static Date getDefaultDate(int hours, int minutes){
		// Hours past 23 roll over into the next day because Calendar is lenient by default, which
		// getNextScanDateTime relies on.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		return cal.getTime();	
	}
	
	// Six hours after the start of the current hour
	public static Date getNextScanDateTime(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		
		// Example: at 20:15 the current hour is 20, so 26 is passed and the result is 02:00
		// tomorrow.
		int nextHourToSet = currentHour+6;
		
		return getDefaultDate(nextHourToSet, 0);
	}
	
	// Scan every 6 hours
	private static long nextAlarmIntervalMillis(){
		// Equals 21,600,000 ms.
		return 6 * 60 * 60 * 1000;
	}
	
	public static void updateSchedulingSet(Context context, boolean isSet){
		// commit() writes synchronously, so a following read sees the new flag.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SchedulingSet", isSet).commit();
	}

	private static PendingIntent getScanPendingIntent(Context context){
		Intent intent = new Intent(context, ScanAlarmReceiver.class);
		intent.setAction("no.talrimex.sikkermobil.SCHEDULED_SCAN_ALARM");
		// The same class, action and request code on every call make this match any earlier
		// PendingIntent, which is what lets cancel() remove an existing alarm.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 4567, intent, 0);
		Log.d("AlarmScheduler: ", "getScanPendingIntent: " + pintent);
		return pintent;
	}

	public static void setupScanSchedule(Context context){
		// Does nothing once SchedulingSet is true; cancelSceduledScan or
		// updateSchedulingSet(context, false) reopens it.
		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SchedulingSet", false)) {
			PendingIntent pintent = getScanPendingIntent(context);
			AlarmManager alarmmgr = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
			
			Date nextScan = getNextScanDateTime();
			// Remove previously pending alarms
			alarmmgr.cancel(pintent);
			
			alarmmgr.setRepeating( AlarmManager.RTC_WAKEUP, nextScan.getTime(), nextAlarmIntervalMillis(), pintent );
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("NextScanAlarm", nextScan.getTime()).commit();
			
			updateSchedulingSet(context, true);
		}
	}
	
	public static void cancelSceduledScan(Context context){
		PendingIntent pintent = getScanPendingIntent(context);
		AlarmManager alarmmgr = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		// Remove previously pending alarms
		alarmmgr.cancel(pintent);
		// Cancelling the PendingIntent itself as well means a later getScanPendingIntent creates a
		// fresh one.
		pintent.cancel();
		
		updateSchedulingSet(context, false);
	}

	// Setup scheduled scan intent
	public static void setupScanSchedule(Context context, int schedule) {
		PendingIntent pintent = getScanPendingIntent(context);
		AlarmManager alarmmgr = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		

		// Cancel previous alarm
		alarmmgr.cancel(pintent);
		
		// A schedule of zero or less leaves only the cancel in effect, yet SchedulingSet is still
		// set true below.
		if (schedule > 0) {
			// Without a stored LastScanAlarm the base is today at 03:00. Example: schedule 6 gives
			// a first trigger at 09:00 today and a repeat every 21,600,000 ms.
			Long lastScanAlarmFired = PreferenceManager.getDefaultSharedPreferences(context).getLong("LastScanAlarm", getDefaultDate(3, 0).getTime());
			
			switch (schedule) {
				case 1: // Every hour
					alarmmgr.setRepeating(alarmmgr.RTC_WAKEUP,(lastScanAlarmFired + 60 * 60 * 1000), 60 * 60 * 1000, pintent);
					break;
				
				case 24:
					alarmmgr.setRepeating(alarmmgr.RTC_WAKEUP,(lastScanAlarmFired + 24 * 60 * 60 * 1000), 24 * 60 * 60 * 1000, pintent);
					
					break;
				default: // All other times
					alarmmgr.setRepeating(AlarmManager.RTC_WAKEUP, (lastScanAlarmFired + schedule * 60 * 60 * 1000), schedule * 60 * 60 * 1000, pintent);
					
					break;
			}
		}

		
		updateSchedulingSet(context, true);
	}


	
	
	private static PendingIntent getDefinitionsPendingIntent(Context context){
		Intent intent = new Intent(context, DefUpdateAlarmReceiver.class);
		intent.setAction("no.talrimex.sikkermobil.DEF_UPDATE_ALARM");
		// Its own class, action and request code keep this alarm apart from the scan alarm, so
		// cancelling one never removes the other.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 5678, intent, 0);
		Log.d("AlarmScheduler: ", "getDefinitionsPendingIntent: " + pintent);
		return pintent;
	}
	
	public static void cancelSceduledDefUpdate(Context context){
		PendingIntent pintent = getDefinitionsPendingIntent(context);
		AlarmManager alarmmgr = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		alarmmgr.cancel(pintent);
	}
	
	public static void setupDefUpdateSchedule(Context context, int newValue) {
		PendingIntent pintent = getDefinitionsPendingIntent(context);
		AlarmManager alarmmgr = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		
		// Remove previously pending alarms
		alarmmgr.cancel(pintent);
		
		if (newValue > 0) {
			// Defaults to today at 02:55. Example: newValue 24 first fires at 02:55 tomorrow, then
			// daily.
			Long lastUpdateAlarmFired = PreferenceManager.getDefaultSharedPreferences(context).getLong("LastDefUpdateAlarmFired", getDefaultDate(2, 55).getTime());
			switch (newValue) {

			case 1: // Every hour
				alarmmgr.setRepeating(AlarmManager.RTC_WAKEUP,
						lastUpdateAlarmFired + 60 * 60 * 1000, 60 * 60 * 1000, pintent);
				break;

			case 24:
				alarmmgr.setRepeating(AlarmManager.RTC_WAKEUP,
						lastUpdateAlarmFired + 24 * 60 * 60 * 1000,
						24 * 60 * 60 * 1000, pintent);
				break;
			default: // All other times
				alarmmgr.setRepeating(AlarmManager.RTC_WAKEUP,
						lastUpdateAlarmFired + newValue * 60 * 60 * 1000,
						newValue * 60 * 60 * 1000, pintent);
				break;
			}
		}
	}
}
