/*
 * Central table of numeric and string result codes, plus one static slot holding the last error
 * recorded. Codes are grouped by feature into hundreds, for example 1000xx for HTTPS, 1002xx for
 * task handling and 2000xx for push. Each group's xx00 value is usually its base or unknown case.
 * The small values 0 to 7 report method outcomes, and several later groups restart at 1.
 * setLastErrorCode writes the slot and getLastTmkError reads it back, so only the latest value
 * survives. getErrorcodeFromSimChangeAction turns a SIM-change action into its report code.
 */
package no.talrimex.mobilkontroll.samsung.global;

/**
 * an exception base error repository for all error codes
 */
public class ErrorCodes
{
	/**
	 * Starts at 0, the same value as S_OK, until setLastErrorCode runs; being static, one value is
	 * shared by every caller in the process.
	 */
	private static int mLastErrorCode = 0;
	/**
	 * Short text tokens rather than numbers; they have no relation to the numeric ranges below.
	 */
	public static final String ERROR_STUB_MISSING_IMEI = "NoIMEI";
	public static final String ERROR_STUB_WRONG_IMEI = "IMEI";
	public static final String ERROR_STUB_DOWNLOAD_FAILED = "DownloadError";
	public static final String ERROR_STUB_ID_MISSING = "Id";
	public static final String ERROR_STUB_NO_NETWORK = "NoNetwork";
	public static final String ERROR_STUB_PAGE_MISSING = "Page";
	public static final String ERROR_STUB_MESSAGE = "Message";

	// method returns 
	public static final int S_OK = 0;
	public static final int E_LOOP = 1;
	public static final int E_FAIL = 2;
	public static final int S_SYNCRONIZE = 3;
	/**
	 * E_SMS is 3, the same value as S_SYNCRONIZE, so an equality test against either matches both,
	 * and one switch cannot hold case labels for both.
	 */
	public static final int E_SMS = 3;
	public static final int S_UPGRADE = 5;
	public static final int S_REGISTERED = 6;
	public static final int S_REQUIRE_OTP = 7;
	/**
	 * E_UNBOOTSTRAP fills value 4 between S_SYNCRONIZE and S_UPGRADE although it is declared last.
	 */
	public static final int E_UNBOOTSTRAP = 4;

	/**
	 * The text of UNBOOTSTRAP_UNKNOWN_ERROR equals the digits of the int ERROR_UNBOOTSTRAP, so a
	 * string reply and the numeric code line up.
	 */
	public static final String UNBOOTSTRAP_SUCCESS = "0";
	public static final String UNBOOTSTRAP_UNKNOWN_ERROR = "106000";

	// http connection errors
	public static final int ERROR_HTTPS_NO_HOSTNAME = 100001;
	public static final int ERROR_HTTPS_MAP_URL = 100002;
	public static final int ERROR_HTTPS_ESTABLISH_CONNECTION = 100003;
	public static final int ERROR_HTTPS_INTERNETOPEN = 100004;
	public static final int ERROR_HTTPS_INTERNETCONNECT = 100005;
	public static final int ERROR_HTTPS_OPENREQUEST = 100006;
	public static final int ERROR_HTTPS_SENDREQUEST = 100007;
	public static final int ERROR_HTTPS_QUERYINFO = 100008;
	public static final int ERROR_HTTPS_HTTPSTATUS = 100009;
	public static final int ERROR_HTTPS_QUERYINFOBUFFER = 100010;
	public static final int ERROR_HTTPS_OPENFILE = 100011;
	public static final int ERROR_HTTPS_INTERNET_READFILE = 100012;
	public static final int ERROR_HTTPS_BYTES_MISMATCH = 100013;
	public static final int ERROR_HTTPS_MD5_FAILED = 100014;
	public static final int ERROR_HTTPS_NOTMKFLAG = 100015;
	/**
	 * The base 100000 is declared after its members 100001 to 100015.
	 */
	public static final int ERROR_HTTPS_INITIALIZE = 100000;

	// wseps error codes
	public static final int ERROR_TASKS_XML_ERROR = 100201;
	public static final int ERROR_TASKS_XML_MALFORMED = 100202;
	public static final int ERROR_TASKS_XML_ACTIONMISSING = 100203;
	public static final int ERROR_TASKS_SERVERKEYMISSING = 100204;
	public static final int ERROR_TASKS_SERVERKEY = 100205;
	public static final int ERROR_TASKS_UNKNOWN_TASK = 100206;
	public static final int ERROR_TASKS_UNKNOWN_ERROR = 100207;
	public static final int ERROR_TASKS_NOT_IMPLEMENTED = 100208;
	/**
	 * Declared between 100208 and 100209, this base makes the task range 100200 to 100209 with no
	 * gaps.
	 */
	public static final int ERROR_TASKS_CONNECT_AND_GET_NEXT_TASK = 100200;
	public static final int ERROR_TASKS_NOT_ACTIVATED = 100209;

