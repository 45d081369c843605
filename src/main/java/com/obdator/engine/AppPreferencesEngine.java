package com.obdator.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AppPreferencesEngine {

	// Helper function used by the Privacy Advisor Engine to
	// serialize hash sets - return the hashset as a "+-+"
	// delimited string.
	public static String serialize(HashSet<String> set) {
		StringBuilder sb = new StringBuilder();
		// A null set serializes to the empty string, the same as an empty set.
		if (set != null) {
			for (String item : set) {
				// The separator goes only between items, so a set of {"a","b"} becomes "a+-+b" in
				// iteration order. An item that itself contains "+-+" will split into several
				// items when read back.
				if (sb.length() > 0) {
					sb.append("+-+");
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	// Helper function used by the Privacy Advisor Engine to
	// deserialize string preferences back to a string array.
	public static String[] deserialize(String prefValue) {
		// The delimiter is quoted so split treats "+-+" literally rather than as a regex. An empty
		// stored value yields a one-element array holding "", not an empty array, and trailing
		// empty items are dropped by split.
		return prefValue.split("\\Q+-+\\E");
	}

	/* Preference value storage and retrieval */

	private static SharedPreferences sharedPrefs = null;

	/**
	 * Initializes the shared preferences instance if a context is provided and
	 * it has not been instantiated.
	 * 
	 * @param c
	 *            provides the context
	 */
	private static void initSharedPrefs(Context c) {
		// The instance is created once and kept for the process. Later contexts are ignored, and
		// the application context is used so no activity is held by the static field.
		if (c != null && sharedPrefs == null) {
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c
					.getApplicationContext());
		}
	}

	/**
	 * This Set contains the boolean preference keys whose default value is
	 * true. If the provided key is not in this set, isBooleanDefaultTrue
	 * returns false.
	 */
	private static final Set<String> booleanDefaultKeys = Collections
		.unmodifiableSet(new HashSet<String>() {
			private static final long serialVersionUID = 1L;
			{
				// Keys listed here read as true when never stored. Adding a key here changes the
				// default for every caller of the two-argument getter.
				add(PREF_LOST_DEVICE_PROTECTION_NEVER_ENABLED);
				add(PREF_LOST_DEVICE_WATCH_SIMCARD);
				add(PREF_CALL_BLOCKING_ENABLED);
				add(PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS);
				add(PREF_ACTIVE_PROTECTION_MASTER_SWITCH);
				add(PREF_USE_CLOUD_BASED_SCANNING);
			}
		});

	/**
	 * This Map contains integer preference keys along with their default
	 * values. If the provided key is not in this Map, getIntDefault returns 0.
	 */
	@SuppressWarnings("serial")
	private static final Map<String, Integer> intDefaults = Collections
		.unmodifiableMap(new HashMap<String, Integer>() {
			{
			}
		});

	/**
	 * This Map contains long preference keys along with their default values.
	 * If the provided key is not in this Map, getLongDefault returns 0.
	 */
	@SuppressWarnings("serial")
	private static final Map<String, Long> longDefaults = Collections
		.unmodifiableMap(new HashMap<String, Long>() {
			{
			}
		});

	/**
	 * This Map contains String preference keys along with their default
	 * values. If the provided key is not in this Map, getStringDefault returns
	 * the empty String, "".
	 */
	@SuppressWarnings("serial")
	private static final Map<String, String> stringDefaults = Collections
		.unmodifiableMap(new HashMap<String, String>() {
			{
				// These entries make the two-argument string getter return something other than ""
				// for an unstored key.
				put(PREF_DEFINITIONS_FILE_VERSION, "1");
				put(PREF_SECURE_BROWSING_BLOCK_URL, PREF_SECURE_BROWSING_BLOCK_URL_DEFAULT);
			}
		});

	/**
	 * returns the default value of the boolean preference with the given key.
	 * If the key is not a boolean preference, false is returned.
	 * 
	 * @param key
	 *            is the preference key
	 * @return the default value of the preference with key
	 */
	private static boolean isBooleanDefaultTrue(String key) {
		return booleanDefaultKeys.contains(key);
	}

	/**
	 * returns the default value of the integer preference with the given key.
	 * If the key is not an integer preference, 0 is returned.
	 * 
	 * @param key
	 *            is the preference key
	 * @return the default value of the preference with key
	 */
	private static int getIntDefault(String key) {
		int answer;
		Integer value = intDefaults.get(key);
		if (value == null) {
			answer = 0;
		} else {
			answer = value;
		}
		return answer;
	}

	/**
	 * returns the default value of the long preference with the given key. If
	 * the key is not an long preference, 0 is returned.
	 * 
	 * @param key
	 *            is the preference key
	 * @return the default value of the preference with key
	 */
	private static long getLongDefault(String key) {
		long answer;
		Long value = longDefaults.get(key);
		if (value == null) {
			answer = 0;
		} else {
			answer = value;
		}
		return answer;
	}

	/**
	 * returns the default value of the string preference with the given key. If
	 * the key is not an string preference, "" is returned.
	 * 
	 * @param key
	 *            is the preference key
	 * @return the default value of the preference with key
	 */
	private static String getStringDefault(String key) {
		String answer;
		String value = stringDefaults.get(key);
		if (value == null) {
			answer = "";
		} else {
			answer = value;
		}
		return answer;
	}

	/**
	 * Retrieves a boolean preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param defaultValue
	 *            overrides the system default
	 * @return the preference value or the given default
	 */
	public static boolean getBooleanPreference(Context c, String key,
		boolean defaultValue) {
		boolean result = defaultValue;
		// Any failure, including a null context before the instance exists or a value stored under
		// a different type, is swallowed and the given default is returned.
		try {
			initSharedPrefs(c);
			result = sharedPrefs.getBoolean(key, defaultValue);
		} catch (Exception x) {
		}
		return result;
	}

	/**
	 * Retrieves a boolean preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @return the preference value or the system default for the key
	 */
	public static boolean getBooleanPreference(Context c, String key) {
		return getBooleanPreference(c, key, isBooleanDefaultTrue(key));
	}

	/**
	 * Stores a boolean preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param value
	 *            is the value to set
	 */
	public static void setBooleanPreference(Context c, String key, boolean value) {
		// Unlike the getters, setters are not guarded: with a null context and no prior
		// initialization, sharedPrefs is null and this throws.
		initSharedPrefs(c);
		// commit writes synchronously and blocks the calling thread until the write completes.
		sharedPrefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Sets the boolean preference to the given value, if the preference value
	 * is not the given value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param value
	 *            is the value to set to the preference
	 * @return true if the preference was set, false if the preference is the
	 *         same as the given value
	 */
	public static boolean setBooleanPreferenceWithCheck(Context c, String key,
		boolean value) {
		final boolean result;
		// The getter call also performs initialization, so sharedPrefs is ready before the write
		// below. If the read failed and returned the default, the comparison is against that
		// default.
		if (getBooleanPreference(c, key, isBooleanDefaultTrue(key)) != value) {
			sharedPrefs.edit().putBoolean(key, value).commit();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Retrieves an int preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param defaultValue
	 *            overrides the system default of 0
	 * @return the preference value or the system default (0 for new
	 *         preferences)
	 */
	public static int getIntPreference(Context c, String key, int defaultValue) {
		int result = defaultValue;
		try {
			initSharedPrefs(c);
			result = sharedPrefs.getInt(key, defaultValue);
		} catch (Exception x) {
		}
		return result;
	}

	/**
	 * Retrieves an int preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @return the preference value or the system default (0 for new
	 *         preferences)
	 */
	public static int getIntPreference(Context c, String key) {
		return getIntPreference(c, key, getIntDefault(key));
	}

	/**
	 * Stores an int preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param value
	 *            is the value to set
	 */
	public static void setIntPreference(Context c, String key, int value) {
		initSharedPrefs(c);
		sharedPrefs.edit().putInt(key, value).commit();
	}

	/**
	 * Sets the int preference to the given value, if the preference value is
	 * not the given value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param value
	 *            is the value to set to the preference
	 * @return true if the preference was set, false if the preference is the
	 *         same as the given value
	 */
	public static boolean setIntPreferenceWithCheck(Context c, String key,
		int value) {
		final boolean result;
		if (getIntPreference(c, key, getIntDefault(key)) != value) {
			sharedPrefs.edit().putInt(key, value).commit();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Retrieves a long preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param defaultValue
	 *            overrides the system default of 0
	 * @return the preference value or the system default (0 for new
	 *         preferences)
	 */
	public static long getLongPreference(Context c, String key, long defaultValue) {
		long result = defaultValue;
		try {
			initSharedPrefs(c);
			result = sharedPrefs.getLong(key, defaultValue);
		} catch (Exception x) {
		}
		return result;
	}

	/**
	 * Retrieves a long preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @return the preference value or the system default (0 for new
	 *         preferences)
	 */
	public static long getLongPreference(Context c, String key) {
		return getLongPreference(c, key, getLongDefault(key));
	}

	/**
	 * Stores a long preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param value
	 *            is the value to set
	 */
	public static void setLongPreference(Context c, String key, long value) {
		initSharedPrefs(c);
		sharedPrefs.edit().putLong(key, value).commit();
	}

	/**
	 * Sets the long preference to the given value, if the preference value is
	 * not the given value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param value
	 *            is the value to set to the preference
	 * @return true if the preference was set, false if the preference is the
	 *         same as the given value
	 */
	public static boolean setLongPreferenceWithCheck(Context c, String key,
		long value) {
		final boolean result;
		if (getLongPreference(c, key, getLongDefault(key)) != value) {
			sharedPrefs.edit().putLong(key, value).commit();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Retrieves a string preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param defaultValue
	 *            overrides the system default of ""
	 * @return the preference value or the system default ("" for new
	 *         preferences)
	 */
	public static String getStringPreference(Context c, String key,
		String defaultValue) {
		String result = defaultValue;
		try {
			initSharedPrefs(c);
			result = sharedPrefs.getString(key, defaultValue);
		} catch (Exception x) {
		}
		return result;
	}

	/**
	 * Retrieves a string preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @return the preference value or the system default ("" for new
	 *         preferences)
	 */
	public static String getStringPreference(Context c, String key) {
		return getStringPreference(c, key, getStringDefault(key));
	}

	/**
	 * Stores a string preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param value
	 *            is the value to set
	 */
	public static void setStringPreference(Context c, String key, String value) {
		initSharedPrefs(c);
		sharedPrefs.edit().putString(key, value).commit();
	}

	/**
	 * Sets the string preference to the given value, if the preference value is
	 * not the given value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 * @param value
	 *            is the value to set to the preference
	 * @return true if the preference was set, false if the preference is the
	 *         same as the given value
	 */
	public static boolean setStringPreferenceWithCheck(Context c, String key,
		String value) {
		final boolean result;
		// value must not be null; a null argument throws here rather than being stored.
		if (!value.equals(getStringPreference(c, key, getStringDefault(key)))) {
			sharedPrefs.edit().putString(key, value).commit();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Removes a preference value.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 */
	public static void removePreference(Context c, String key) {
		initSharedPrefs(c);
		sharedPrefs.edit().remove(key).commit();
	}

	/**
	 * Determines if a value exists for the specified key.
	 * 
	 * @param c
	 *            provides the context
	 * @param key
	 *            is the preference key
	 */
	public static boolean preferenceExists(Context c, String key) {
		initSharedPrefs(c);
		return sharedPrefs.contains(key);
	}
	
	/**
	 * Privacy Advisor Engine Scan Statistics
	 */
	public static final String PARAM_SETTINGS_AUDIT_SUBITEM_TYPE = "PREF_SETTINGS_AUDIT_SUBITEM_TYPE";
	
	public static final String PREF_SETTINGS_AUDIT_COUNT_TOTAL     = "PREF_SETTINGS_AUDIT_COUNT_TOTAL";
	public static final String PREF_SETTINGS_AUDIT_COUNT_MESSAGES  = "PREF_SETTINGS_AUDIT_COUNT_MESSAGES";
	public static final String PREF_SETTINGS_AUDIT_COUNT_MONEY     = "PREF_SETTINGS_AUDIT_COUNT_MONEY";
	public static final String PREF_SETTINGS_AUDIT_COUNT_IDENTITY  = "PREF_SETTINGS_AUDIT_COUNT_IDENTITY";
	public static final String PREF_SETTINGS_AUDIT_COUNT_LOCATION  = "PREF_SETTINGS_AUDIT_COUNT_LOCATION";
	
	public static final String PREF_SETTINGS_AUDIT_LAST_SCAN       = "PREF_SETTINGS_AUDIT_LAST_SCAN";

	public static final String PREF_SETTINGS_AUDIT_KEEP_MESSAGES   = "PREF_SETTINGS_AUDIT_KEEP_MESSAGES";
	public static final String PREF_SETTINGS_AUDIT_KEEP_MONEY      = "PREF_SETTINGS_AUDIT_KEEP_MONEY";
	public static final String PREF_SETTINGS_AUDIT_KEEP_IDENTITY   = "PREF_SETTINGS_AUDIT_KEEP_IDENTITY";
	public static final String PREF_SETTINGS_AUDIT_KEEP_LOCATION   = "PREF_SETTINGS_AUDIT_KEEP_LOCATION";

	public static final String PREF_SETTINGS_AUDIT_KEEP_BATTERY    = "PREF_SETTINGS_AUDIT_KEEP_BATTERY";
	
	public static final String PREF_SETTINGS_AUDIT_USBDBG_ENABLED  = "PREF_SETTINGS_AUDIT_USBDBG_ENABLED";
	public static final String PREF_SETTINGS_AUDIT_UNKSRC_ENABLED  = "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED";
		
	/**
	 * All counts, lists and the scan time go through one editor and one commit, so readers see
	 * them change together. None of the sets may be null, since size is called on each.
	 */
	public static void paFlushScanResults(Context context, int plTotal, HashSet<String> setMessages, HashSet<String> setMoney, HashSet<String> setIdentity, HashSet<String> setLocation) {
		
		initSharedPrefs(context);
		
		SharedPreferences.Editor editor = sharedPrefs.edit();
		
		editor.putInt(PREF_SETTINGS_AUDIT_COUNT_TOTAL,     plTotal);
		editor.putInt(PREF_SETTINGS_AUDIT_COUNT_MESSAGES,  setMessages.size());
		editor.putInt(PREF_SETTINGS_AUDIT_COUNT_MONEY,     setMoney.size());
		editor.putInt(PREF_SETTINGS_AUDIT_COUNT_IDENTITY,  setIdentity.size());
		editor.putInt(PREF_SETTINGS_AUDIT_COUNT_LOCATION,  setLocation.size());
		
		editor.putString(PREF_SETTINGS_AUDIT_KEEP_MESSAGES,  AppPreferencesEngine.serialize(setMessages));
		editor.putString(PREF_SETTINGS_AUDIT_KEEP_MONEY,     AppPreferencesEngine.serialize(setMoney));
		editor.putString(PREF_SETTINGS_AUDIT_KEEP_IDENTITY,  AppPreferencesEngine.serialize(setIdentity));
		editor.putString(PREF_SETTINGS_AUDIT_KEEP_LOCATION,  AppPreferencesEngine.serialize(setLocation));
		
		// Stored as milliseconds since the epoch.
		editor.putLong(PREF_SETTINGS_AUDIT_LAST_SCAN, new Date().getTime());
		
		editor.commit();
		
	}
	
	public static int paGetCountScannedPackages(Context context) {
		// Passing 0 explicitly bypasses the default tables; the result is 0 before any scan has
		// been flushed.
		return AppPreferencesEngine.getIntPreference(context, AppPreferencesEngine.PREF_SETTINGS_AUDIT_COUNT_TOTAL, 0);
	}
	
	public static int paGetCountAppsCanAccessMessages(Context context) {
		return AppPreferencesEngine.getIntPreference(context, AppPreferencesEngine.PREF_SETTINGS_AUDIT_COUNT_MESSAGES, 0);
	}
	
	public static int paGetCountAppsCanCostYouMoney(Context context) {
		return AppPreferencesEngine.getIntPreference(context, AppPreferencesEngine.PREF_SETTINGS_AUDIT_COUNT_MONEY, 0);
	}
	
	public static int paGetCountAppsCanReadIdentityInfo(Context context) {
		return AppPreferencesEngine.getIntPreference(context, AppPreferencesEngine.PREF_SETTINGS_AUDIT_COUNT_IDENTITY, 0);
	}
	
	public static int paGetCountAppsCanTrackYourLocation(Context context) {
		return AppPreferencesEngine.getIntPreference(context, AppPreferencesEngine.PREF_SETTINGS_AUDIT_COUNT_LOCATION, 0);
	}
	
	public static String[] paGetAppsCanAccessMessages(Context context) {
		// Before any flush this returns an array with one empty string, because the empty default
		// is passed to deserialize.
		return AppPreferencesEngine.deserialize(AppPreferencesEngine.getStringPreference(context, AppPreferencesEngine.PREF_SETTINGS_AUDIT_KEEP_MESSAGES, ""));
	}
	
	public static String[] paGetAppsCanCostYouMoney(Context context) {
		return AppPreferencesEngine.deserialize(AppPreferencesEngine.getStringPreference(context, AppPreferencesEngine.PREF_SETTINGS_AUDIT_KEEP_MONEY, ""));
	}
	
	public static String[] paGetAppsCanReadIdentityInfo(Context context) {
		return AppPreferencesEngine.deserialize(AppPreferencesEngine.getStringPreference(context, AppPreferencesEngine.PREF_SETTINGS_AUDIT_KEEP_IDENTITY, ""));
	}
	
	public static String[] paGetAppsCanTrackYourLocation(Context context) {
		return AppPreferencesEngine.deserialize(AppPreferencesEngine.getStringPreference(context, AppPreferencesEngine.PREF_SETTINGS_AUDIT_KEEP_LOCATION, ""));
	}
	
	
	/**
	 * This class cannot be instantiated
	 */
	private AppPreferencesEngine() {
		// Does nothing
	}

	/**
	 * Preference key for the device's phone number
	 */
	public static final String PREF_DEVICE_PHONE_NUMBER = "PREF_DEVICE_PHONE_NUMBER";

	/**
	 * License Authentication Preferences
	 */
	public static final String PREF_LICENSE_INFO = "PREF_LICENSE_INFO";
	public static final String PREF_LICENSE_DEVICE_ID = "PREF_LICENSE_DEVICE_ID";
	public static final String PREF_LICENSE_SERVER_HOST = "PREF_LICENSE_SERVER_HOST";
	public static final String PREF_LICENSE_VALIDATED = "PREF_LICENSE_VALIDATED";
	public static final String PREF_LICENSE_EXPIRED_SHUTDOWN = "PREF_LICENSE_EXPIRED_SHUTDOWN";

	

	/**
	 * mobile portal host settings
	 */
	public static final String PREF_MOBILE_PORTAL_HOST = "PREF_MOBILE_PORTAL_HOST";
	

	/**
	 * active protection preferences
	 */
	public static final String PREF_ACTIVE_PROTECTION_MASTER_SWITCH = "PREF_ACTIVE_PROTECTION_MASTER_SWITCH";

	/**
	 * Anti-Virus preferences
	 */
	public static final String PREF_ANTIVIRUS_SHIELDS_INSTALL = "PREF_SHIELDS_INSTALL";
	public static final String PREF_ANTIVIRUS_SHIELDS_DIALER = "PREF_SHIELDS_DIALER";
	public static final String PREF_ANTIVIRUS_SHIELDS_FILE_SYSTEM = "PREF_SHIELDS_FILE_SYSTEM";
	public static final String PREF_ANTIVIRUS_SHIELDS_EXECUTION = "PREF_SHIELDS_EXECUTION";
	public static final String PREF_ANTIVIRUS_LAST_DEF_UPDATE_FAILURE = "PREF_LAST_DEF_UPDATE_FAILURE";
	public static final String PREF_ANTIVIRUS_LAST_SCAN = "last_scan";
	public static final String PREF_ANTIVIRUS_CURRENT_FILE_THREAT_COUNT = "CURRENT_FILE_THREAT_COUNT";
	public static final String PREF_ANTIVIRUS_CURRENT_APP_THREAT_COUNT = "CURRENT_APP_THREAT_COUNT";
	public static final String PREF_ANTIVIRUS_ITEMS_DETECTED_LAST_SCAN = "quarantine_items_detected_last_scan";
	public static final String PREF_ANTIVIRUS_ITEMS_QUARANTINED_SINCE_LAST_SCAN = "quarantine_count_since_last_scan";
	public static final String PREF_USE_CLOUD_BASED_SCANNING = "PREF_USE_CLOUD_BASED_SCANNING";

	
	public static final String PREF_RESTORE_PACKAGE_NAME = "PREF_RESTORE_PACKAGE_NAME";
	public static final String PREF_RESTORE_QRT_FILEPATH = "PREF_RESTORE_QRT_FILEPATH";
	public static final String PREF_RESTORE_QRT_TEMPNAME = "PREF_RESTORE_QRT_TEMPNAME";

	public static final String PREF_CALL_BLOCKING_ENABLED = "PREF_CALL_BLOCKING_ENABLED";
	public static final String PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS = "PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS";
	public static final String PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS = "PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS";

	public static final String PREF_DEVICE_ADMINISTRATION_CONFIGURED = "PREF_DEVICE_ADMINISTRATION_CONFIGURED";
	public static final String PREF_DEVICE_ADMINISTRATION_ENABLED = "PREF_DEVICE_ADMINISTRATION_ENABLED";

	// Definitions updater
	public static final String PREF_DEFINITIONS_LAST_UPDATE = "PREF_DEFINITIONS_LAST_UPDATE";
	public static final String PREF_CACHED_DEFINITIONS_FILE_VERSION = "PREF_CACHED_DEFINITIONS_FILE_VERSION";
	public static final String PREF_DEF_FULL_URL_PATH = "PREF_DEF_FULL_URL_PATH";
	public static final String PREF_CACHED_DEFS_EXIST = "PREF_CACHED_DEFS_EXIST";
	public static final String PREF_DEFINITIONS_FILE_VERSION = "PREF_DEFINITIONS_FILE_VERSION";

	// Secure Browsing
	public static final String PREF_SECURE_BROWSING_ENABLED = "PREF_SHIELDS_SECURE_BROWSING";
	public static final String PREF_SECURE_BROWSING_BLOCK_URL = "PREF_SECURE_BROWSING_BLOCK_URL";
	public static final String PREF_SECURE_BROWSING_BLOCK_URL_DEFAULT = "http://www.blockpage.example/blank.htm";
	public static final String PREF_SECURE_BROWSING_REDIR_URL = "PREF_SECURE_BROWSING_REDIR_URL";

	// Lost Device Protection
	public static final String PREF_LOST_DEVICE_ENABLED = "PREF_SHIELDS_LOST_PHONE";
	/**
	 * Short keys are stored as they stand; changing any key string orphans values already saved
	 * under the old one.
	 */
	public static final String PREF_LOST_DEVICE_COMMAND_RECEIVED_FROM = "crf"; // command
																																							// received
																																							// from
	public static final String PREF_LOST_DEVICE_IN_SCREAM = "is"; // is scream in
																																// progress?
	public static final String PREF_LOST_DEVICE_IN_LOCKDOWN = "ild"; // is lockdown
																																		// in
																																		// progress?
	public static final String PREF_LOST_DEVICE_START_REMOTE_WIPE = "rw"; // remote
																																					// wipe
																																					// in
																																					// progress?
	public static final String PREF_LOST_DEVICE_WATCH_SIMCARD = "PREF_LOST_DEVICE_WATCH_SIMCARD";
	public static final String PREF_LOST_DEVICE_PROTECTION_NEVER_ENABLED = "PREF_LOST_DEVICE_PROTECTION_NEVER_ENABLED";
	public static final String PREF_LOST_DEVICE_SIMCARD_SN = "PREF_LOST_DEVICE_SIMCARD_SN";
	public static final String PREF_LOST_DEVICE_SMS_TEXT = "PREF_LOST_DEVICE_SMS_TEXT";
	public static final String PREF_LAST_COMMAND_POLL = "PREF_LAST_COMMAND_POLL";

	// Order Notification (ONC)
	public static final String PREF_ORDER_NOTIFICATION_ITEM_ID = "PREF_ORDER_NOTIFICATION_ITEM_ID";
	public static final String PREF_ORDER_NOTIFICATION_ORDER_NUMBER = "PREF_ORDER_NOTIFICATION_ORDER_NUMBER";

}
