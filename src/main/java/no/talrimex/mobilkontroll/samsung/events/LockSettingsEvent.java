/*
 * Handles a lock-settings task in its constructor. performAction copies the four password-policy
 * values into mConfig, commits them and asks the device manager to apply them. It returns the code
 * carried by the posted ReportRequest.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.util.Log;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.evromex.fmdm.models.response.LockSettingsResponse;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

/**
 * Stores the server's password policy and applies it through the device manager; the report
 * flags are all set on success (code 0) and all cleared on 200100.
 */
public class LockSettingsEvent extends BaseEvent {
	private Tasks.TaskType mTaskType = Tasks.TaskType.LockSettings;
	private String mServerKey;
	private String mSessionKey;
	private LockSettingsResponse mLockSettings;

	private ReportRequest mResponse;

	public LockSettingsEvent(GetTaskResponse.InnerResponse innerResponse) {
		mServerKey = innerResponse.getServerKey();
		mSessionKey = innerResponse.getSessionKey();
		mLockSettings = innerResponse.getLockSettings();
		mConfig.setValue("key_sessionkey", mSessionKey);

		mResponse = new ReportRequest(mTaskType, performAction());
		mBus.post(mResponse);
	}

	/**
	 * The values are read first, so a missing element (which throws on unboxing) stores nothing.
	 * When the device admin is not active the values stay stored and are applied the next time
	 * the device manager updates its policies.
	 */
	public int performAction() {
		try {
			// A null mLockSettings also throws here and ends in 200100 with nothing stored.
			int quality = mLockSettings.getPasswordQuality();
			int length = mLockSettings.getPasswordMinimumLength();
			int maxFailed = mLockSettings.getMaximumFailedPasswordsForWipe();
			int lockTimeout = mLockSettings.getMaximumTimeToLock();

			mConfig.setValueLinked("key_password_quality", quality);
			mConfig.setValueLinked("key_password_length", length);
			mConfig.setValueLinked("key_max_failed_pw", maxFailed);
			mConfig.setValueLinked("key_max_lock_timeout", lockTimeout);
			// commitValues runs before updatePolicies. An exception from updatePolicies therefore
			// does not undo what was committed, yet the task still reports 200100.
			mConfig.commitValues();

			mDeviceManager.updatePolicies();
		} catch (Exception e) {
			if (mLogger != null)
				mLogger.log(getClass(), Log.getStackTraceString(e));
			return ErrorCodes.ERROR_LOCKSETTINGS_UNKNOWN_ERROR;
		}
		return 0;
	}
}
