/*
 * Carries out one install task as soon as it is built. The constructor copies the task fields,
 * stores the session key in mConfig, runs performAction synchronously and posts a ReportRequest
 * with the resulting code on mBus. performAction resolves the APK file, validates it and tries a
 * silent install. Otherwise it appends an InstallApk entry to the JSON queue kept under
 * keyInstallApks and notifies the user.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.evromex.fmdm.models.response.InstallFileResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.global.InstallApk;
import no.talrimex.mobilkontroll.samsung.global.InstallQueue;
import no.talrimex.mobilkontroll.samsung.helpers.NotificationHelper;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.json.JSONException;

/**
 * Install task: installs an APK the server placed on the device earlier (FileLocation as in the
 * download task: "external", "internal" or a folder on the SD card), or an app from the market
 * (FileLocation "market", FileName = package name). A silent install is tried when asked for;
 * otherwise the app is queued for the user and OnUpdateReceiver reports the install when it
 * happens.
 */
public class InstallFileEvent extends BaseEvent {
	private Tasks.TaskType mTaskType = Tasks.TaskType.Install;
	private String mServerKey;
	private String mSessionKey;
	private String mFileLocation;
	private String mFileName;
	private String mDisplayName;
	private boolean mSilent;

	private ReportRequest mResponse;

	public InstallFileEvent(GetTaskResponse.InnerResponse task) {
		mServerKey = task.getServerKey();
		mSessionKey = task.getSessionKey();
		InstallFileResponse install = task.getInstallFile();
		mFileLocation = install.getFileLocation();
		mFileName = install.getFilename();
		mDisplayName = install.getDisplayname();
		mSilent = install.getSilent();
		mConfig.setValue("key_sessionkey", mSessionKey);

		mResponse = new ReportRequest(mTaskType, performAction());
		mBus.post(mResponse);
	}

	/**
	 * Codes: 0 installed silently, 100810 queued for the user, 100807 no file name, 100801 file
	 * not found, 100803 not an installable archive, 100800 queue could not be stored.
	 */
	public int performAction() {
		if (TextUtils.isEmpty(mFileName))
			return ErrorCodes.ERROR_INSTALL_XML_ERROR;
		Context context = FMDMApplication.getAppContext();
		InstallApk ia = new InstallApk();
		ia.displayName = mDisplayName;
		ia.sessionKey = mSessionKey;
		// Market installs skip the file checks and the silent attempt and are always queued, with
		// the package name as uid.
		if ("market".equals(mFileLocation)) {
			ia.path = "market";
			ia.uid = mFileName;
		} else {
			File file = getFile(context);
			if (!file.exists())
				return ErrorCodes.ERROR_INSTALL_FILE_NOT_FOUND;
			// getPackageArchiveInfo returns null for a file the package manager cannot parse as an
			// APK. Otherwise its package name identifies the queued app.
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
			if (info == null)
				return ErrorCodes.ERROR_INSTALL_CORRUPT_INSTALLATIONFILE;
			ia.path = file.getAbsolutePath();
			ia.uid = info.packageName;
			// A silent install that fails or throws falls through to the queue, so the task then
			// reports 100810 rather than an error.
			if (mSilent && installSilentSamsung(ia.path))
				return 0;
		}

		try {
			// The whole queue is read, extended and written back. setValue runs last, so a JSON
			// failure leaves the stored queue unchanged and reports 100800.
			InstallQueue iq = new InstallQueue(mConfig.getStringValue("keyInstallApks"));
			iq.addInstallApk(ia);
			mConfig.setValue("keyInstallApks", iq.allToJSON());
		} catch (JSONException e) {
			if (mLogger != null)
				mLogger.log(getClass(), Log.getStackTraceString(e));
			return ErrorCodes.ERROR_INSTALL_UNKNOWN_ERROR;
		}
		NotificationHelper.pushUserInteractionNotification();
		return ErrorCodes.ERROR_INSTALL_ADDED;
	}

	private File getFile(Context context) {
		if ("external".equals(mFileLocation))
			return new File(context.getExternalFilesDir(null), mFileName);
		if ("internal".equals(mFileLocation))
			return new File(context.getFilesDir(), mFileName);
		// Any other location is a folder under external storage, and null means its root. Example:
		// location "Download" and name "a.apk" give <external storage>/Download/a.apk.
		String location = mFileLocation == null ? "" : mFileLocation;
		return new File(new File(Environment.getExternalStorageDirectory(), location), mFileName);
	}

	private boolean installSilentSamsung(String path) {
		try {
			// Tried only when SamsungEASHelper.isSamsungSigned returns true for the MDM
			// app-management permission. A null EnterpriseDeviceManager or any exception gives
			// false.
			if (SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec.MDM_APP_MGMT")) {
				EnterpriseDeviceManager edm = mFunctions.getEnterpriseDeviceManager();
				return edm != null && edm.getApplicationPolicy().installApplication(path, false);
			}
		} catch (Exception e) {
			if (mLogger != null)
				mLogger.log(getClass(), Log.getStackTraceString(e));
		}
		return false;
	}
}
