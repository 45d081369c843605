/*
 * Unregisters the device from management for an Unbootstrap task. The constructor saves the
 * session key, posts a ReportRequest carrying this event, then starts a timer that calls
 * performAction after 5 seconds unless performAction has already cancelled it. performAction
 * clears stored config and caches and deactivates the device manager. On failure it reports
 * ERROR_UNBOOTSTRAP; on success it stops both schedules and posts a toast and a
 * DeviceUnbootstrappedEvent instead of a report.
 */
package no.talrimex.mobilkontroll.samsung.events;

import java.util.Timer;
import java.util.TimerTask;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.task.Tasks;
import no.talrimex.mobilkontroll.samsung.webroot.WebRootHelper;

public class UnbootstrapEvent extends BaseEvent {
	private Tasks.TaskType mTaskType = Tasks.TaskType.Unbootstrap;
	private String mServerKey;
	private String mSessionKey;
	private ReportRequest mResponse;
	private PerformTask mPerformTask;
	private Timer mTimer;
	
	public UnbootstrapEvent(GetTaskResponse.InnerResponse response) {
		this(response.getSessionKey(), response.getServerKey());
	}

	public UnbootstrapEvent(String sessionKey, String serverKey) {
		mServerKey = serverKey;
		mSessionKey = sessionKey;
		mConfig.setValue("key_sessionkey",mSessionKey);
		validateEvent();
		mPerformTask = new PerformTask();
		mTimer = new Timer();
		mTimer.schedule(mPerformTask, 5*1000);

	}
	
	public UnbootstrapEvent(String sessionKey) {
		this(sessionKey, null);

	}

	public void validateEvent() {
		ReportRequest request = new ReportRequest(mTaskType);
		request.setUnbootstrapEvent(this);
		mBus.post(request);
	}
	

	/**
	 * The null checks matter when this runs while the constructor is still posting, before the
	 * task and timer exist. Config and caches are cleared before deactivate is tried, so they are
	 * gone even when deactivation fails.
	 */
	public void performAction() {
		if (mPerformTask != null)
			mPerformTask.cancel();
		if (mTimer != null) 
			mTimer.cancel();

		mConfig.clearValues();
		mFileCache.clearDeviceStatusCache();
		mFileCache.clearEnterpriseAppStoreCache();

		if (!mDeviceManager.deactivate()) {
			mResponse = new ReportRequest(mTaskType, ErrorCodes.ERROR_UNBOOTSTRAP);
			mBus.post(mResponse);
		} else {
			mScheduleHelper.stopSchedule();
			WebRootHelper.stopSchedule();
			mBus.post(new ToastEvent(R.string.unregistered));
			mBus.post(new DeviceUnbootstrappedEvent());

		}

	}

    class PerformTask extends TimerTask {
        public void run() {
            performAction();
        }
    }

}
