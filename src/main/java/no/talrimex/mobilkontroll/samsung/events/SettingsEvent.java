/*
 * Applies a settings task from the server: the constructor copies the normal and roaming intervals
 * out of the response, stores the session key, writes the intervals to config and resets the
 * schedule, then posts a report on the bus. All of this happens while the object is constructed,
 * so creating it is what triggers the side effects. performAction runs before the report is
 * posted, and the report always carries result code 0.
 */
package no.talrimex.mobilkontroll.samsung.events;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.evromex.fmdm.models.response.Interval;
import no.evromex.fmdm.models.response.SettingsResponse;
import no.talrimex.mobilkontroll.samsung.global.TimeSpan;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class SettingsEvent extends BaseEvent {

    public SettingsEvent(GetTaskResponse.InnerResponse innerResponse) {
        super();
        if (mLogger != null) {
            mLogger.log(getClass(), "SettingsEvent()");
        }
        mServerKey = innerResponse.getServerKey();
        mSessionKey = innerResponse.getSessionKey();
        SettingsResponse settings = innerResponse.getSettings();
        // When an interval is absent, its TimeSpan keeps the values a new TimeSpan holds and its
        // enabled flag stays false, and those values are still written to config.
        Interval mTempInterval = settings.getInterval();
        // Check if values are set.
        if (mTempInterval != null) {
            mInterval.days = mTempInterval.getDays();
            mInterval.hours = mTempInterval.getHours();
            mInterval.minutes = mTempInterval.getMinutes();
            mInterval.seconds = mTempInterval.getSeconds();
            mIsIntervalEnabled = mTempInterval.getEnabled();
        }
        mTempInterval = settings.getRoamingInterval();
        // check if values are set
        if (mTempInterval != null) {
            mRoamingInterval.days = mTempInterval.getDays();
            mRoamingInterval.hours = mTempInterval.getHours();
            mRoamingInterval.minutes = mTempInterval.getMinutes();
            mRoamingInterval.seconds = mTempInterval.getSeconds();
            mIsRoamingIntervalEnabled = mTempInterval.getEnabled();
        }
        // Store new session key.
        mConfig.setValue("key_sessionkey", mSessionKey);
        // Create response object
        mResponse = new ReportRequest(mTaskType, 0);

        // Perform actual task on the device.
        performAction();
        // Send return response.
        mBus.post(mResponse);
    }

    private TimeSpan mInterval = new TimeSpan();
    private TimeSpan mRoamingInterval = new TimeSpan();
    private boolean mIsIntervalEnabled;
    private boolean mIsRoamingIntervalEnabled;

    private ReportRequest mResponse;

    private String mServerKey;
    private String mSessionKey;

    private Tasks.TaskType mTaskType = Tasks.TaskType.Settings;

    private void performAction() {
        if (mLogger != null) {
            mLogger.log(getClass(), "performAction()");
        }
        // All four values are staged with setValueLinked and then saved together by commitValues,
        // and the schedule is reset only after that commit.
        mConfig.setValueLinked("key_interval_roaming_enabled",
                mIsRoamingIntervalEnabled);
        // Intervals are stored as milliseconds; for example, 1 hour 30 minutes is stored as
        // 5400000.
        mConfig.setValueLinked("key_roaminginterval",
                mRoamingInterval.getTimeSpanInMillis());
        mConfig.setValueLinked("key_interval_enabled", mIsIntervalEnabled);
        mConfig.setValueLinked("key_interval",
                mInterval.getTimeSpanInMillis());
        mConfig.commitValues();
        mScheduleHelper.resetSchedule();
    }

}
