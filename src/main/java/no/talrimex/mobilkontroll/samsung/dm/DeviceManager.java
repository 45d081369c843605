package no.talrimex.mobilkontroll.samsung.dm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.android.storage.MotoEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.receiver.DeviceAdmin;

@SuppressLint("InlinedApi")
public class DeviceManager implements Constants {
	private static final String CLASS_TAG = "DeviceManager: ";

	/**
	 * Policy ids checked by hasGrantedAllPolicies; hasGrantedPolicy returns false for all of them
	 * below API 11.
	 */
	private static final List<Integer> policies = new ArrayList<Integer>();

	// Required device admin policy ids
	static {
		policies.add(8);
		policies.add(0);
		policies.add(1);
		policies.add(2);
		policies.add(3);
		policies.add(4);
	}

	Context mContext;
	Config mConfig;
	private DevicePolicyManager mDevicePolicyManager;
	private ComponentName mComponentName;

	public DeviceManager(Context context, Config config) {
		super();
		mContext = context;
		mConfig = config;
		mDevicePolicyManager = (DevicePolicyManager) mContext
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		mComponentName = new ComponentName(mContext, DeviceAdmin.class);
	}

	public ComponentName getComponentName() {
		return mComponentName;
	}

	public boolean isAdminActive() {
		boolean isActive = mDevicePolicyManager.isAdminActive(mComponentName);
		
		if (!isActive) {
			Log.d("FMDM", CLASS_TAG + "isAdminActive(): DeviceAdmin not active!");
		}

		return mDevicePolicyManager.isAdminActive(mComponentName);
	}

	@TargetApi(11)
	public boolean hasGrantedPolicy(int policy) {
		// The platform call exists only from API 11, so older versions report nothing granted.
		return Build.VERSION.SDK_INT < 11 ? false : mDevicePolicyManager.hasGrantedPolicy(mComponentName, policy);
	}

	/**
	 * Check if the required Policies have been granted to the app
	 * 
	 * @return true if all Required Policies are Granted (or the API level
	 *         is below 11), else returns False
	 */
	public boolean hasGrantedAllPolicies() {
		if (Build.VERSION.SDK_INT >= 11) {
			for (int p : policies) {
				if (!hasGrantedPolicy(p)) {
					return false;
				}
			}
		}
		return true;
	}

	public void updatePolicies() throws Exception {
		if(!isAdminActive())
			throw new Exception("Admin is not enabled!");

		// A value of -1 means the key is not configured; the resource default is used in its
		// place.
		int pwQuality = mConfig.getIntegerValue("key_password_quality");
		int pwLength = mConfig.getIntegerValue("key_password_length");
		int maxFailedPw = mConfig.getIntegerValue("key_max_failed_pw");
		int maxLockTimeout = mConfig.getIntegerValue("key_max_lock_timeout");

		if(pwQuality == -1)
			pwQuality = mContext.getResources().getInteger(R.integer.dm_minimum_password_quality);
		if(pwLength == -1)
			pwLength = mContext.getResources().getInteger(R.integer.dm_minimum_password_length);
		if(maxFailedPw == -1)
			maxFailedPw = mContext.getResources().getInteger(R.integer.dm_maximum_password_retries);
		if(maxLockTimeout == -1)
			maxLockTimeout = mContext.getResources().getInteger(R.integer.dm_maximum_lock_timeout);

		mDevicePolicyManager.setPasswordQuality(mComponentName,
				pwQuality);
		mDevicePolicyManager.setPasswordMinimumLength(mComponentName,
				pwLength);
		mDevicePolicyManager.setMaximumFailedPasswordsForWipe(mComponentName,
				maxFailedPw);
		mDevicePolicyManager.setMaximumTimeToLock(mComponentName,
				maxLockTimeout);
	}

	/**
	 * Determines whether the currently set password is sufficient
	 */
	public boolean isActivePasswordSufficient() {
		if (!isAdminActive()) {
			return false;
		}

		// Pushes the current policy values first so the sufficiency check compares against them;
		// failures are ignored and the check runs on whatever policy is already set.
		try {
			updatePolicies();
		} catch (Exception e) {	}

		// With no quality requirement any password, including none, is accepted.
		if (mDevicePolicyManager.getPasswordQuality(mComponentName) == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED)
			return true;

		return mDevicePolicyManager.isActivePasswordSufficient();
	}

