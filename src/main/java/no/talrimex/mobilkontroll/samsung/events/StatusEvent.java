/*
 * Builds and posts a status report in the constructor. performAction always sets next connection,
 * current time, keyguard lock, roaming and call state, then adds each section whose flag is set in
 * the server's StatusResponse. Helpers gather memory in kilobytes, user CA certificates, installed
 * applications and browser bookmarks. The list helpers replace their whole result with the single
 * code 103001 when anything fails, so the server gets either a full list or the error.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.app.KeyguardManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.request.StatusReport;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.evromex.fmdm.models.response.StatusResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.global.TimeSpan;
import no.talrimex.mobilkontroll.samsung.helpers.MD5Helper;
import no.talrimex.mobilkontroll.samsung.helpers.NetworkHelper;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

/**
 * Status task: fills the status report with the sections the server flagged, plus next
 * connection, time, lock, phone and roaming state, and posts it. A section that cannot be read is
 * sent with error 103001 instead of its values.
 */
public class StatusEvent extends BaseEvent {
	/**
	 * Error code sent in place of any section that could not be read.
	 */
	private static final int ERROR = ErrorCodes.ERROR_STATUS_CURRENT_NODE;

	private Tasks.TaskType mTaskType = Tasks.TaskType.Status;
	private String mServerKey;
	private String mSessionKey;
	private StatusResponse mStatus;
	private Context mContext = FMDMApplication.getAppContext();

	private ReportRequest mResponse;

	public StatusEvent(GetTaskResponse.InnerResponse innerResponse) {
		mServerKey = innerResponse.getServerKey();
		mSessionKey = innerResponse.getSessionKey();
		mStatus = innerResponse.getStatus();
		mConfig.setValue("key_sessionkey", mSessionKey);

		mResponse = new ReportRequest(mTaskType);
		performAction(mResponse.getInnerResponse().getStatusReport());
		mBus.post(mResponse);
	}

