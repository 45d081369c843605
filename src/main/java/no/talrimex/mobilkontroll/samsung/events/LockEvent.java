/*
 * Runs a lock task synchronously in the constructor. performAction fills the LockReport inside a
 * new ReportRequest, which is then posted on mBus. The PIN is checked against the stored minimum
 * length and the device key before locking.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.text.TextUtils;
import android.util.Log;

import no.evromex.fmdm.models.request.LockReport;
import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

/**
 * Lock task (server task or push): locks the device, with the given PIN as new password when it
 * is valid, and reports Locked, PinSet and Error. A PIN that fails the checks is not set, but the
 * device is still locked.
 */
public class LockEvent extends BaseEvent {
	private Tasks.TaskType mTaskType = Tasks.TaskType.Lock;
	private String mServerKey;
	private String mSessionKey;
	private String mPin;

	private ReportRequest mResponse;

	public LockEvent(String sessionKey, String serverKey, String pin) {
		mSessionKey = sessionKey;
		mServerKey = serverKey;
		mPin = pin;
		mConfig.setValue("key_sessionkey", mSessionKey);

		mResponse = new ReportRequest(mTaskType);
		performAction(mResponse.getInnerResponse().getLockReport());
		mBus.post(mResponse);
	}

	public LockEvent(GetTaskResponse.InnerResponse response) {
		// A task without a lock element gives a null PIN, which reports 100303 and calls lock with
		// null.
		this(response.getSessionKey(), response.getServerKey(),
				response.getLock() == null ? null : response.getLock().getPin());
	}

	/**
	 * Codes: 0 locked with the new PIN, 100303 PIN missing, 100304 PIN shorter than the password
	 * policy, 100305 PIN equals the device key, 100300 the device could not be locked.
	 */
	private void performAction(LockReport report) {
		// A value of -1 means no policy length is stored, and the resource default applies.
		int minLength = mConfig.getIntegerValue("key_password_length");
		if (minLength == -1)
			minLength = FMDMApplication.getAppContext().getResources().getInteger(R.integer.dm_minimum_password_length);

		int error = 0;
		// The checks run in this order and the first failure wins. Example: with minLength 6, PIN
		// "1234" gives 100304, and lock then receives null instead of the PIN.
		if (TextUtils.isEmpty(mPin))
			error = ErrorCodes.ERROR_LOCK_XML_PINMISSING;
		else if (mPin.length() < minLength)
			error = ErrorCodes.ERROR_LOCK_XML_PINTOSHORT;
		else if (mPin.equals(mConfig.getStringValue("key_devicekey")))
			error = ErrorCodes.ERROR_LOCK_XML_DEVICEKEYUSED;

		boolean locked = false;
		try {
			mDeviceManager.lock(error == 0 ? mPin : null);
			locked = true;
		} catch (Exception e) {
			if (mLogger != null)
				mLogger.log(getClass(), Log.getStackTraceString(e));
			// A PIN error found earlier is kept over the lock failure. The report then shows
			// IsLocked false with that PIN code.
			if (error == 0)
				error = ErrorCodes.ERROR_LOCK_UNKNOWN_ERROR;
		}
		report.setIsLocked(locked);
		report.setPinSet(locked && error == 0);
		report.setError(error);
	}
}