	public boolean isDeviceLockable() {
		if(!isAdminActive())
			return false;

		// isKeyguardSecure only exists from API 16; older versions infer a lock from the pattern
		// setting or the admin's required password quality.
		if(Build.VERSION.SDK_INT >= 16)
			return isDeviceLockableAPI16();
		else
			return isDeviceLockableAPIPre16();
	}

	@TargetApi(16)
	private boolean isDeviceLockableAPI16(){
		KeyguardManager km = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
		return km.isKeyguardSecure();
	}

	@SuppressWarnings("deprecation")
	private boolean isDeviceLockableAPIPre16(){
		boolean hasPatternLock = false;
		try {
			hasPatternLock = Settings.Secure.getInt(mContext.getContentResolver(),
					Settings.Secure.LOCK_PATTERN_ENABLED) == 1;
		} catch (Settings.SettingNotFoundException e) {
			hasPatternLock = false;
		}

		return hasPatternLock || mDevicePolicyManager.getPasswordQuality(mComponentName) >= DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
	}

	public void lock() throws Exception {
		if (!isAdminActive()) 
			throw new Exception("Admin is not enabled!");

		mDevicePolicyManager.lockNow();
	}

	public void lock(String lockCode) throws Exception{
		if (!isAdminActive()) 
			throw new Exception("Admin is not enabled!");

		// An empty or null code locks without changing the password.
		if(!TextUtils.isEmpty(lockCode))
			mDevicePolicyManager.resetPassword(lockCode, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);

		lock();
	}

	/**
	 * Returns false when the device exposes /mnt/external_sd or /mnt/extSdCard, where the platform
	 * wipe flag would not reach the card.
	 */
	private boolean canUseExternalApi() {
		//On versions prior to Android 2.3: return false
		if (Build.VERSION.SDK_INT < 9)
			return false;

		//List of paths mapped to external memory
		List<String> unmappedExternalPaths = Arrays.asList("/mnt/external_sd", "/mnt/extSdCard");

		//Check if paths exist in the virtual mounts folder ("/mnt/")
		//Presence indicates that the device maps an external path to internal memory
		File mountFolder = new File("/mnt/");
		if (mountFolder.isDirectory()) {
			String[] mountedFolders = mountFolder.list();

			for (String path : mountedFolders) {
				//if the path exist on the device
				if (unmappedExternalPaths.contains("/mnt/" + path)) {
					//we cannot use the new API
					return false;
				}
			}
		}

		return true;
	}

	@SuppressLint("InlinedApi")
	public void wipe(boolean wipeExternalMemory) throws Exception{
		if (!isAdminActive()) 
			throw new Exception("Admin is not enabled!");

		// The device is locked before wiping so it cannot be used while data is removed.
		mDevicePolicyManager.lockNow();

		if(wipeExternalMemory){

			//Check if we can use the WIPE_EXTERNAL_STORAGE flag
			if (canUseExternalApi()) {
				mDevicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
			} else {
				// Manual deletion must run before wipeData, since the factory reset ends this
				// process.
				wipeExternalMemory();
				mDevicePolicyManager.wipeData(0);
			}

		}else{
			mDevicePolicyManager.wipeData(0);
		}
	}