	// download error codes
	public static final int ERROR_DOWNLOADFILE_OUTOFMEMORY = 100701;
	public static final int ERROR_DOWNLOADFILE_MD5_ERROR = 100702;
	public static final int ERROR_DOWNLOADFILE_FILE_EXISTS = 100703;
	public static final int ERROR_DOWNLOADFILE_XML_ERROR = 100704;
	public static final int ERROR_DOWNLOADFILE_XML_MALFORMED = 100705;
	public static final int ERROR_DOWNLOADFILE_DOWNLOADPAGE_MISSING = 100706;
	/**
	 * The unknown case takes the base 100700; the specific download failures run 100701 to 100706.
	 */
	public static final int ERROR_DOWNLOADFILE_UNKNOWN_ERROR = 100700;

	// wipeMem error codes
	public static final int ERROR_WIPEMEM_UNKNOWN_ERROR = 100400;
	/**
	 * The wipeMem group has only its base 100400 and one specific code.
	 */
	public static final int ERROR_WIPEMEM_NO_CARDS_FOUND = 100401;

	// settings error codes
	public static final int ERROR_SETTINGS = 107000;

	// push notification error codes
	public static final int ERROR_PUSH_UNKNOWN = 200000;
	/**
	 * Push codes run 200000 to 200005; the 2xxxxx block holds a second set of feature groups, each
	 * in its own hundred.
	 */
	public static final int ERROR_PUSH_IMEI_WRONG = 200001;
	public static final int ERROR_PUSH_SERVERKEY_WRONG = 200002;
	public static final int ERROR_PUSH_CLIENTVERSION_WRONG = 200003;
	public static final int ERROR_PUSH_UNKNOWN_ACTION = 200004;
	public static final int ERROR_PUSH_SESSIONKEY_MISSING = 200005;

	// lock error codes
	public static final int ERROR_LOCK_UNKNOWN_ERROR = 100300;
	/**
	 * Lock codes run 100300 to 100305, with 100300 for the unknown case.
	 */
	public static final int ERROR_LOCK_XML_ERROR = 100301;
	public static final int ERROR_LOCK_XML_MALFORMED = 100302;
	public static final int ERROR_LOCK_XML_PINMISSING = 100303;
	public static final int ERROR_LOCK_XML_PINTOSHORT = 100304;
	public static final int ERROR_LOCK_XML_DEVICEKEYUSED = 100305;

	// upgradeSWPackage
	public static final int ERROR_UPGRADE_UNKNOWN = 109000;
	/**
	 * Upgrade codes run 109000 to 109004 with the base as the unknown case.
	 */
	public static final int ERROR_UPGRADE_STUB_NOT_INSTALLED = 109001;
	public static final int ERROR_UPGRADE_FILE_NOT_FOUND = 109002;
	public static final int ERROR_UPGRADE_COULD_NOT_LAUNCH_STUB = 109003;
	public static final int ERROR_UPGRADE_FILNAME_MISSING = 109004;

	// generic wipe error codes
	public static final int ERROR_OUT_OF_MEMORY = 900000;

	// uninstallapp
	public static final int ERROR_UNINSTALL_NOT_INSTALLED = 105000;
	/**
	 * Here the base 105000 means not installed, and the unknown case moves to 105001.
	 */
	public static final int ERROR_UNINSTALL_UNKNOWN_ERROR = 105001;
	public static final int ERROR_UNINSTALL_ADDED = 105002;

	// Wify error codes
	public static final int ERROR_WIFI_UNKNOWN_ERROR = 200300;
	/**
	 * Wifi codes run 200300 to 200305 with the base as the unknown case.
	 */
	public static final int ERROR_WIFI_INVALID_PARAMETERS = 200301;
	public static final int ERROR_WIFI_CONFIGURATION_NOT_SUPPORTED = 200302;
	public static final int ERROR_WIFI_COULD_NOT_BE_SAVED = 200303;
	public static final int ERROR_WIFI_COULD_NOT_BE_ADDED = 200304;
	public static final int ERROR_WIFI_COULD_NOT_BE_ENABLED = 200305;

