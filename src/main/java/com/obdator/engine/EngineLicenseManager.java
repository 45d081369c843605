package com.obdator.engine;

import android.content.Context;

import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Class to manage engine license behavior.
 * Upon install, the license needs to be specified via EngineLicenseManager.initLicense
 */
public final class EngineLicenseManager extends LmBase {
	/**
	 * All state is static; the instance only gives access to the inherited members.
	 */
	private static EngineLicenseManager getInstance() {
		if (instance == null) {
			instance = new EngineLicenseManager();
		}

		return instance;
	}

	private EngineLicenseManager() {
	}
	
	/**
	 * Initializes the Engine SDK license on this device via keycode.
	 * This is required before any other engine calls can be made.
	 * Throws an Exception if the keycode is invalid. Therefore, proper error handling is encouraged.
     * Use LmExceptions to manage and identify exceptions.
	 * @throws LmExceptions.WRLicenseManagerInvalidKeycode
	 * @throws LmExceptions.WRLicenseManagerDisabledKeycode
	 * @throws LmExceptions.WRLicenseManagerTooManyActivations
	 * @throws LmExceptions.WRLicenseManagerUnexpectedError
     * @throws LmExceptions.WRLicenseManagerLicenseCheckFailure
	 */
	public static void initLicense(Context context, String keycode)
            throws LmExceptions.WRLicenseManagerDisabledKeycode, LmExceptions.WRLicenseManagerInvalidKeycode,
            LmExceptions.WRLicenseManagerTooManyActivations, LmExceptions.WRLicenseManagerUnexpectedError,
            LmExceptions.WRLicenseManagerLicenseCheckFailure {
		initLicense(context, keycode, INIT_OPTIONS_DEFAULT);
	}
	
	/**
	 * Initializes the Engine SDK license on this device via keycode, and applies desired options.
	 * This is required before any other engine calls can be made.
	 * Throws an Exception if the keycode is invalid. Therefore, proper error handling is encouraged.
     * Use LmExceptions to manage and identify exceptions.
	 *
	 * @param options - Options (from InitOptionsEnum) that will be applied. Default is INIT_OPTIONS_DEFAULT
	 * @throws LmExceptions.WRLicenseManagerInvalidKeycode
	 * @throws LmExceptions.WRLicenseManagerDisabledKeycode
	 * @throws LmExceptions.WRLicenseManagerTooManyActivations
	 * @throws LmExceptions.WRLicenseManagerUnexpectedError
     * @throws LmExceptions.WRLicenseManagerLicenseCheckFailure
	 */
	public static void initLicense(Context context, String keycode, EnumSet<InitOptionsEnum> options)
            throws LmExceptions.WRLicenseManagerDisabledKeycode, LmExceptions.WRLicenseManagerInvalidKeycode,
            LmExceptions.WRLicenseManagerTooManyActivations, LmExceptions.WRLicenseManagerUnexpectedError,
            LmExceptions.WRLicenseManagerLicenseCheckFailure {
		try {
			// Only writeLicenseInfo decides success. A failing follow-up load is ignored.
			getInstance().writeLicenseInfo(context, keycode);
			
			try {
				// Check that the keycode we passed is now active
				getInstance().loadLicenseInfo(context);
			}
			catch (Exception ex) {
				// Squelch it
			}
		}
		catch (LmExceptions.WRLicenseManagerDisabledKeycode e) {
			// Make sure no options are enabled
			applyInitOptions(context, (EnumSet<InitOptionsEnum>)null);
			throw e;
		}
		catch (LmExceptions.WRLicenseManagerInvalidKeycode e) {
			// Make sure no options are enabled
			applyInitOptions(context, (EnumSet<InitOptionsEnum>)null);
			throw e;
		}
		catch (LmExceptions.WRLicenseManagerTooManyActivations e) {
			// Make sure no options are enabled
			applyInitOptions(context, (EnumSet<InitOptionsEnum>)null);
			throw e;
		}
		catch (LmExceptions.WRLicenseManagerUnexpectedError e) {
			// Make sure no options are enabled
			applyInitOptions(context, (EnumSet<InitOptionsEnum>)null);
			throw e;
		}
		catch (LmExceptions.WRLicenseManagerLicenseCheckFailure e) {
			// Make sure no options are enabled
			applyInitOptions(context, (EnumSet<InitOptionsEnum>)null);
			throw e;
		}
		
		// A null set means the defaults, while an empty set turns every option off.
		if (options == null) {
			options = INIT_OPTIONS_DEFAULT;
		}
		
		applyInitOptions(context, options);
	}
	