	private void performAction(StatusReport report) {
		long next = mConfig.getLongValue("key_nextconnection");
		// A value of -1 means no next connection is stored. It is then estimated as now plus the
		// active interval for the current roaming state.
		if (next == -1)
			next = System.currentTimeMillis() + mScheduleHelper.getActiveInterval(NetworkHelper.isRoaming());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(next);
		report.setNextConnection(cal);
		report.setCurrentTime(Calendar.getInstance());

		KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		report.setIsLocked(km.isKeyguardLocked() ? 1 : 0);
		report.setRoaming(NetworkHelper.isRoaming() ? "1" : "0");
		// A call state that cannot be read is only logged, and the report is still sent without
		// it.
		try {
			report.setPhoneState(((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getCallState());
		} catch (Exception e) {
			log(e);
		}

		// Without a StatusResponse, only the fields set above are sent.
		if (mStatus == null)
			return;
		if (mStatus.getHasClientInfo()) {
			report.setClientInfo(mContext.getPackageCodePath(), mFunctions.getClientVersionFull(), null,
					mConfig.getBooleanValue("key_interval_enabled"), new TimeSpan(mScheduleHelper.getActiveInterval(false)),
					mConfig.getBooleanValue("key_interval_roaming_enabled"), new TimeSpan(mScheduleHelper.getActiveInterval(true)));
		}
		if (mStatus.getHasModelInfo()) {
			EnterpriseDeviceManager.EnterpriseSdkVersion sdk = mFunctions.getEnterpriseSdkVersion();
			report.setModelInfo(Build.MANUFACTURER, Build.MODEL, "Android", Build.VERSION.RELEASE,
					sdk == null ? null : sdk.toString(), null, null);
		}
		if (mStatus.getHasDeviceInfo()) {
			// The offset is taken in minutes at the current instant, so daylight saving is
			// included. Example: UTC+2 gives 7200000 / 60000 = 120.
			report.setDeviceInfo(Locale.getDefault().toString(),
					TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000, null);
		}
		if (mStatus.getHasMemoryInfo()) {
			File sd = Environment.getExternalStorageDirectory();
			// External storage sizes are null when it is not mounted, so only internal data is
			// reported then.
			boolean hasSd = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			File data = Environment.getDataDirectory();
			report.setMemory(new StatusReport.Memory(totalKb(data), freeKb(data),
					hasSd ? totalKb(sd) : null, hasSd ? freeKb(sd) : null));
		}
		if (mStatus.getHasBatteryInfo()) {
			Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// The sticky battery intent is read without registering a receiver. A missing intent
			// or a scale of 0 or less reports the error instead of dividing by it. Level is scaled
			// to percent: level 45 with scale 50 gives 45 * 100 / 50 = 90. Any nonzero plug type
			// counts as plugged.
			int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (scale <= 0)
				report.setBatteryError(ERROR);
			else
				report.setBattery(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0,
						battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
		}
		if (mStatus.getHasCertificatesInfo()) {
			try {
				report.setCertificates(getCertificates());
			} catch (Exception e) {
				log(e);
				report.setCertificatesError(ERROR);
			}
		}
		if (mStatus.getHasApplicationsInfo())
			report.setApplications(getApplications());
		if (mStatus.getHasExchangeInfo()) {
			report.setExchange();
			report.setExchangeDeviceId(mConfig.getStringValue("key_activesyncID"));
		}
		if (mStatus.getHasFavoritesInfo())
			report.setBookmarks(getBookmarks());
	}

	/**
	 * Total size in kilobytes as a string, computed in long. Example: 1000 blocks of 4096 bytes
	 * give 4000.
	 */
	private static String totalKb(File dir) {
		StatFs fs = new StatFs(dir.getPath());
		return String.valueOf(fs.getBlockCountLong() * fs.getBlockSizeLong() / 1024);
	}

	/**
	 * Same as totalKb, but counts only the blocks available to apps rather than all free blocks.
	 */
	private static String freeKb(File dir) {
		StatFs fs = new StatFs(dir.getPath());
		return String.valueOf(fs.getAvailableBlocksLong() * fs.getBlockSizeLong() / 1024);
	}

	/** User-installed CA certificates, Base64 DER. */
	private ArrayList<Object> getCertificates() throws Exception {
		ArrayList<Object> list = new ArrayList<Object>();
		// AndroidCAStore holds system and user CA certificates and loads without a stream or
		// password. Aliases starting with "user:" are the user-installed ones. Any exception
		// propagates, and performAction reports the error for the whole section.
		KeyStore store = KeyStore.getInstance("AndroidCAStore");
		store.load(null, null);
		for (String alias : Collections.list(store.aliases())) {
			if (alias.startsWith("user:")) {
				X509Certificate cert = (X509Certificate) store.getCertificate(alias);
				list.add(new StatusReport.Certificate(cert.getSubjectDN().getName(),
						Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP)));
			}
		}
		return list;
	}

	private ArrayList<Object> getApplications() {
		ArrayList<Object> list = new ArrayList<Object>();
		try {
			PackageManager pm = mContext.getPackageManager();
			// Every installed package is listed with its label, APK path, version, system flag,
			// installer and an MD5 of the APK. A single failure anywhere replaces the whole list
			// with ERROR.
			for (PackageInfo p : pm.getInstalledPackages(0)) {
				ApplicationInfo ai = p.applicationInfo;
				list.add(new StatusReport.Application(p.packageName, String.valueOf(pm.getApplicationLabel(ai)),
						ai.sourceDir, p.versionName, (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0,
						pm.getInstallerPackageName(p.packageName), MD5Helper.getMd5ForFile(ai.sourceDir)));
			}
		} catch (Exception e) {
			log(e);
			list.clear();
			list.add(ERROR);
		}
		return list;
	}

	/** Bookmarks from the browser provider, which newer devices no longer have (empty list). */
	private ArrayList<Object> getBookmarks() {
		ArrayList<Object> list = new ArrayList<Object>();
		try {
			ContentResolver resolver = mContext.getContentResolver();
			// The selection keeps only rows with bookmark = 1. A null cursor leaves the list
			// empty, and an exception leaves the single ERROR element.
			Cursor cursor = resolver.query(Uri.parse("content://browser/bookmarks"), new String[] { "title", "url" },
					"bookmark = ?", new String[] { "1" }, null);
			if (cursor != null) {
				while (cursor.moveToNext())
					list.add(new StatusReport.Bookmark(cursor.getString(0), cursor.getString(1)));
				cursor.close();
			}
		} catch (Exception e) {
			log(e);
			list.clear();
			list.add(ERROR);
		}
		return list;
	}

	/**
	 * Logging is skipped when no logger is set.
	 */
	private void log(Exception e) {
		if (mLogger != null)
			mLogger.log(getClass(), Log.getStackTraceString(e));
	}
}