	// Settings.SetTimer
	public static final int ERROR_TIME_UNKNOWN = 104000;

	// Exchange errors
	public static final int ERROR_EXCHANGE_UNKNOWN_ERROR = 101000;
	/**
	 * Exchange codes run 101000 to 101008 with the base as the unknown case.
	 */
	public static final int ERROR_EXCHAGNE_ALREADY_CONFIGURED = 101001;
	public static final int ERROR_EXCHANGE_MISSING_PARAMETERS = 101002;
	public static final int ERROR_EXCHANGE_ADDED = 101003;
	public static final int ERROR_EXCHANGE_SETUP = 101004;
	public static final int ERROR_EXCHANGE_REPORT = 101005;
	public static final int ERROR_EXCHANGE_USER_CANCELLED = 101006;
	public static final int ERROR_EXCHANGE_PERMISSION_DENIED = 101007;
	public static final int ERROR_EXCHANGE_PREFERRED_CLIENT_NOT_FOUND = 101008;

	// Favorities wipe exception
	public static final int ERROR_FAVORITE_UNKNOWN = 102000;

	// status
	public static final int ERROR_STATUS_GLOBAL = 103000;
	/**
	 * Status codes run 103000 to 103002.
	 */
	public static final int ERROR_STATUS_CURRENT_NODE = 103001;
	public static final int ERROR_STATUS_COULD_NOT_CONNECT = 103002;

	// installation
	public static final int ERROR_INSTALL_UNKNOWN_ERROR = 100800;
	public static final int ERROR_INSTALL_FILE_NOT_FOUND = 100801;
	public static final int ERROR_INSTALL_USER_CANCELED = 100802;
	public static final int ERROR_INSTALL_CORRUPT_INSTALLATIONFILE = 100803;
	public static final int ERROR_INSTALL_OUT_OF_MEMORY = 100804;
	public static final int ERROR_INSTALL_SECURITY_ERROR = 100805;
	public static final int ERROR_INSTALL_INSTALLPROCESS_ERROR = 100806;
	public static final int ERROR_INSTALL_XML_ERROR = 100807;
	/**
	 * Install codes skip 100808 and 100809; the added and report cases continue at 100810 and
	 * 100811.
	 */
	public static final int ERROR_INSTALL_ADDED = 100810;
	public static final int ERROR_INSTALL_REPORT = 100811;

	// certificate
	public static final int ERROR_CERT_UNKNOWN_ERROR = 100900;
	/**
	 * Certificate codes run 100900 to 100902.
	 */
	public static final int ERROR_CERT_XML_ERROR = 100901;
	public static final int ERROR_CERT_ADDED = 100902;

	// selectivewipe
	public static final int ERROR_SELECTIVE_WIPE_FAVORITE_NOT_FOUND = 200501;
	/**
	 * Selective-wipe codes start at 200501, with no value at the 200500 base; they run through
	 * 200515.
	 */
	public static final int ERROR_SELECTIVE_WIPE_FAVORITE_UNKNOWN_ERROR = 200502;
	public static final int ERROR_SELECTIVE_WIPE_WIFI_NOT_FOUND = 200503;
	public static final int ERROR_SELECTIVE_WIPE_WIFI_UNKNOWN_ERROR = 200504;
	public static final int ERROR_SELECTIVE_WIPE_APN_NOT_FOUND = 200505;
	public static final int ERROR_SELECTIVE_WIPE_APN_UNKNOWN_ERROR = 200506;
	public static final int ERROR_SELECTIVE_WIPE_APN_PERMISSION_DENIED = 200507;
	public static final int ERROR_SELECTIVE_WIPE_APN_UNKNOWN = 200508;
	public static final int ERROR_SELECTIVE_WIPE_UNINSTALL_UNKNOWN = 200509;
	public static final int ERROR_SELECTIVE_WIPE_UNINSTALL_PERMISSION_DENIED = 200510;
	public static final int ERROR_SELECTIVE_WIPE_UNINSTALL_NOT_FOUND = 200511;
	public static final int ERROR_SELECTIVE_WIPE_EXCHANGE_NOT_FOUND = 200512;
	public static final int ERROR_SELECTIVE_WIPE_EXCHANGE_MISSING_PARAMETERS = 200513;
	public static final int ERROR_SELECTIVE_WIPE_EXCHANGE_UNKNOWN = 200514;
	public static final int ERROR_SELECTIVE_WIPE_EXCHANGE_PERMISSION_DENIED = 200515;

