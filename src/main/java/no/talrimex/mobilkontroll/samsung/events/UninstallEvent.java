/*
 * Removes the app whose package name is the task's uid and reports the outcome. The constructor
 * runs performAction synchronously and posts its code in a ReportRequest. performAction first
 * tries a silent uninstall through Samsung's EnterpriseDeviceManager. When that fails, it checks
 * that the package is installed and, if so, appends the uid and session key to the JSON uninstall
 * queue kept under keyUnInstallApks and pushes a notification for the user.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.evromex.fmdm.models.response.UninstallResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.global.UninstallApk;
import no.talrimex.mobilkontroll.samsung.global.UninstallQueue;
import no.talrimex.mobilkontroll.samsung.helpers.NotificationHelper;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.json.JSONException;

public class UninstallEvent extends BaseEvent {
	private EnterpriseDeviceManager mEDM;
	private Tasks.TaskType mTaskType = Tasks.TaskType.Uninstall;
	private String mServerKey;
	private String mSessionKey;
	private String mApplicationName;
	private String mUid;
	private ReportRequest mResponse;

	public UninstallEvent(GetTaskResponse.InnerResponse task) {
		mServerKey = task.getServerKey();
		mSessionKey = task.getSessionKey();
		UninstallResponse eventProperties = task.getUninstall();
		mApplicationName = eventProperties.getApplicationName();
		mUid = eventProperties.getUid();
		mConfig.setValue("key_sessionkey", mSessionKey);
		mResponse = new ReportRequest(mTaskType,performAction());
		mBus.post(mResponse);
	}
	
	/**
	 * Requires mEDM, which only uninstallSilentSamsung assigns; any exception from the policy call
	 * is logged and reported as false.
	 */
	private boolean uninstallSilent() {
		ApplicationPolicy applicationPolicy = mEDM.getApplicationPolicy();
		boolean uninstallResult = false;
		try {
			uninstallResult = applicationPolicy.uninstallApplication(mUid, false);
		} catch (Exception e) {
			if (mLogger != null) mLogger.log(getClass(),
					Log.getStackTraceString(e));
		}
		return uninstallResult;
	}

	/**
	 * Returns 0 after a silent uninstall, ERROR_UNINSTALL_NOT_INSTALLED when the package lookup
	 * throws or yields null, and ERROR_UNINSTALL_ADDED once queued. It returns
	 * ERROR_UNINSTALL_UNKNOWN_ERROR when the queue JSON cannot be handled, and in that case the
	 * stored queue is not rewritten.
	 */
	public int performAction() {
		int code = 0;
		if (!uninstallSilentSamsung()) 
		{
			PackageInfo packageInfo;
			try {
				packageInfo = FMDMApplication.getAppContext()
						.getPackageManager().getPackageInfo(mUid, 0);
			} catch (PackageManager.NameNotFoundException e) {
				if (mLogger != null)
					mLogger.log(getClass(), Log.getStackTraceString(e));
				return ErrorCodes.ERROR_UNINSTALL_NOT_INSTALLED;
			}

			if (packageInfo == null) {
				if (mLogger != null)
					mLogger.log(getClass(), "PackageInfo == null");
				code = ErrorCodes.ERROR_UNINSTALL_NOT_INSTALLED;
			} else {

				// The queue is read, extended and written back whole, so the new entry is stored
				// alongside whatever entries were already saved.
				String temp = mConfig.getStringValue("keyUnInstallApks");
				UninstallQueue uq;
				try {
					uq = new UninstallQueue(temp);
					UninstallApk ua = new UninstallApk();
					ua.uid = mUid;
					ua.sessionKey = mSessionKey;
	
					uq.addUninstallApk(ua);	
					temp = uq.allToJSON();
	
					if (mLogger != null)
						mLogger.log(getClass(), "Applications in uninstall queue is now: " + temp);
	
					mConfig.setValue("keyUnInstallApks", temp);
	
					NotificationHelper.pushUserInteractionNotification();
					code = ErrorCodes.ERROR_UNINSTALL_ADDED;
				} catch (JSONException e) {
					if (mLogger != null)
						mLogger.log(getClass(), Log.getStackTraceString(e));
					code = ErrorCodes.ERROR_UNINSTALL_UNKNOWN_ERROR;
				}
			}
		}
		return code;
	}

	/**
	 * True only when the permission check passes, a manager is obtained and the uninstall
	 * succeeds; every other path, including a thrown exception, returns false so performAction
	 * falls back to queueing.
	 */
	private boolean uninstallSilentSamsung() {
		try {

			if (SamsungEASHelper
					.isSamsungSigned(FMDMApplication.getAppContext(),
							"android.permission.sec.MDM_APP_MGMT")) {
				if (mLogger != null)
					mLogger.log(getClass(), "Device has permission to uninstall application silently.");

				mEDM = SamsungEASHelper.getEnterpriseDeviceManager();

				if (mEDM != null && uninstallSilent()) {
					if (mLogger != null)
						mLogger.log(getClass(), "Device successfully uninstalled the application.");

					return true;
				}
			} else {
				// Permission check failed
				if (mLogger != null)
					mLogger.log(getClass(),
							"isRebootAllowed(): "
									+ "Permission \"android.permission.sec.MDM_APP_MGMT\" was not granted!");
			}

		} catch (Exception e) {
			if (mLogger != null)
				mLogger.log(getClass(),Log.getStackTraceString(e));
		}

		return false;
	}

}
