/*
 * Reacts to package added, replaced, changed and removed broadcasts. onReceive takes the package
 * name from the data URI and may raise an event for com.google.android.gms during an unfinished
 * enrollment. Once the device is provisioned with an active admin and a sufficient password, it
 * starts a thread running doInventoryChangeReport. That runnable posts install or uninstall events
 * and fills a WebRootApkChangeReport with package details. It also matches the package against
 * queued installs and uninstalls in config, posts a task report with the queued session key and
 * saves the shortened queue. The action, package name and context fields carry state from
 * onReceive to that thread.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.request.WebRootApkChangeReport;
import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.events.GooglePlayServicesInstalledEvent;
import no.talrimex.mobilkontroll.samsung.events.PackageInstalledEvent;
import no.talrimex.mobilkontroll.samsung.events.PackageUninstalledEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.global.InstallApk;
import no.talrimex.mobilkontroll.samsung.global.InstallQueue;
import no.talrimex.mobilkontroll.samsung.global.UninstallApk;
import no.talrimex.mobilkontroll.samsung.global.UninstallQueue;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;
import no.talrimex.mobilkontroll.samsung.helpers.MD5Helper;
import no.talrimex.mobilkontroll.samsung.task.Tasks;
import no.talrimex.mobilkontroll.samsung.webroot.WebRootHelper;

import org.json.JSONException;

public class OnUpdateReceiver extends BaseBroadcastReceiver {

    /**
     * Set in onReceive before the thread starts, and read by the runnable to pick the change type.
     */
    private String mAction;
    private String mPackageName;

    /**
     * Assigned only inside the provisioned branch of onReceive, just before the thread that uses
     * it is started.
     */
    private Context mContext;

    private Runnable doInventoryChangeReport = new Runnable() {
        public void run() {

            String change;
            // ACTION_PACKAGE_CHANGED and any other action return here, so only added, replaced and
            // removed are reported.
            if (mAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
                change = "INSTALLED";
            } else if (mAction.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                change = "UPDATED";
            } else if (mAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                change = "DELETED";
            } else {
                return;
            }

            WebRootApkChangeReport webrootReport;
            webrootReport = new WebRootApkChangeReport();

            if (mAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                mBus.post(new PackageUninstalledEvent(mPackageName));
                webrootReport.setChangeType(change);
                webrootReport.setPackageName(mPackageName);

                String temp = mConfig.getStringValue("keyUnInstallApks");
                try {
                    // The queue is rebuilt from the JSON under keyUnInstallApks, and a probe
                    // object carrying only the package name as uid is used to find the queued
                    // entry.
                    UninstallQueue uq = new UninstallQueue(temp);
                    UninstallApk dummy = new UninstallApk();
                    dummy.uid = mPackageName;
                    if (uq.uninstallList.contains(dummy)) {
                        UninstallApk ua = uq.getUninstallApk(dummy);
                        uq.removeUninstallApk(ua);
                        // Status 0 and the session key stored with the entry tie this report to
                        // the uninstall task. The queue is then saved without the entry, so the
                        // same task is not reported twice.
                        ReportRequest report = new ReportRequest(Tasks.TaskType.Uninstall, 0);
                        report.getInnerResponse().setSessionKey(ua.sessionKey);
                        mBus.post(report);
                        mConfig.setValue("keyUnInstallApks", uq.allToJSON());
                    }
                } catch (JSONException e) {
                    if (mLogger != null)
                        mLogger.log(getClass(), Log.getStackTraceString(e));
                }

            }
            else if (mAction.equals(Intent.ACTION_PACKAGE_ADDED) || mAction.equals(Intent.ACTION_PACKAGE_REPLACED)) {

                // The app's own package is not scanned or reported; it goes to the else branch
                // instead.
                if (!TextUtils.isEmpty(mPackageName) && !mPackageName.equals(mContext.getPackageName())) {
		            WebRootHelper.scanPackage(mContext, mPackageName);

                    mBus.post(new PackageInstalledEvent(mPackageName));
                    mBus.post(new ShowProgressSpinnerEvent(false));

                    // If any lookup below throws, the report keeps the fields set so far and is
                    // still posted at the end.
                    try {
                        PackageManager packageManager = mContext.getPackageManager();
                        PackageInfo info = packageManager.getPackageInfo(mPackageName, 0);

                        boolean inRom = false;

                        if (mLogger != null)
                            mLogger.log(getClass(), "info.applicationInfo.flags: " + info.applicationInfo.flags);

                        // FLAG_SYSTEM is bit 1 and FLAG_UPDATED_SYSTEM_APP is bit 128, so each
                        // test is true exactly when its bit is set. Flags 0x81 or 0x80 give inRom
                        // true, and 0x0 gives false.
                        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 || (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 128) {
                            inRom = true;
                        }


                        webrootReport.setChangeType(change);
                        webrootReport.setPackageName(info.packageName);
                        webrootReport.setApplicationName((String) info.applicationInfo.loadLabel(packageManager));
                        webrootReport.setSourceDir(info.applicationInfo.sourceDir);
                        webrootReport.setVersionName(info.versionName);
                        webrootReport.setIsApplicationInRom(inRom);
                        webrootReport.setInstallerPackageName(packageManager.getInstallerPackageName(info.packageName));

                        if (!inRom) {
                            // The MD5 of the APK file is computed only for apps outside the system
                            // image.
                            webrootReport.setMd5(MD5Helper.getMd5ForFile(info.applicationInfo.sourceDir));
                        }

                    } catch (Exception ex) {
                    }
                }
                else {
		            // No change report is sent for the app's own package.
		            webrootReport = null;

	                // A one-time schedule reset: schedule_68 is stored after the first reset, so
	                // later updates of this app skip it.
	                if (!TextUtils.isEmpty(mPackageName) && !mConfig.hasKey("schedule_68")) {
		                mScheduleHelper.resetSchedule();
		                mConfig.setValue("schedule_68", true);
	                }
                }

                // Runs after both branches above. A package found in the keyInstallApks queue is
                // removed from it, and its APK file is deleted if still present. An install report
                // with the stored session key is then posted.
                String temp = mConfig.getStringValue("keyInstallApks");
                try {
                    InstallQueue iq = new InstallQueue(temp);
                    InstallApk dummy = new InstallApk();
                    dummy.uid = mPackageName;
                    if (iq.installList.contains(dummy)) {
                        InstallApk ia = iq.getInstallApk(dummy);
                        iq.removeInstallApk(ia);
                        File f = new File(ia.path);
                        if (f.exists()) {
                            // Vi tror dette er slettingen av APK
                            if (mLogger != null)
                                mLogger.log(getClass(), "Deleting installed APK: " + ia.path);
                            try {
                                if (!f.delete()) {
                                    if (mLogger != null)
                                        mLogger.log(getClass(), "Failed to delete installed APK.");
                                }
                            } catch (Exception ex) {
                                if (mLogger != null) {
                                    mLogger.log(getClass(), "Failed to delete installed APK.");
                                    mLogger.log(getClass(), Log.getStackTraceString(ex));
                                }
                            }
                        }
                        ReportRequest report = new ReportRequest(Tasks.TaskType.Install, 0);
                        report.getInnerResponse().setSessionKey(ia.sessionKey);
                        mBus.post(report);
                        mConfig.setValue("keyInstallApks", iq.allToJSON());

                        if (!FlavorHelper.getProduct().equals(Constants.Product.SIKKERMOBIL)) {
                            // Unless the product is Constants.Product.SIKKERMOBIL, the main screen
                            // is opened. FLAG_ACTIVITY_NEW_TASK is needed because this context is
                            // not an activity.
                            Intent i = new Intent(mContext, ActivityMainActionbar.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            mContext.startActivity(i);
                        }
                    }
                } catch (JSONException e) {
                    if (mLogger != null)
                        mLogger.log(getClass(), Log.getStackTraceString(e));
                }

            }
            // webrootReport is null only for the app's own package, so every other package posts
            // one report.
            if (webrootReport != null) {
                mBus.post(webrootReport);
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        mAction = intent.getAction();

        if (mLogger != null) {
	        mLogger.log(getClass(), mAction);
	        mLogger.log(getClass(), intent.getDataString());
        }

        String dataString = intent.getDataString();
        if (!TextUtils.isEmpty(dataString)) {
            // The data string looks like "package:com.example.app", so splitting on ':' leaves the
            // name in parts[1]. With no colon, mPackageName keeps whatever value it had.
            String[] parts = dataString.split(":");
            if (parts.length > 1) {
                mPackageName = parts[1];
            }
        }

        if (mAction.equals(Intent.ACTION_PACKAGE_CHANGED) || mAction.equals(Intent.ACTION_PACKAGE_ADDED) || mAction
                .equals(Intent.ACTION_PACKAGE_REPLACED)) {
            boolean replace = false;
            // For com.google.android.gms only, the event is raised when enrollment has started but
            // is not FinalizedSuccess. It is not raised on the ADDED half of an update.
            if (!TextUtils.isEmpty(mPackageName) && mPackageName.equals("com.google.android.gms")) {
                if (intent.getExtras() != null) {
                    replace = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING) && !mAction.equals(Intent.ACTION_PACKAGE_REPLACED);
                }
                if (!replace) {
                    Constants.EnrollStatus es = Constants.EnrollStatus.NotStarted;
                    String enrollStatus = mConfig.getStringValue("key_enrollstatus");
                    if (!TextUtils.isEmpty(enrollStatus)) {
                        es = Constants.EnrollStatus.valueOf(enrollStatus);
                    }
                    if (es != Constants.EnrollStatus.FinalizedSuccess && es != Constants.EnrollStatus.NotStarted) {
                        mBus.post(new GooglePlayServicesInstalledEvent());
                    }
                }
            }
        }

        // Setup if we're not in the process of enrolling.
        if (mConfig.isProvisioned() && mDeviceManager.isActivePasswordSufficient() && mDeviceManager.isAdminActive() && !TextUtils.isEmpty(mPackageName)) {
            mContext = context;

            // Extra check for replace to see if we're going to get an UPDATE afterwards. Dont report yet if we're going to get the updated_replaced
            boolean replace = false;
            if (intent.getExtras() != null) {
                // EXTRA_REPLACING on a REMOVED or ADDED broadcast marks the first half of an
                // update. Only the REPLACED broadcast that follows is reported, as UPDATED.
                replace = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING) && !mAction.equals(Intent.ACTION_PACKAGE_REPLACED);
            }
            if (!replace) {
                // The report work runs on its own thread, off the receiver callback; it hashes
                // files, writes config and may start an activity.
                Thread thread = new Thread(doInventoryChangeReport);
                thread.start();
            }
	        else {
		        if (mLogger != null)
			        mLogger.log(getClass(), "This broadcast will be followed by an ACTION_PACKAGE_REPLACED as part of an update. Ignoring");
	        }
        }
    }
}