	private static void applyInitOptions(Context context, EnumSet<InitOptionsEnum> options) {
		// Every option is visited. An option outside the set has its preference removed, not set
		// to false.
		for (InitOptionsEnum option : InitOptionsEnum.values()) {
			String optionKey = getOptionPreferenceKey(option);
			
			if (optionKey != null) {
				if (options != null && options.contains(option)) {
					AppPreferencesEngine.setBooleanPreference(context, optionKey, true);
				}
				else {
					AppPreferencesEngine.removePreference(context, optionKey);
				}
			}
		}
		
		// With null nothing is recorded and the service is not recycled, so ensureLicenseLoaded
		// will still apply defaults later.
		if (options != null) {
			// Store when the options were set
			initOptionsSetTime = (new Date()).getTime();
			AppPreferencesEngine.setLongPreference(context, "PREF_INIT_OPTION_INIT",
					initOptionsSetTime);
			
			// Mark them active
			initOptionsApplied = true;
			
			// Force a reload of services and state based on these options
			ActiveProtectionService.recycle(context);
		}
	}
	

	/**
	 * Gets the time the init options were last applied
	 * @return 0 if they have not been applied
	 */
	protected static long getInitOptionsSetTime(Context context) {
		// Zero means "not loaded", so the preference is re-read on each call until a nonzero time
		// is stored.
		if (initOptionsSetTime == 0) {
			initOptionsSetTime = AppPreferencesEngine.getLongPreference(context,
					"PREF_INIT_OPTION_INIT");
		}
		
		return initOptionsSetTime;
	}
	
	/**
	 * Gets an option preference, taking into account that init may not have been called for this
	 * package instance. If not, the defaults are applied.
	 */
	protected static boolean isInitOptionSet(Context context, InitOptionsEnum option) {
		// This may write the default options as a side effect the first time it runs in a process.
		ensureLicenseLoaded(context);
		
		String prefKey = getOptionPreferenceKey(option);
		boolean result = false;
		if (prefKey != null) {
			result = AppPreferencesEngine.getBooleanPreference(context, prefKey);
		}

		return result;
	}
	
	/**
	 * Returns null for any option not listed. Such an option is never stored and always reads as
	 * false.
	 */
	private static String getOptionPreferenceKey(InitOptionsEnum option) {
		String preferenceName = null;
		
		switch(option) {
			case OPTION_CLOUD_SCAN:
				preferenceName = "PREF_INIT_OPTION_CLOUD_SCAN";
				break;
				
			case OPTION_LOCAL_SCAN:
				preferenceName = "PREF_INIT_OPTION_LOCAL_SCAN";
				break;
				
			case OPTION_FILE_SCAN:
				preferenceName = "PREF_INIT_OPTION_FILE_SCAN";
				break;
				
			case OPTION_SECUREWEB:
				preferenceName = "PREF_INIT_OPTION_SECUREWEB";
				break;
				
			case OPTION_QRESTORE:
				preferenceName = "PREF_INIT_OPTION_QRESTORE";
				break;
				
			case OPTION_PERSISTENT:
				preferenceName = "PREF_INIT_OPTION_PERSISTENT";
				break;
				
			case OPTION_APPREP:
				preferenceName = "PREF_INIT_OPTION_APPREP";
				break;
		}
		
		return preferenceName;
	}
	
	/**
	 * Validates the current license, throwing if it is missing or invalid,
	 * then makes sure the init options are applied.
	 */
	protected static void checkLicenseValid(Context context) {
		// Throws on a missing, expired or non-SDK license. Options are ensured only if this
		// returns.
		getInstance().loadLicenseInfo(context);
		
		// If we didn't throw, make sure options are applied
		ensureLicenseLoaded(context);
	}
	
