/*
 * Wipes the device for a Wipeint task. The constructor saves the session key, posts a
 * ReportRequest carrying this event, and schedules performAction(false) after 5 seconds. A caller
 * that reaches performAction first decides whether external storage is wiped too and cancels the
 * timer.
 */
package no.talrimex.mobilkontroll.samsung.events;

import java.util.Timer;
import java.util.TimerTask;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class WipeInternalEvent extends BaseEvent {
	
	private Tasks.TaskType mTaskType = Tasks.TaskType.Wipeint;
	private String mServerKey;
	private String mSessionKey;
	private ReportRequest mResponse;
	private PerformTask mPerformTask;
	private Timer mTimer;
	
	public WipeInternalEvent(GetTaskResponse.InnerResponse response) {
		this(response.getServerKey(),response.getSessionKey());
	}

	public WipeInternalEvent(String serverKey, String sessionKey) {
		mServerKey = serverKey;
		mSessionKey = sessionKey;
		mConfig.setValue("key_sessionkey", mSessionKey);
		
		mResponse = new ReportRequest(mTaskType);
		mResponse.setWipeInternalEvent(this);
		mBus.post(mResponse);
		mPerformTask = new PerformTask();
		mTimer = new Timer();
		mTimer.schedule(mPerformTask, 5*1000);
	}
	
	public WipeInternalEvent(String sessionKey) {
		this(null,sessionKey);	
	}

	/**
	 * Returns 0 when wipe returns normally and ERROR_WIPEINT_DATA_NOT_DELETED when it throws.
	 */
	public int performAction(boolean shouldWipeExternal) {
		int errorCode = 0;
		if (mPerformTask != null)
			mPerformTask.cancel();
		if (mTimer != null) 
			mTimer.cancel();
		
		// mark the device as wiped while the wipe is requested
		mConfig.setValue("key_device_is_wiped", true);

		try {
			mDeviceManager.wipe(shouldWipeExternal);
		} catch (Exception e) {
			return ErrorCodes.ERROR_WIPEINT_DATA_NOT_DELETED;
		}

		// Reached only after a normal return; when wipe throws, key_device_is_wiped stays true.
		mConfig.setValue("key_device_is_wiped", false);
		return errorCode;
	}

	class PerformTask extends TimerTask {
		public void run() {
			performAction(false);
		}
	}

}
