/*
 * Gathers the app's shared constants: intent actions, polling intervals, user-agent parts, SMS
 * task codes, Webroot preference keys and request codes, and enums for SIM-change actions,
 * enrollment states, registration methods and products. Config implements this interface, so it
 * uses L_TAG and EnrollStatus without qualification.
 */
package no.talrimex.mobilkontroll.samsung.global;

import android.os.Build;

public interface Constants
{
	// Intents
	String ACTION_DM_SET_PASSWORD = "no.evromex.tmkklient.ACTION_DM_SET_PASSWORD";
	String ACTION_DM_DISABLED = "no.evromex.tmkklient.ACTION_DM_DISABLED";
	String ACTION_NEW_UNINSTALL = "no.evromex.tmkklient.ACTION_NEW_UNINSTALL";
	String ACTION_NEW_INSTALL = "no.evromex.tmkklient.ACTION_NEW_INSTALL";
	String ACTION_NEW_EXCHANGE = "no.evromex.tmkklient.ACTION_NEW_EXCHANGE";

	// default values
	long DEFAULT_INTERVAL = 1000 * 3600 * 6;
	/**
	 * Intervals are in milliseconds: 1000 * 3600 * 6 = 21,600,000 (six hours), and roaming is
	 * 43,200,000 (twelve hours). Both products fit in int before widening to long, so nothing
	 * overflows.
	 */
	long DEFAULT_INTERVAL_ROAMING = 1000 * 3600 * 12;

	// Content type
	String CONTENT_TYPE = "text/xml";

	/**
	 * Config logs under this tag and prefixes each message with its own class tag.
	 */
	String L_TAG = "FMDM";

	String USER_AGENT_PREFIX = "tmk-mc";
	String OS_NAME = "Android";
	/**
	 * Built once when the interface is initialised, joining the parts with semicolons, for example
	 * "tmk-mc;Android;" followed by the OS release string.
	 */
	String USER_AGENT = USER_AGENT_PREFIX + ";" + OS_NAME + ";" + Build.VERSION.RELEASE;
	String CLIENTVERSION = "1.1.8.680";
	boolean PERSISTENT_LOGV = false;
	String DATETIME_FORMAT = "E dd. MMM yyyy, kk:mm";
	String DATETIME_FORMAT_SHORT = "dd. MMM yyyy";
	String APPNAME_FENNOLIX = "TELENOR";
	
	// SMS task types
	String SMSTASKTYPE_SYNC = "SC";
	String SMSTASKTYPE_WIPE_INTERNAL_MEMORY = "WI";
	String SMSTASKTYPE_WIPE_MEMORYCARD = "WM";
	String SMSTASKTYPE_LOCATE = "LR";
	String SMSTASKTYPE_CONNECTIVITY = "CO";
	String SMSTASKTYPE_APP_REPUTATION_UPDATE = "ARU";
	String SMSTASKTYPE_LOCK = "LC";

	// APN
	String APN_DEFAULT_IP = "0.0.0.0";

	// Alarms
	String DEF_UPDATE_ALARM = "no.talrimex.sikkermobil.DEF_UPDATE_ALARM";

	// Settings screens for unknown sources
	String UNKNOWN_SOURCES_SETTINGS_MENU_PRE_ANDROID_4 = "android.settings.APPLICATION_SETTINGS";
	String UNKNOWN_SOURCES_SETTINGS_MENU_POST_ANDROID_4 = "android.settings.SECURITY_SETTINGS";

	// Security software keys
	String WEBROOT_LAST_DEF_UPDATE = "LastDefUpdateAlarmFired";
	String WEBROOT_LAST_SCAN = "LastScan";
	String WEBROOT_LAST_ALARM_SCAN = "LastScanAlarm";
	String WEBROOT_NEXT_SCAN_ALARM = "NextScanAlarm";
	String WEBROOT_SCHED_SET = "SchedulingSet";
	String WEBROOT_SCHED_ENABLED = "SchedulingEnabled";
	String WEBROOT_SCAN_ALARM = "no.talrimex.sikkermobil.SCHEDULED_SCAN_ALARM";

	// Webroot request codes
	int WEBROOT_SCAN_REQUEST_CODE = 4567;
	int WEBROOT_DEFI_REQUEST_CODE = 5678;
	
	// Minimum supported API level by the remote wipe feature
	public static final int MINIMUM_WIPE_EXTERNAL_API_LEVEL = 9;
	
	/**
	 * Enum for different Sim Change Action Types.
	 * 
	 */
	public static enum SimChangeActionType
	{
		NotSet,
		Off,
		Lock,
		LockAndWipeMC,
		Wipe,
		WipeAndWipeMC;
	}
	
	/**
	 * Enum for different enrollment states.
	 * 
	 */
	public static enum EnrollStatus
	{
		/**
		 * Config.isProvisioned stores FinalizedSuccess.name() as the KEY_ENROLLSTATUS preference,
		 * so renaming a constant changes the stored text and strands values already saved.
		 */
		NotStarted,
		Started,
		StartedSuccess,
		StartedFailed,
		Finalized,
		FinalizedSuccess,
		FinalizedFailed,
	}
	
	/**
	 * Enum for the registration method.
	 *
	 */
	public static enum RegistrationType
	{
		PhoneNumber,
		Email,
		Longpin,
		MONACode;
	}

	public static enum Product
	{
		TMKDK,
		TMKNO,
		MOZO,
		SIKKERMOBIL,
	}
}