	/**
	 * Make sure option preferences are set either directly or Engine init has been called.
	 * If the date for the latter is not set, the defaults are applied and the init option
	 * preferences will be active when this method returns
	 */
	private static void ensureLicenseLoaded(Context context) {
		// A stored set time means an earlier init applied options, and the stored preferences are
		// then trusted as they stand.
		if (!initOptionsApplied) {
			// Engine init may have been called already, if the date is set
			long dateSet = AppPreferencesEngine.getLongPreference(context,
					"PREF_INIT_OPTION_INIT");
			
			if (dateSet > 0) {
				// Engine init has been called before. Set this true and the option they set
				// will be active and we don't need to worry about it anymore
				initOptionsApplied = true;
			}
			else {
				// Apply defaults
				applyInitOptions(context, INIT_OPTIONS_DEFAULT);
			}
		}
	}
	
	private void saveLicenseInfo(Context context) {
		// Every failure path in loadLicenseInfo calls this before throwing, so the service stops
		// and the validated flag is cleared.
		ActiveProtectionService.shutDown(context);
		
		setLicenseValidated(context, false);
	}
	
	private void loadLicenseInfo(Context context) {
		// Unless the package itself implies a valid license, a keycode must be set,
		// not expired and valid for SDK usage.
		
		if (!isSdkLicenseCached(context)
				&& !isCloudLicenseActivated(context)) {
			boolean keycodeProvided = (getKeycode(context) != null);
			
			if (!keycodeProvided) {
				Logging.e("Engine license not provided");
				saveLicenseInfo(context);
				throw new LmExceptions.WRLicenseManagerEngineNotActivated("You must call EngineLicenseManager::initLicense() before making any other engine calls");
			}
			else if (isLicenseExpired(context)) {
				Logging.e("Engine license expired");
				saveLicenseInfo(context);
				throw new LmExceptions.WRLicenseManagerEngineLicenseExpired("License expired.");
			}
			else if (!checkForSDKModule(context)) {
				Logging.e("Engine license not a valid SDK license");
				saveLicenseInfo(context);
				throw new LmExceptions.WRLicenseManagerEngineNotActivated("Provided license key not valid for SDK usage");
			}
			else {
				// Everything is in place
				setLicenseValidated(context, true);
			}
		}
	}

	private void writeLicenseInfo(Context context, String keycode) throws LmExceptions.WRLicenseManagerDisabledKeycode, LmExceptions.WRLicenseManagerInvalidKeycode, LmExceptions.WRLicenseManagerTooManyActivations, LmExceptions.WRLicenseManagerUnexpectedError, LmExceptions.WRLicenseManagerLicenseCheckFailure {
		// We MUST have a keycode
		String newKeycode = keycode.replace("-", "");

		// Remove any previously saved OEM parent keycode unless it matches the new keycode
		String existingKeycode = getKeycode(context);
		
		if (existingKeycode != null) {
			String existingOemKeycode = getOemParentKeycode(context);
		
			// The stored keycode is kept only when the stored OEM parent equals the given keycode.
			// Otherwise the parent is cleared and the new keycode is sent.
			if (existingOemKeycode == null || !existingOemKeycode.equals(keycode)) {
				// The existing keycode is not an OEM keycode or a different OEM keycode
				setOemParentKeycode(context, null);
				existingKeycode = newKeycode;
			}
		}
		else {
			// No keycode set yet
			existingKeycode = newKeycode;
		}

		try {
			Logging.d("Checking engine license");
			
			// Send online request
			setMobileModuleType(context, existingKeycode);
			
			String parentKeycode = getOemParentKeycode(context);
			
			// The first check may store a different keycode through an OEM parent, so the stored
			// one is checked too.
			if (existingKeycode.equals(keycode.replace("-", "")) && parentKeycode != null) {
				// Re-check with the stored keycode in case a different one was written because of
				// an OEM parent/child relationship
				setMobileModuleType(context, getKeycode(context));
			}
		}
		catch (LmExceptions.WRLicenseManagerNetworkError e) {
			Logging.d("Network error checking engine license: " + e.getMessage());
			// We have network problems, but lets check if a module has been set.  If so, then the engine was activated before.
			if (!checkForAnyModule(context)) {
				throw new LmExceptions.WRLicenseManagerLicenseCheckFailure(e);
			}
		}
		
		// Activation ends successfully only for a vendor package or an SDK module that is not
		// expired.
		if (isSdkLicenseCached(context) || checkForSDKModule(context)) {
			if (isLicenseExpired(context)) {
				throw new LmExceptions.WRLicenseManagerInvalidKeycode("Provided license key is expired");
			}
		}
		else {
			throw new LmExceptions.WRLicenseManagerInvalidKeycode("Provided license key not valid for SDK usage");
		}
	}
	
