/*
 * Turns a server status response into the rows of a device list: a header and item for the device
 * whose IMEI matches the locally stored UUID, then a second header followed by the remaining
 * devices and every SIM. Dagger members injection supplies the config, device manager and helper
 * functions before the constructor reads any of them. Only the current device's item collects
 * pending user tasks, drawn from local admin and screen-lock state, the stored uninstall, install
 * and exchange queues, and installed packages. Other devices get only a status text and a severity
 * flag. Callers read the finished list, device count, device limit and timestamp through getters.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.EnterpriseDeviceManager.EnterpriseSdkVersion;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import no.evromex.fmdm.models.DeviceItem;
import no.evromex.fmdm.models.ListHeader;
import no.evromex.fmdm.models.SimItem;
import no.evromex.fmdm.models.UserTask;
import no.evromex.fmdm.models.response.AppReputation;
import no.evromex.fmdm.models.response.Device;
import no.evromex.fmdm.models.response.GetStatusResponse;
import no.evromex.fmdm.models.response.SIM;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.global.ExchangeQueue;
import no.talrimex.mobilkontroll.samsung.global.ExchangeSettings;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.global.InstallApk;
import no.talrimex.mobilkontroll.samsung.global.InstallQueue;
import no.talrimex.mobilkontroll.samsung.global.UninstallApk;
import no.talrimex.mobilkontroll.samsung.global.UninstallQueue;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;
import no.talrimex.mobilkontroll.samsung.task.Tasks.TaskType;
import no.talrimex.mobilkontroll.samsung.webroot.models.MalwareFound;

import org.json.JSONException;

public class StatusDataUpdatedEvent {
	@Inject
	public Config mConfig;
	
	@Inject
	DeviceManager mDeviceManager;
	
	@Inject
	Functions mFunctions;
	
	/**
	 * Fetched from the application context by whichever helper needs it first, then reused for
	 * every later package lookup.
	 */
	private PackageManager mPackageManager;
	List<IItem> data = new ArrayList<IItem>();
	/**
	 * The constructor overwrites this with the response's timestamp, so getTimestamp reports the
	 * server's time, not this object's creation time.
	 */
	private long timestamp = System.currentTimeMillis();
	/**
	 * Incremented in getDeviceItem, once per device row built.
	 */
	private int deviceCount = 0;
	/**
	 * Set only while building the current device's item. A JSONException during parsing leaves
	 * this queue and any queue parsed after it null, and a null queue adds no tasks.
	 */
	UninstallQueue mUninstallQueue = null;
	InstallQueue mInstallQueue = null;
	ExchangeQueue mExchangeQueue = null;
	
	/**
	 * Cached by loadEmailIcon and shared by the secure-email and exchange tasks; stays null when
	 * no email app is found.
	 */
	private Drawable emailIcon = null;
	private GetStatusResponse response;

	
	private final Integer maxAllowedDevices;
	private final boolean hasSecureEmail;
	private final String locationEulaUrl;
	
	/**
	 * Injection has to run first because mConfig is read below to find the current device.
	 */
	public StatusDataUpdatedEvent(GetStatusResponse response) {
		((FMDMApplication)(FMDMApplication.getAppContext())).inject(this);
		
		this.response = response;

		maxAllowedDevices = response.getMaxAllowedDevices();
		hasSecureEmail = response.getHasSecureEmail();
		timestamp = response.getTimeStamp();
		locationEulaUrl = response.getLocationEULAUrlIfNeeded();

		// First add the current device, then the other devices and SIMs
		final String currentUUID = mConfig.getUUID(false);
		List<Device> devices = response.getSortedDevices(currentUUID);
		List<SIM> sims = response.getSims();

		// The first device whose IMEI equals the stored UUID is the current one. It is removed
		// from the list so it does not appear again among the other devices.
		Device currentDevice = null;
		for(Device device : devices)
		{
			if(device.getImei().equals(currentUUID))
			{
				currentDevice = device;
				break;
			}
		}
		
		if(currentDevice != null)
		{
			devices.remove(currentDevice);
		}
		
		if(currentDevice != null)
		{
			data.add(new ListHeader(FMDMApplication.getAppContext().getString(R.string.this_device_header)));
			data.add(getDeviceItem(currentDevice, true));
		}

		// The second header appears only when something goes under it. With no current device and
		// no devices or SIMs, the list stays empty.
		if(devices.size() > 0 || sims.size() > 0)
		{
			if(currentDevice == null)
			{
				// No current device so this is a generic title
				data.add(new ListHeader(FMDMApplication.getAppContext().getString(R.string.title_devices_and_sims)));
			}
			else
			{
				data.add(new ListHeader(FMDMApplication.getAppContext().getString(R.string.other_devices_and_sims)));
			}
			
			
			for(Device device : devices)
			{
				data.add(getDeviceItem(device, false));
			}
			
			for(SIM sim : sims) {
				data.add(new SimItem(sim));
			}
		}
	}
	
	/**
	 * Builds one row. The status text comes from the three-state enrolled flag, where null gives
	 * the not-available text. Tasks are collected only for the current device, in this order:
	 * admin or screen lock, secure email, location EULA, uninstalls, installs, exchange setups.
	 */
	private DeviceItem getDeviceItem(Device device, boolean isCurrentDevice)
	{
		deviceCount++;
		Boolean isEnrolled = device.getIsDeviceEnrolled();

		final String deviceStatus;
		if(isEnrolled == null) {
			deviceStatus = FMDMApplication.getAppContext().getString(R.string.isEnrolledNA);
		} else if(isEnrolled) {
			deviceStatus = FMDMApplication.getAppContext().getString(R.string.isProtected);
		} else {
			deviceStatus = FMDMApplication.getAppContext().getString(R.string.isNotProtected);
		}

		List<UserTask> userTasks = new ArrayList<UserTask>();
		boolean hasSevereIssue;
		if(isCurrentDevice) { 
			
			// Screen lock is asked for only once device admin is active, so at most one of these
			// two tasks is added.
			if(!mDeviceManager.isAdminActive()) {
				UserTask task = new UserTask(FMDMApplication.getAppContext().getString(R.string.title_unprotected),
						FMDMApplication.getAppContext().getString(R.string.description_activate_deviceadmin), null);
				task.setTaskType(TaskType.EnableDeviceAdmin);
				userTasks.add(task);
			} else if(!mDeviceManager.isActivePasswordSufficient()) {
				UserTask task  = new UserTask(FMDMApplication.getAppContext().getString(R.string.description_activate_screenlock),
						null, null);
				task.setTaskType(TaskType.EnableScreenLock);
				userTasks.add(task);
			}
			
			// Added only for the SIKKERMOBIL product, and only when the server reports no secure
			// email.
			if(!hasSecureEmail && FlavorHelper.getProduct().equals(Constants.Product.SIKKERMOBIL)) {
				loadEmailIcon();
				UserTask task = new UserTask(FMDMApplication.getAppContext().getString(R.string.secureEmailMissing),
						null, emailIcon);
				task.setTaskType(TaskType.SecureEmail);
				userTasks.add(task);
			}
			// The check uses the IfNeeded URL read in the constructor, while the task data stores
			// getLocationEULAUrl and the EULA status.
			if (!TextUtils.isEmpty(locationEulaUrl) && response != null) {
				UserTask task = new UserTask(FMDMApplication.getAppContext().getString(R.string.locationEulaUnanswered),
						null, null);
				task.setTaskType(TaskType.AcceptLocationEula);
				task.addToDataMap("key_show_location_eula", true);
				task.addToDataMap("key_show_location_eula_url", response.getLocationEULAUrl());
				task.addToDataMap("key_eula_status", response.getLocationEULAStatus());
				userTasks.add(task);
			}
			
			// add uninstall, install and exchange tasks if any
			
			String temp = mConfig.getStringValue("keyUnInstallApks");
			// A parse failure skips the rest of this block. For example, a bad uninstall value
			// also leaves the install and exchange queues unparsed.
			try {
				mUninstallQueue = new UninstallQueue(temp);
				
				temp = mConfig.getStringValue("keyInstallApks");
				mInstallQueue = new InstallQueue(temp);
				
				temp = mConfig.getStringValue("setupExchange");
				mExchangeQueue = new ExchangeQueue(temp);
			} catch (JSONException e) {}
			
			// Shared by the uninstall, install and exchange sections so that the vendor EULA task
			// is added at most once per item.
			boolean showingSamsungEula = false;
			boolean hasSamsungApi = SamsungEASHelper.hasSamsungApi(FMDMApplication.getAppContext());
			
			// The EULA task is added only when all of these hold: the enterprise API is present,
			// the package name lacks the checked substring, the app is not signed for the given
			// permission, SDK_INT is at least 17, and the enterprise SDK version is non-null and
			// not 2, 2.1, 2.2 or 3. Any exception during the check just skips the task.
			if(mUninstallQueue != null && mUninstallQueue.getUninstallCount() != 0) {
				/*
				 * Ask for the Samsung Eula first when this app is not Samsung signed
				 * and the enterprise SDK is newer than version 3
				 */
				if(!showingSamsungEula && hasSamsungApi && !FMDMApplication.getAppContext().getPackageName().contains("samsung")) {
					try {
						if(!SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec.MDM_APP_MGMT")) {
							if(android.os.Build.VERSION.SDK_INT >= 17) {
								EnterpriseDeviceManager.EnterpriseSdkVersion version = mFunctions.getEnterpriseSdkVersion();
								if(	version != null &&
									!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2) &&
									!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1) && 
									!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2) &&
									!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3)) {
									userTasks.add(getActivateSamsungUsertask());
									showingSamsungEula = true;
								} 
							}
						}
					} catch(Exception e) { }
				}
				
				// The entry from getFirstUninstallApk is listed first. The loop then adds the
				// rest, skipping any entry with the same uid; for uids a, b, a with a first, the
				// tasks are a, b.
				UninstallApk ua = mUninstallQueue.getFirstUninstallApk();
				userTasks.add(getUserTask(ua));
				for(UninstallApk ua2 : mUninstallQueue.uninstallList) {
					if(!ua2.uid.equals(ua.uid))
						userTasks.add(getUserTask(ua2));
				}
			}
			
			if(mInstallQueue != null && mInstallQueue.getInstallCount() != 0) {
				InstallApk ia = mInstallQueue.getFirstInstallApk();
				// When the first entry is null, no install tasks are added, even if the queue
				// holds other entries.
				if(ia != null) {
					// The EULA and unknown-sources prompts are considered only when the first
					// entry is not a market APK.
					if(!ia.isMarketApk()) {
						/*
						 * Ask for the Samsung Eula first when this app is not Samsung signed
						 * and the enterprise SDK is newer than version 3
						 */
						if(!showingSamsungEula && hasSamsungApi && !FMDMApplication.getAppContext().getPackageName().contains("samsung")) {
							try {
								if(!SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec.MDM_APP_MGMT")) {
									if(android.os.Build.VERSION.SDK_INT >= 17) {
										EnterpriseDeviceManager.EnterpriseSdkVersion version = mFunctions.getEnterpriseSdkVersion();
										if(	version != null &&
											!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2) &&
											!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1) && 
											!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2) &&
											!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3)) {
											userTasks.add(getActivateSamsungUsertask());
											showingSamsungEula = true;
										} 
									}
								}
							} catch(Exception e) {}
						}
						
						// putAllowExternalSources is called only when getAllowExternalSources
						// returns false. The enable-unknown-sources task is added only if that
						// call also returns false and no EULA task has been added.
						if(!showingSamsungEula && !Functions.getAllowExternalSources() && !Functions.putAllowExternalSources()) {
							UserTask task = new UserTask(FMDMApplication.getAppContext().getString(R.string.txt_allowExternalSources),
									null, null);
							task.setTaskType(TaskType.EnableUnknownSources);
							userTasks.add(task);
						}
					}
					
					// getUserTask returns null when this app's installed version matches the
					// archive, and it may then write the install queue to config. It is called a
					// second time when the task is added.
					if(ia != null && getUserTask(ia) != null)
						userTasks.add(getUserTask(ia));					
					
					for(InstallApk ia2 : mInstallQueue.installList) {
						if(!ia2.uid.equals(ia.uid) && getUserTask(ia2) != null)
							userTasks.add(getUserTask(ia2));
					}
				}
				
			}
			
			// Each setup entry gets its own task. Only entries whose preferred client is Native or
			// Any trigger the EULA check, which here tests the exchange permission.
			if(mExchangeQueue != null && mExchangeQueue.getSetupCount() != 0) {
				for(ExchangeSettings es : mExchangeQueue.setupList) {
					/*
					 * Ask for the Samsung Eula first when this app is not Samsung signed
					 * and the enterprise SDK is newer than version 3
					 */
					
					if(!showingSamsungEula && hasSamsungApi && !FMDMApplication.getAppContext().getPackageName().contains("samsung") && 
							(es.preferredExchangeClient.equals(ExchangeSettings.PreferredExchangeClient.Native) ||
							es.preferredExchangeClient.equals(ExchangeSettings.PreferredExchangeClient.Any))) {
						try {
							if(!SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec.MDM_EXCHANGE")) {
								if(android.os.Build.VERSION.SDK_INT >= 17) {
									EnterpriseDeviceManager.EnterpriseSdkVersion version = mFunctions.getEnterpriseSdkVersion();
									if(	version != null &&
										!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2) &&
										!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1) && 
										!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2) &&
										!version.equals(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3)) {
										userTasks.add(getActivateSamsungUsertask());
										showingSamsungEula = true;
									} 
								}
							}
						} catch(Exception e) { }
					}
					userTasks.add(getUserTask(es));
				}
			}
			
			// For products other than TMKDK, the current device is severe if any app reputation
			// names a package installed here, if the server flags severe notifications, or if
			// MalwareFound reports any malware.
			if(!FlavorHelper.getProduct().equals(Constants.Product.TMKDK)) {
				boolean notifyAppRep = false;
				if(device.getAppReputations() != null && device.getAppReputations().size() > 0) {
					if(mPackageManager == null)
						mPackageManager = FMDMApplication.getAppContext().getPackageManager();
					
					// One installed package is enough. NameNotFoundException means the package is
					// absent, and the loop moves on to the next entry.
					for(AppReputation apprep : device.getAppReputations()) {
						try {
							mPackageManager.getPackageInfo(apprep.getBundleId(), 0);
							notifyAppRep = true;
							break;
						} catch (NameNotFoundException e) { }
					}
				}
				
				hasSevereIssue = notifyAppRep || device.getHasSevereSecurityNotifications() || MalwareFound.allMalwareFound().size() > 0;
			} else {
				hasSevereIssue = device.getHasSevereSecurityNotifications();
			}
		} else {
			// No local package lookup is done for other devices. For products other than TMKDK,
			// any app reputation entry at all marks the device severe.
			if(FlavorHelper.getProduct().equals(Constants.Product.TMKDK))
				hasSevereIssue = device.getHasSevereSecurityNotifications();
			else
				hasSevereIssue = (device.getAppReputations() != null && device.getAppReputations().size() > 0) || device.getHasSevereSecurityNotifications();
		}
		
		DeviceItem di = new DeviceItem(device.getModel(), deviceStatus, device.getDeviceId(), hasSevereIssue, userTasks);
		return di;
	}
	
	/**
	 * Builds the task that opens vendor EULA acceptance; the uninstall, install and exchange
	 * sections all reuse it.
	 */
	private UserTask getActivateSamsungUsertask() {
		UserTask task = new UserTask(FMDMApplication.getAppContext().getString(R.string.click_to_accept_samsung_eula),
				FMDMApplication.getAppContext().getString(R.string.accept_samsung_eula_description), null);
		task.setTaskType(TaskType.AcceptSamsungEula);
		return task;
	}
	
	/**
	 * Returns null to hide the task when the archive is this app at its installed version code.
	 * Otherwise it returns a task keyed by uid, showing the store app's icon for market entries or
	 * the archive's own icon.
	 */
	private UserTask getUserTask(InstallApk ia) {
		if(mPackageManager == null)
			mPackageManager = FMDMApplication.getAppContext().getPackageManager();
		Drawable icon = null;
		if(ia.isMarketApk()) {
			try {
				// If com.android.vending is not installed, the icon stays null.
				PackageInfo pi = mPackageManager.getPackageInfo("com.android.vending", 0);
				if(pi != null) {
					icon = pi.applicationInfo.loadIcon(mPackageManager);
				}
			} catch(NameNotFoundException nnfe) { }
		} else {
			String thisPackageName = FMDMApplication.getAppContext().getPackageName();
			PackageInfo pi = mPackageManager.getPackageArchiveInfo(ia.path, 0);
			if(pi != null) {
				// Example: archive and installed app both have versionCode 42, so statusCode
				// becomes 0 and the whole queue is saved back under keyInstallApks before null is
				// returned.
				if(!TextUtils.isEmpty(pi.packageName) && pi.packageName.equals(thisPackageName)) {
					try {
						PackageInfo pi2 = mPackageManager.getPackageInfo(thisPackageName, 0);
						if(pi2 != null && pi.versionCode == pi2.versionCode) {
							// Same version already installed: mark as successful, update config and return null to mute this task
							ia.statusCode = 0;
							try { mConfig.setValue("keyInstallApks", mInstallQueue.allToJSON()); } catch (JSONException e) {}
							return null;
						}
					} catch(NameNotFoundException nnfe) { }
				}
				
				// Pointing both source paths at the archive lets loadIcon read resources from the
				// uninstalled APK file; if the archive cannot be parsed, the icon stays null.
				pi.applicationInfo.sourceDir = ia.path;
				pi.applicationInfo.publicSourceDir = ia.path;
				icon = pi.applicationInfo.loadIcon(mPackageManager);
			}
		}

		UserTask task = new UserTask(FMDMApplication.getAppContext().getString(R.string.click_to_install),
				ia.displayName, icon);
		task.setTaskType(TaskType.Install);
		task.setData(ia.uid);
		return task;
	}
	
	/**
	 * Tries the com.android.email package first, then the package of the default activity for the
	 * email category. Any other exception leaves the icon null, and later calls try again only
	 * while it is still null.
	 */
	private void loadEmailIcon() {
		if(emailIcon == null) {
			if(mPackageManager == null)
				mPackageManager = FMDMApplication.getAppContext().getPackageManager();
			String emailPackage = "com.android.email";
			try {
				PackageInfo pi = mPackageManager.getPackageInfo(emailPackage, 0);
				if(pi == null) {
					// Try to look for other email sources and use the same icon
					final Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_APP_EMAIL);
					final ResolveInfo ri = mPackageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
					if(ri != null && ri.activityInfo != null && ri.activityInfo.applicationInfo != null && !TextUtils.isEmpty(ri.activityInfo.applicationInfo.packageName)) {
						pi = mPackageManager.getPackageInfo(ri.activityInfo.applicationInfo.packageName, 0);
					}
				}
				
				if(pi != null) {
					// Note: Try to use icon from another client, if no Email app is available
					emailIcon = pi.applicationInfo.loadIcon(mPackageManager);
				}
			} catch (NameNotFoundException e) {
				// Try to look for other email sources and use the same icon
				final Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_APP_EMAIL);
				final ResolveInfo ri = mPackageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
				if(ri != null && ri.activityInfo != null && ri.activityInfo.applicationInfo != null && !TextUtils.isEmpty(ri.activityInfo.applicationInfo.packageName)) {
					try {
						PackageInfo pi = mPackageManager.getPackageInfo(ri.activityInfo.applicationInfo.packageName, 0);
						if(pi != null) {
							emailIcon = pi.applicationInfo.loadIcon(mPackageManager);
						}
					
					} catch (NameNotFoundException e1) {}
				}
			}
			catch(Exception e) {}
		}
	}
	
	/**
	 * The email address serves as both the subtitle and the task data.
	 */
	private UserTask getUserTask(ExchangeSettings es) {
		loadEmailIcon();
		UserTask task = new UserTask(FMDMApplication.getAppContext().getString(R.string.click_to_setup_exchange),
				es.mEmailAddress, emailIcon);
		task.setTaskType(TaskType.Exchange);
		task.setData(es.mEmailAddress);
		return task;
	}
	
	/**
	 * ua.uid is looked up as a package name. If the package is not installed, the icon stays null.
	 * A missing or empty label falls back to the uid.
	 */
	private UserTask getUserTask(UninstallApk ua) {
		Drawable icon = null;
		String label = null;
		if(mPackageManager == null)
			mPackageManager = FMDMApplication.getAppContext().getPackageManager();
		try {
			PackageInfo pi = mPackageManager.getPackageInfo(ua.uid, 0);
			icon = pi.applicationInfo.loadIcon(mPackageManager);
			label = pi.applicationInfo.loadLabel(mPackageManager).toString();
		} catch(NameNotFoundException nnfe) { }

		String s = FMDMApplication.getAppContext().getString(R.string.click_to_uninstall);
		if(TextUtils.isEmpty(label))
			label = ua.uid;
		
		UserTask task = new UserTask(s, label, icon);
		task.setTaskType(TaskType.Uninstall);
		task.setData(ua.uid);
		return task;
	}

	/**
	 * Returns the field itself, so changes made by callers affect this event's list.
	 */
	public List<IItem> getData() {
		return data;
	}
	
	/**
	 * Counts device rows only: the current device plus two others with three SIMs gives 3.
	 */
	public int getActiveDevices() {
		return deviceCount;
	}
	
	public Integer getMaxAllowedDevices() {
		return maxAllowedDevices;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
}