	// reboot / unbootstrap
	public static final int ERROR_REBOOT = 100500;
	/**
	 * ERROR_REBOOT is 100500, unlike ERROR_REBOOT_STARTED, which is 1.
	 */
	public static final int ERROR_UNBOOTSTRAP = 106000;

	// locksettings
	public static final int ERROR_LOCKSETTINGS_UNKNOWN_ERROR = 200100;
	/**
	 * Lock-settings codes run 200100 to 200104.
	 */
	public static final int ERROR_LOCKSETTINGS_XML_ERROR = 200101;
	public static final int ERROR_LOCKSETTINGS_XML_MALFORMED = 200102;
	public static final int ERROR_LOCKSETTINGS_INVALID_TIMEOUT = 200103;
	public static final int ERROR_LOCKSETTINGS_PASSWORDSTYLE_NOT_SUPPORTED = 200104;

	// connection
	public static final int ERROR_CONN_UNKNOWN = 108000;
	/**
	 * Connection codes run 108000 to 108002.
	 */
	public static final int ERROR_CONN_NOT_DELETE_OLD = 108001;
	public static final int ERROR_CONN_XMLOVERRIDE = 108002;

	// wipeInternal
	public static final int ERROR_WIPEINT_UNKNOWN = 100600;
	/**
	 * WipeInternal codes run 100600 to 100602.
	 */
	public static final int ERROR_WIPEINT_DATA_NOT_DELETED = 100601;
	public static final int ERROR_WIPEINT_NOT_WIPED_AFTER_REBOOT = 100602;

	// Enterprise App Store status
	public static final int ERROR_ENTERPRISEAPPSTORE_NOT_PRESENT = 1;
	/**
	 * This group restarts at 1, so its values 1 to 3 coincide with E_LOOP, E_FAIL and
	 * S_SYNCRONIZE/E_SMS and with the groups that follow.
	 */
	public static final int ERROR_ENTERPRISEAPPSTORE_DISABLED = 2;
	public static final int ERROR_ENTERPRISEAPPSTORE_UNKNOWN = 3;

	// Install application from App Store
	public static final int ERROR_INSTALLAPP_NOT_FOUND = 1;
	public static final int ERROR_INSTALLAPP_UNKNOWN = 2;

	// getDeviceStatus
	public static final int ERROR_GETDEVICESTATUS_UNKNOWN_DEVICE = 1;
	/**
	 * The getDeviceStatus values 1 to 3 repeat the numbering of the neighbouring small groups.
	 */
	public static final int ERROR_GETDEVICESTATUS_UNKNOWN = 2;
	public static final int ERROR_GETDEVICESTATUS_UNKNOWN2 = 3;

	// performAction
	public static final int ERROR_PERFORMACTION_UNKNOWN_DEVICE = 1;
	public static final int ERROR_PERFORMACTION_UNKNOWN = 2;

	// requestLongPin
	public static final int ERROR_REQUESTLONGPIN_UNKNOWN_DEVICE = 1;
	public static final int ERROR_REQUESTLONGPIN_UNKNOWN = 2;
	/**
	 * At 3, this is the only requestLongPin value beyond the shared 1 and 2.
	 */
	public static final int ERROR_REQUESTLONGPIN_MAX_DEVICECOUNT_REACHED = 3;

	// reboot
	public static final int ERROR_REBOOT_STARTED = 1;

	// encrypt sdCard
	public static final int ERROR_ENCRYPTION_UNKNOWN_ERROR = 200200;
	/**
	 * Encryption codes run 200200 to 200203.
	 */
	public static final int ERROR_ENCRYPTION_NO_MEMORYCARD = 200201;
	public static final int ERROR_ENCRYPTION_FAILED_INTERNAL = 200202;
	public static final int ERROR_ENCRYPTION_FAILED_EXTERNAL = 200203;

	// location services
	public static final int ERROR_LOCATION_NOT_AVAILABLE = 200701;
	public static final int ERROR_LOCATION_NETWORK_NOT_AVAILABLE = 200702;
	public static final int ERROR_LOCATION_DEVICE_NOT_AVAILABLE = 200703;
	public static final int ERROR_LOCATION_DEVICE_PUSH_QUARANTINE = 200704;
	/**
	 * The base 200700 is declared after 200701 to 200704.
	 */
	public static final int ERROR_NO_NETWORK = 200700;
	/**
	 * The value 200701 is also ERROR_LOCATION_NOT_AVAILABLE, so the two cannot be told apart by
	 * value.
	 */
	public static final int ERROR_UNKNOWN_NETWORK_ERROR = 200701;
	public static final int ERROR_LOCATION_DEVICE_NOT_ACCEPTED = 200705;
	public static final int ERROR_LOCATION_SERVICES_NOT_AVAILABLE = 200706;
	public static final int ERROR_LOCATION_NOT_FOUND = 200707;
	public static final int ERROR_LOCATION_SESSIONID_NOT_VALID = 200708;