	/**
	 * Delete everything on external memory.
	 * 
	 * @return 0 if everything was removed, otherwise an error code
	 */
	public int wipeExternalMemory() {
		boolean found = false;
		//0 equals no error
		int result = 0;
		// SDCard
		File externalStorage = Environment.getExternalStorageDirectory();
		// Top-level files are deleted one by one; a failure marks error 100400 and continues with
		// the rest.
		if (externalStorage.exists()
				&& Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			found = true;
			File[] files = externalStorage.listFiles();
			if (files == null) {
				result = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_WIPEMEM_UNKNOWN_ERROR);
				files = new File[0];
			}
			for (File f : files) {
				try {
					deleteFileRecursive(f);
				} catch (Exception e) {
					//Set an error code
					result = ErrorCodes.ERROR_WIPEMEM_UNKNOWN_ERROR;
					continue;
				}
			}
			// Any plain file remaining after deletion counts as a failure; leftover directories
			// are not checked.
			files = externalStorage.listFiles();
			if (files == null) {
				files = new File[0];
			}

			for (File f : files) {
				if (f.isFile()) {
					result = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_WIPEMEM_UNKNOWN_ERROR);
					break;
				}
			}
		}

		//SDCard found on alternate locations
		for (String extSD : Arrays.asList("/mnt/external_sd", "/mnt/extSdCard")){
			File extSDCard = new File(extSD);
			if (extSDCard.exists()
					&& extSDCard.canRead()
					&& extSDCard.canWrite()) {

				found = true;
				File[] files = extSDCard.listFiles();

				//Wipe files
				for (File f : files) {
					try {
						deleteFileRecursive(f);
					} catch (Exception e) {
						//Set an error code
						result = ErrorCodes.ERROR_WIPEMEM_UNKNOWN_ERROR;
						continue;
					}
				}
				files = extSDCard.listFiles();

				//Check if all files were deleted
				for (File f : files) {
					if (f.isFile()) {
						result = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_WIPEMEM_UNKNOWN_ERROR);
						break;
					}
				}
			}
		}

		//SDCard found on Motorola systems
		try {
			// Probes for the Motorola class so devices without it skip this block rather than
			// crash.
			Class.forName("com.motorola.android.storage.MotoEnvironment");
			File extSDCard = MotoEnvironment.getExternalAltStorageDirectory();

			//Check to see if a SD card actually exists
			if (extSDCard.exists() && 
					Environment.MEDIA_MOUNTED.equals(MotoEnvironment.getExternalAltStorageState())) {

				found = true;
				File[] files = extSDCard.listFiles();

				//Wipe files
				for (File f : files) {
					try {
						deleteFileRecursive(f);
					} catch (Exception e) {
						//Set an error code
						result = ErrorCodes.ERROR_WIPEMEM_UNKNOWN_ERROR;
						continue;
					}
				}
				files = extSDCard.listFiles();

				//Check if all files were deleted
				for (File f : files) {
					if (f.isFile()) {
						result = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_WIPEMEM_UNKNOWN_ERROR);
						break;
					}
				}
			}
		}catch (ClassNotFoundException e){
			//Do nothing
		}catch (RuntimeException e){
			//Do nothing
		}

		// 100401 means no external storage was found at any location.
		if (!found) {
			//Set an error code
			result = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_WIPEMEM_NO_CARDS_FOUND);
		}

		return result;
	}

	private int wipedFiles = 0;

	/**
	 * Unreadable directories are skipped, and delete() on a still non-empty directory just fails,
	 * so errors show up only in the leftover check.
	 */
	private void deleteFileRecursive(File fileOrDirectory) throws Exception {
		//If directory, recursive remove each child file and directory
		if (fileOrDirectory.isDirectory()){
			//Check if we have access to read the directory
			if(!fileOrDirectory.canRead())
			{
				return;
			}

			//Delete all files and directories
			for (File child : fileOrDirectory.listFiles()) {
				deleteFileRecursive(child);
			}
		}

		//if the file is a single file or has been emptied due to previous
		//deletions, lets delete the file
		if (fileOrDirectory.delete()){
			wipedFiles++;
		}
	}

	/**
	 * Removes this app as an active device admin.
	 * 
	 * @return false if removing the admin failed, true otherwise
	 */
	public boolean deactivate() {
		if (isAdminActive()) {

			boolean result = false;

			try {

				// removeActiveAdmin reports no result; only an exception counts as failure, and an
				// inactive admin counts as success.
				mDevicePolicyManager.removeActiveAdmin(mComponentName);

			} catch (Exception e) {
				return result;

			}

		}
		
		return true;
	}
	
	@TargetApi(14)
	public void setCameraDisabled(boolean mEnableCamera) throws SecurityException{
		// The parameter is passed straight through: true disables the camera.
		mDevicePolicyManager.setCameraDisabled(mComponentName, mEnableCamera);
	}
}
