/*
 * Runs a time task when constructed. performAction builds a Calendar from the server's fields and
 * sets the system clock through AlarmManager, and its code is posted in a ReportRequest.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.SimpleTimeZone;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.evromex.fmdm.models.response.TimeResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

/**
 * Sets the device clock to the server's date and time and reports 0, or 104000 when a part is
 * missing or the platform refuses (setting the clock needs the SET_TIME permission).
 */
public class TimeEvent extends BaseEvent {
	private Tasks.TaskType mTaskType = Tasks.TaskType.Time;
	private String mServerKey;
	private String mSessionKey;
	private TimeResponse mTime;

	private ReportRequest mResponse;

	public TimeEvent(GetTaskResponse.InnerResponse innerResponse) {
		mServerKey = innerResponse.getServerKey();
		mSessionKey = innerResponse.getSessionKey();
		mTime = innerResponse.getTime();
		mConfig.setValue("key_sessionkey", mSessionKey);

		mResponse = new ReportRequest(mTaskType, performAction());
		mBus.post(mResponse);
	}

	/**
	 * TimeZone is the offset from UTC in minutes, the same unit the status report sends; without
	 * it the values are taken as local time.
	 */
	public int performAction() {
		try {
			// Example: TimeZone 60 gives a fixed zone with raw offset 60 * 60000 = 3600000 ms, so
			// 12:00 in the fields becomes 11:00 UTC. SimpleTimeZone has no daylight rules here, so
			// the offset applies exactly as given.
			Calendar cal = mTime.getTimezone() == null ? Calendar.getInstance()
					: Calendar.getInstance(new SimpleTimeZone(mTime.getTimezone() * 60000, "UTC"));
			cal.set(mTime.getYear(), mTime.getMonth(), mTime.getDays(), mTime.getHours(),
					mTime.getMinutes(), mTime.getSeconds());
			// Calendar.set with six fields keeps the milliseconds from the current time, so they
			// are zeroed to land on the exact second.
			cal.set(Calendar.MILLISECOND, 0);
			AlarmManager am = (AlarmManager) FMDMApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
			am.setTime(cal.getTimeInMillis());
		} catch (Exception e) {
			if (mLogger != null)
				mLogger.log(getClass(), Log.getStackTraceString(e));
			return ErrorCodes.ERROR_TIME_UNKNOWN;
		}
		return 0;
	}
}