	/**
	 * Takes 200799, the top of the hundred, because ERROR_NO_NETWORK already holds the 200700
	 * base.
	 */
	public static final int ERROR_LOCATION_UNKNOWN = 200799;

	// restrictions
	public static final int ERROR_RESTRICTION_CAMERA_UNKNOWN_ERROR = 200400;
	/**
	 * Camera restriction codes run 200400 to 200402.
	 */
	public static final int ERROR_RESTRICTION_CAMERA_POLICY_NOT_GRANTED = 200401;
	public static final int ERROR_RESTRICTION_CAMERA_NOT_SUPPORTED = 200402;

	// sim change
	public static final int ERROR_SIMCHANGE = 110000;
	/**
	 * The SIM-change base sits at 110000, while the grace and report codes live in 2006xx.
	 */
	public static final int ERROR_SIMCHANGE_GRACE_UNKNOWN = 200601;
	public static final int ERROR_SIMCHANGE_GRACE_SESSIONKEY_ADDED = 200602;
	public static final int ERROR_SIMCHANGE_REPORT_NEW_WITHOUT_ACTIONS_TAKEN = 200603;
	public static final int ERROR_SIMCHANGE_REPORT_NEW_WITH_LOCK = 200604;
	public static final int ERROR_SIMCHANGE_REPORT_NEW_WITH_LOCK_AND_MC = 200605;
	public static final int ERROR_SIMCHANGE_REPORT_NEW_WITH_WIPE = 200606;
	/**
	 * Numeric order differs from declaration order here: 200608 is assigned before
	 * ERROR_SIMCHANGE_REPORT_ERROR takes 200607.
	 */
	public static final int ERROR_SIMCHANGE_REPORT_NEW_WITH_WIPE_AND_MC = 200608;
	public static final int ERROR_SIMCHANGE_REPORT_ERROR = 200607;

	/**
	 * The enrol codes 3 and 7 repeat S_SYNCRONIZE/E_SMS and S_REQUIRE_OTP, so they are
	 * distinguishable only by context.
	 */
	public static final int ERROR_ANDROID_ENROLL_ORDER_SERVICE = 999;
	public static final int ERROR_ANDROID_ENROLL_WRONG_SECURITY_CODE = 3;  // Kode for feil Laas
	public static final int ERROR_ANDROID_ENROLL_WRONG_OTP = 7;

	/**
	 * Stores the code in the shared slot and returns it, so a caller can record and return in one
	 * statement; for example, setLastErrorCode(100003) returns 100003, and getLastTmkError then
	 * gives 100003 until the next call.
	 */
	public static int setLastErrorCode(int errorCode)
	{
		mLastErrorCode = errorCode;
		return mLastErrorCode;
	}

	/**
	 * Returns the most recent stored value, or 0 if nothing was stored; reading does not clear the
	 * slot.
	 */
	public static int getLastTmkError()
	{
		return mLastErrorCode;
	}

	/**
	 * Maps each of the five listed actions to a 2006xx report code; for example, Lock gives 200604
	 * and WipeAndWipeMC gives 200608.
	 */
	public static int getErrorcodeFromSimChangeAction(Constants.SimChangeActionType simchangeAction)
	{
		switch (simchangeAction)
		{
		case Off:
			return ERROR_SIMCHANGE_REPORT_NEW_WITHOUT_ACTIONS_TAKEN;
		case Lock:
			return ERROR_SIMCHANGE_REPORT_NEW_WITH_LOCK;
		case LockAndWipeMC:
			return ERROR_SIMCHANGE_REPORT_NEW_WITH_LOCK_AND_MC;
		case Wipe:
			return ERROR_SIMCHANGE_REPORT_NEW_WITH_WIPE;
		case WipeAndWipeMC:
			return ERROR_SIMCHANGE_REPORT_NEW_WITH_WIPE_AND_MC;
		}
		// Any action constant not listed in the switch falls through to this return, 200607.
		return ERROR_SIMCHANGE_REPORT_ERROR;
	}
}