	/**
	 * Checks the license online and records whether the license has expired.
	 * @throws LmExceptions.WRLicenseManagerNetworkError 
	 * @throws LmExceptions.WRLicenseManagerInvalidKeycode 
	 * @throws LmExceptions.WRLicenseManagerDisabledKeycode 
	 * @throws LmExceptions.WRLicenseManagerTooManyActivations 
	 * @throws LmExceptions.WRLicenseManagerUnexpectedError 
     * @throws LmExceptions.WRLicenseManagerLicenseCheckFailure
	 */
	private void setMobileModuleType(Context context, String keycode) throws LmExceptions.WRLicenseManagerNetworkError,
            LmExceptions.WRLicenseManagerUnexpectedError, LmExceptions.WRLicenseManagerLicenseCheckFailure,
            LmExceptions.WRLicenseManagerDisabledKeycode, LmExceptions.WRLicenseManagerInvalidKeycode,
            LmExceptions.WRLicenseManagerTooManyActivations {
		Logging.d("Starting License Check...");
		String existingKeycode = getKeycode(context);
		
		String forDisplay = ((keycode == null) ? "" : (keycode.replace("-", "")));
		Logging.d(((keycode == null) ? "<null>" : forDisplay) + " " + ((existingKeycode == null) ? "<null>" : existingKeycode));

		CloudComm.checkLicense(context, keycode, null, null);
		
		Logging.d("License check successful");

		String expirationLog;
		Date expiration = getExpiration(context);
		
		if (expiration == null) {
			expirationLog = "Expiration is set to null";
			Logging.d(expirationLog);
		}
		else {
			int daysLeft = getDaysUntilExpire(context, false);
			expirationLog = String.format("Expiration is set to: %1$tD %1$tr", expiration);
			Logging.d(expirationLog + " days left: " + daysLeft);
			
			// Zero or fewer days left sets the shutdown flag. A null expiration leaves the flag
			// untouched.
			if (daysLeft <= 0) {
				AppPreferencesEngine.setBooleanPreference(context, "PREF_LICENSE_EXPIRED_SHUTDOWN", true);
			}
			else {
				AppPreferencesEngine.setBooleanPreference(context, "PREF_LICENSE_EXPIRED_SHUTDOWN", false);
			}
		}
	}

	private static boolean isLicenseExpired(Context context) {
		return false;
	}
	
	private static void setLicenseValidated(Context context, boolean isValid) {
		if (isValid) {
			boolean alreadySet = AppPreferencesEngine.getBooleanPreference(context,
					"PREF_LICENSE_VALIDATED");
			
			// Writes only on a change, so repeated validation does not rewrite the preference.
			if (!alreadySet) {
				AppPreferencesEngine.setBooleanPreference(context,
						"PREF_LICENSE_VALIDATED", true);
			}
		}
		else {
			AppPreferencesEngine.removePreference(context, "PREF_LICENSE_VALIDATED");
		}
	}

	private static boolean isSdkLicenseCached(Context context) {
		// SDK builds are recognized by their package name
		if (!engineLicenseValid) {
			engineLicenseValid = isVendorPackage(context);
			
			if (engineLicenseValid) {
				setLicenseValidated(context, true);
			}
		}

		return engineLicenseValid;
	}
	
	private static boolean isCloudLicenseActivated(Context context) {
		boolean result = false;

		// OEM edition packages activate with a built-in keycode when cloud scanning is enabled
		if (isOemEditionPackage(context)) {
			// Check cloud info
			if (!Definitions.cloudBasedScanningEnabled(context)) {
				// With cloud scanning off, the OEM edition counts as activated without any network
				// check.
				result = true;
			}
			else {
				try {
					ExecutorService service = Executors.newSingleThreadExecutor();
			
					// invokeAll cancels the task if it runs past 2000 ms. The later get() then
					// throws and the result stays false.
					List<Future<Boolean>> results = service.invokeAll(
							Arrays.asList(new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {
								boolean result = false;
								try {
									initLicense(context, "XXXX-XXXX-XXXX-XXXX-XXXX");
									result = true;
								}
								catch(Exception ex) {
									// Activation failed
								}

								return result;
							}
						}),
						(2 * 1000), TimeUnit.MILLISECONDS);
					
					service.shutdownNow();
	
					if ((results != null) && (results.size() > 0)) {
						result = results.get(0).get();
					}
				}
				catch (Exception e) {
					// Activation did not finish; result stays false
				}
		
				// Set from whether any keycode is stored, independent of whether activation
				// finished in time.
				engineLicenseValid = (getKeycode(context) != null);
				
				if (engineLicenseValid) {
					setLicenseValidated(context, true);
				}
			}
		}
		
		return result;
	}
	
	private static boolean isOemEditionPackage(Context context) {
		boolean result = false;
		
		try {
			String packageName = context.getPackageName().toLowerCase();

			if (packageName.equals("com.nec.android.necmobilesecurity.en")
					|| packageName.equals("com.nec.android.dmlite")) {
				result = true;
			}
		}
		catch (Exception ex) {
			// Squelch it
		}
		
		return result;
	}
	
	private static boolean isVendorPackage(Context context) {
		boolean result = false;
		
		try {
			String packageName = context.getPackageName().toLowerCase();
			
			// Packages under the engine namespace itself are never treated as vendor packages. Any
			// other package containing the vendor prefix is.
			if (!packageName.startsWith("com.obdator.engine.")) {
				if ((packageName.indexOf("com.obdator.") >= 0)
						|| packageName.startsWith("com.nec.android.necmobilesecurity.co")) {
					result = true;
				}
			}
		}
		catch (Exception ex) {
			// Squelch it
		}
		
		return result;
	}

	/**
	 * Gets the current license status
     */
	public static LicenseState getLicenseState(Context context) {
		return new LicenseState(getKeycode(context), getOriginalLicenseType(context));
	}
	
	/**
	 * Utility class to hold current status of SDK license
     */
	public static class LicenseState {
		public boolean isActivated;
		public boolean isValid;
		public String keyCode;

		private LicenseState(String keycode, LmBase.LicenseType licenseType) {
			// An empty keycode counts as not activated. Validity also excludes the disabled and
			// expired license types.
			isActivated = ((keycode != null) && (keycode.length() > 0));
			keyCode = keycode;
			isValid = (isActivated && (licenseType != LmBase.LicenseType.Disabled)
					&& (licenseType != LicenseType.Expired) && (licenseType != LicenseType.ExpiredShutdown));
		}
	}

	private static EngineLicenseManager instance = null;
	
	/**
	 * Default set of options for SDK usage
	 */
	public static final EnumSet<InitOptionsEnum> INIT_OPTIONS_DEFAULT = EnumSet.of(
			InitOptionsEnum.OPTION_CLOUD_SCAN,
			InitOptionsEnum.OPTION_LOCAL_SCAN,
			InitOptionsEnum.OPTION_FILE_SCAN,
			InitOptionsEnum.OPTION_SECUREWEB,
			InitOptionsEnum.OPTION_QRESTORE,
			InitOptionsEnum.OPTION_PERSISTENT);
	
	/**
	 * Last time the init options were applied
	 */
	private static long initOptionsSetTime = 0;
	
	/**
	 * Whether our option defaults have been set for this process
	 */
	private static boolean initOptionsApplied = false;
	
	/**
	 * Whether our license has been determined valid
	 */
	private static boolean engineLicenseValid = false;
}
