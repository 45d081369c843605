package no.talrimex.mobilkontroll.samsung.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;

/**
 * Wraps the app's default SharedPreferences behind typed getters and setters, and reads SIM and
 * device identifiers from TelephonyManager; the preference keys below are the stored names, so
 * renaming a value orphans data already saved under the old one.
 */
public class Config implements Constants
{
	private static final String CLASS_TAG = "Config: ";

	/* SharedPreferenceKeys */
	public static final String KEY_IMSI_OLD = "key_imsi_old";
	public static final String KEY_IMSI_V2 = "key_imsi_v2";
	public static final String KEY_ICCID_OLD = "key_iccid_old";
	public static final String KEY_ICCID_V2 = "key_iccid_v2";
	public static final String KEY_ACTIVESYNC_ID = "key_activesyncID";
	public static final String KEY_LAST_SYNC = "key_lastsync";
	public static final String KEY_SK = "key_sk";
	public static final String KEY_PIN = "key_pin";
	public static final String KEY_OTP = "key_otp";
	public static final String KEY_REGISTRATION_METHOD = "reg_method";

	public static final String KEY_REGISTRATION_ID = "reg_id";
	public static final String KEY_NEXTCONNECTION_ISSET = "key_nextconnection_set";
	public static final String KEY_NEXTCONNECTION = "key_nextconnection";
	public static final String KEY_SHOULD_SHOW_LOCK_STATUS = "key_shouldshowlockstatus";
	public static final String KEY_SHOW_ALL_LOCATION_SAMPLES = "showallsampes";	
	public static final String KEY_IS_CLIENT_UPGRADED = "key_clientupgraded";
	public static final String KEY_IS_ROAMING = "key_isroaming";
	public static final String KEY_UPGRADE_REPORT = "key_upgradereport";
	public static final String KEY_SEND_REBOOT_REPORT = "send_reboot_report";
	public static final String KEY_NEXT_ALARM = "key_nextAlarm";
	public static final String KEY_DISABLING_WIFI_FOR_MONA = "key_dis_wif_mon";
	public static final String KEY_INSTALL_APKS = "keyInstallApks";
	public static final String KEY_UNINSTALL_APKS = "keyUnInstallApks";
	public static final String KEY_ERRORMESSAGE = "key_errormessage";
	public static final String KEY_DEVICEKEY = "key_devicekey";
	public static final String KEY_SESSIONKEY = "key_sessionkey";
	public static final String KEY_SERVERKEY = "key_serverkey";
	public static final String KEY_ENROLLSTATUS = "key_enrollstatus";
	public static final String KEY_LAST_LOCATE_SESSIONID = "last_locate_sessionid";
	public static final String KEY_INTERVAL = "key_interval";
	public static final String KEY_INTERVAL_ENABLED= "key_interval_enabled";
	public static final String KEY_IS_BOOTSTRAPSTARTED = "key_bootstrapstarted";
	public static final String KEY_IS_UNBOOTSTRAPPED = "key_is_unbootstrapped";
	public static final String KEY_BOOTSTRAP_TIMESTAMP = "key_bootstrap_timestamp";
	public static final String KEY_STUBKEY = "stubkey";
	public static final String KEY_IS_PASSWORDREQUIRED = "key_is_password_required";
	public static final String KEY_ROAMINGINTERVAL_ENABLED = "key_r_interval_enabled";
	public static final String KEY_ROAMINGINTERVAL = "key_roaminginterval";
	public static final String KEY_INTERVAL_ROAMING = "key_interval_roaming";
	public static final String KEY_INTERVAL_ROAMING_ENABLED= "key_interval_roaming_enabled";
	public static final String KEY_SIMCHANGE_SENT = "keyIsSimChangeSent";
	public static final String KEY_SIMCHANGE_GRACE_SESSIONKEY = "key_simchange_grace_sessionkey";
	public static final String KEY_STARTUP_ACTION = "key_startupIntent";
	public static final String KEY_SIM_OPERATOR = "key_sim_operator";
	public static final String KEY_PASSWORD_QUALITY = "key_password_quality";
	public static final String KEY_PASSWORD_LENGTH = "key_password_length";
	public static final String KEY_MAX_FAILED_PW = "key_max_failed_pw";
	public static final String KEY_MAX_LOCK_TIMEOUT = "key_max_lock_timeout";
	public static final String KEY_HAS_SECUREEMAIL = "key_has_secure_email";
	public static final String KEY_GCM_REG_ID = "key_gcm_reg_id";
	public static final String KEY_APP_VERSION = "key_app_version";
	public static final String KEY_REQUIRE_BOOTSTRAP = "keyRequireBootstrap";
	public static final String KEY_UPGRADE = "keyIsUpgraded";
	public static final String KEY_UPGRADE_FILE = "keyUpgradeFile";
	public static final String KEY_UPGRADE_STATUS = "keyUpgradeStatus";
	public static final String KEY_UPGRADE_BOOTSTRAP = "keyUpgradeBootstrap";
	public static final String KEY_UPGRADE_CLEARSETTINGS = "keyUpgradeClearSettings";
	public static final String KEY_UPGRADE_SYNC = "keyUpgradeSync";
	public static final String KEY_REBOOT_SENDREPORT = "keyRebootSendReport";
	public static final String KEY_WIPE_SENDREPORT = "key_wipe_report"; 
	public static final String KEY_OTP_RETRIES = "key_otp_retries";
	public static final String KEY_SAMSUNG_LICENCE_ACTIVE = "key_license_active";
	public static final String KEY_REQUIRE_OTP = "key_require_otp";
	public static final String KEY_DEVICE_IS_WIPED = "key_device_is_wiped";
	public static final String KEY_SIMCHANGE_WHITELIST = "key_simchange_whitelist";
	public static final String KEY_SIMCHANGE_WHITELIST_VERSION = "key_simchange_whitelist_version";
	public static final String KEY_LAST_DEVICESTATUS_UPDATE = "key_lastdevicestatus_update";
	public static final String KEY_LAST_APPSTORE_UPDATE = "key_lastappstore_update";
	public static final String KEY_IS_DEVICEADMIN_ENABLED = "keyIsDeviceAdminEnabled";
	public static final String KEY_SETUP_EXCHANGE = "setupExchange";
	public static final String KEY_SHOW_DRAWER = "key_show_drawer_on_startup";
	public static final String KEY_VERSIONCODE_68 = "vc_68";
	public static final String KEY_SHOULD_UPDATE_DEVICES_68 = "devices_68";
	public static final String KEY_SHOULD_UPDATE_SCHEDULE_68 = "schedule_68";	
	private static final String KEY_SERIAL_NUMBER = "key_serial_number";
	private static final String KEY_IMEI = "key_imei";
	public static final String KEY_SIMCHANGE_ACTION_TYPE = "key_simchange_actiontype";
	public static final String KEY_SIMCHANGE_DEFAULT_LOCKPIN = "key_simchange_default_lockkey";
	public static final String KEY_SEEN_WELCOMESCREEN = "key_seen_welcome";
	
	/**
	 * Defaults returned by the getters when a key is absent; a null string is what isProvisioned
	 * compares against to detect a missing enrollment status.
	 */
	public static final String DEFAULT_STRING_VALUE = null;
	/**
	 * -1 lets callers tell "never stored" apart from a stored zero for numeric keys.
	 */
	public static final long DEFAULT_LONG_VALUE = -1;
	public static final int DEFAULT_INTEGER_VALUE = -1;
	public static final boolean DEFAULT_BOOLEAN_VALUE = false;
	public static final float DEFAULT_FLOAT_VALUE = -1;

	private SharedPreferences mSharedPreferences = null;
	private SharedPreferences.Editor mEditor = null;

	private Context mContext = null;
	private TelephonyManager mTelephonyManager = null;
	private boolean LOCAL_LOGV = false;

	/**
	 * The editor is created once and reused, so edits queued by the Linked methods stay pending on
	 * this instance until some commit runs, including one made by an unrelated setter.
	 */
	@SuppressLint("CommitPrefEdits")
	public Config()
	{
		mContext = FMDMApplication.getAppContext();

		// Without an application context both fields stay null and every preference or telephony
		// call on this instance throws a NullPointerException.
		if(mContext != null)
		{
			this.LOCAL_LOGV = FlavorHelper.getBoolean(R.bool.local_logv);
			
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			mEditor = mSharedPreferences.edit();
		}
	}

	/**
	 * Stores values on SharedPreference
	 *
	 * @param <T>
	 * @param key
	 * @param value
	 */
	public <T> void setValue(String key, T value)
	{
		// A null value is written as a null string, which removes the key, so a later getter
		// returns the default rather than a stored value.
		if(null == value)
			mEditor.putString(key, null);
		else if(value instanceof String)
			mEditor.putString(key, (String) value);
		else if(value instanceof Integer)
			mEditor.putInt(key, (Integer) value);
		else if(value instanceof Long)
			mEditor.putLong(key, (Long) value);
		else if(value instanceof Boolean)
			mEditor.putBoolean(key, (Boolean) value);
		else if(value instanceof Float)
			mEditor.putFloat(key, (Float) value);

		// commit() writes synchronously, so this blocks the calling thread on disk I/O.
		mEditor.commit();
	}

	/**
	 * NOTE: Remember to call commit when need the values to to be persisted
	 *
	 * @param <T>
	 * @param key
	 * @param value
	 */
	public <T> void setValueLinked(String key, T value)
	{
		if(null == value)
			mEditor.putString(key, null);
		else if(value instanceof String)
			mEditor.putString(key, (String) value);
		else if(value instanceof Integer)
			mEditor.putInt(key, (Integer) value);
		else if(value instanceof Long)
			mEditor.putLong(key, (Long) value);
		else if(value instanceof Boolean)
			mEditor.putBoolean(key, (Boolean) value);
		else if(value instanceof Float)
			mEditor.putFloat(key, (Float) value);
	}

	/**
	 * Removes value from SharedPreference
	 *
	 * @param key
	 */
	public void removeValue(String key)
	{
		mEditor.remove(key);
		mEditor.commit();
	}

	/**
	 * @param keys
	 *            - names of keys to be removed
	 */
	public void removeValues(ArrayList<String> keys)
	{
		// Every removal is queued first and written in a single commit.
		for(String key: keys)
			mEditor.remove(key);

		mEditor.commit();
	}

	/**
	 * NOTE: Remember to call commit when need the values to to be persisted
	 *
	 * @param key
	 */
	public void removeValuesLinked(String key)
	{
		mEditor.remove(key);
	}

	/**
	 * Commits all recent changes to Shared Preferences
	 */
	public void commitValues()
	{
		mEditor.commit();
	}

	/**
	 * Sets multiple values in SharedPreference
	 *
	 * @param values
	 */
	public void setValues(Hashtable<String, Object> values)
	{
		Set<String> keys = values.keySet();

		for(String key: keys)
		{
			Object value = values.get(key);

			// Null values and unsupported types fall through every branch and are skipped, so they
			// neither store nor remove anything.
			if(value instanceof String)
				mEditor.putString(key, (String) value);
			else if(value instanceof Integer)
				mEditor.putInt(key, (Integer) value);
			else if(value instanceof Long)
				mEditor.putLong(key, (Long) value);
			else if(value instanceof Boolean)
				mEditor.putBoolean(key, (Boolean) value);
			else if(value instanceof Float)
				mEditor.putFloat(key, (Float) value);
		}

		mEditor.commit();
	}

	public void clearValues()
	{
		// Clears every key in the default preferences, not just the ones named in this class.
		mEditor.clear();
		mEditor.commit();
	}

	public String getStringValue(String key)
	{
		return mSharedPreferences.getString(key, DEFAULT_STRING_VALUE);
	}

	public int getIntegerValue(String key)
	{
		return mSharedPreferences.getInt(key, DEFAULT_INTEGER_VALUE);
	}

	public long getLongValue(String key)
	{
		return mSharedPreferences.getLong(key, DEFAULT_LONG_VALUE);
	}

	/**
	 * A missing key reads as false, indistinguishable from a stored false; use hasKey when that
	 * matters.
	 */
	public boolean getBooleanValue(String key)
	{
		return mSharedPreferences.getBoolean(key, DEFAULT_BOOLEAN_VALUE);
	}

	public float getFloatValue(String key)
	{
		return mSharedPreferences.getFloat(key, DEFAULT_FLOAT_VALUE);
	}

	public boolean hasKey(String key)
	{
		// getAll() builds a map of every entry, so this costs more than a single typed lookup.
		return mSharedPreferences.getAll().containsKey(key);
	}
	
	/**
	 * Determines whether or not the SIM has changed since the last time this function was called.
	 * It uses the following order while checking: IMSI, ICCID.
	 * 
	 * @return true if the SIM has changed since the last save, false otherwise.
	 */
	public boolean shouldSendSimChange()
	{
		boolean ret = false;
		String savedIMSI = getStringValue(KEY_IMSI_V2);
		String currentIMSI = getIMSI();
		String savedICCID = getStringValue(KEY_ICCID_V2);
		String currentICCID = getICCID();

		// Comparison runs only once both identifiers have been stored; the first call seeds them
		// and returns false.
		if(!TextUtils.isEmpty(savedIMSI) && !TextUtils.isEmpty(savedICCID))
		{
			// An empty current value never counts as a change, so a SIM that cannot be read does
			// not trigger a report.
			if(!TextUtils.isEmpty(currentIMSI) && !currentIMSI.equals(savedIMSI))
			{
				// IMSI has changed!
				setValue(KEY_IMSI_OLD, savedIMSI);
				setValue(KEY_IMSI_V2, currentIMSI);
				ret = true;
			}
			
			// Checked independently of the IMSI, so either identifier changing is enough to return
			// true.
			if(!TextUtils.isEmpty(currentICCID) && !currentICCID.equals(savedICCID))
			{
				// ICCID has changed!
				setValue(KEY_ICCID_OLD, savedICCID);
				setValue(KEY_ICCID_V2, currentICCID);
				ret = true;
			}
		}
		else
		{
			if(!TextUtils.isEmpty(currentIMSI) || !TextUtils.isEmpty(currentICCID))
			{
				// These should only get set if either isn't null, otherwise we'll save an empty string instead of null.
				setValueLinked(KEY_IMSI_V2, currentIMSI);
				setValueLinked(KEY_ICCID_V2, currentICCID);
				commitValues();
			}
				
			// Since we're initializing both of these to current values, it's safe to say we shouldn't send sim change.
			ret = false;
		}

		return ret;
	}

	/**
	 * Returns a String that identifies the device
	 * 
	 * @return
	 */
	public String getUUID(boolean shouldSave)
	{
		// Falls back from IMEI to serial number to Android ID, taking the first non-empty value.
		String uuid = getImei(shouldSave);

		if(TextUtils.isEmpty(uuid))
		{
			// Serial Number is only read above API level 9
			uuid = getSerialNumber(shouldSave);

			if(TextUtils.isEmpty(uuid))
			{
				// Android ID is only read above API level 9
				uuid = getAndroidId(shouldSave);
				
				// An empty string is normalised to null so callers have a single "no identifier"
				// value.
				if(TextUtils.isEmpty(uuid))
					uuid = null;
			}
		}

		return uuid;
	}
	
	/**
	 * Checks for IMSI number by checking several times it's status.
	 * 
	 * @return IMSI
	 */
	private String getIMSI()
	{
		int state = 0;
		int counter = 0;
		String imsi = null;
		
		if(mTelephonyManager == null)
		{
			mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		while(counter < 300)
		{
			state = mTelephonyManager.getSimState();

			if(LOCAL_LOGV)
				Log.d(L_TAG, CLASS_TAG + "SimState: " + state);

			if(TelephonyManager.SIM_STATE_READY == state)
			{
				break;
			}
			else if(TelephonyManager.SIM_STATE_ABSENT == state ||
					TelephonyManager.SIM_STATE_UNKNOWN == state)
			{
				return null;
			}

			if(LOCAL_LOGV)
				Log.v(L_TAG, CLASS_TAG + "Sim not ready, sleeping");
			
			counter++;

			try
			{
				// Interruption is swallowed, so an interrupted thread keeps polling instead of
				// stopping.
				Thread.sleep(1000L);
			}
			catch(InterruptedException e)
			{
			}
		}// Sim state loop end.

		// An extra pause after the loop, whether it ended on READY or after 300 tries, before the
		// subscriber ID is read.
		try
		{
			Thread.sleep(1000L);
		}
		catch(InterruptedException e)
		{
			if(LOCAL_LOGV)
				Log.v(L_TAG, CLASS_TAG + Log.getStackTraceString(e));
		}
		
		imsi = mTelephonyManager.getSubscriberId();

		if(LOCAL_LOGV)
			Log.d(L_TAG, CLASS_TAG + "Found imsi: \"" + imsi + "\" after " + counter + " retries.");
		
		// A null subscriber ID waits a second and reads the subscriber ID once more.
		if(imsi == null)
		{
			try
			{
				Thread.sleep(1000L);
			}
			catch(InterruptedException e)
			{
			}

			imsi = mTelephonyManager.getSubscriberId();
		}

		if(imsi != null)
		{
			// Values shorter than 14 characters are replaced with the SIM serial number, so the
			// returned value may be an ICCID rather than an IMSI.
			if(imsi.length() < 14)
			{
				if(LOCAL_LOGV)
					Log.v(L_TAG, CLASS_TAG + "IMSI to short to be imsi, using SimSerialNumber: " + mTelephonyManager.getSimSerialNumber());
				imsi = mTelephonyManager.getSimSerialNumber();
			}

			// Saves SIM Operator
			setValue(KEY_SIM_OPERATOR, mTelephonyManager.getSimOperator());
		}

		return imsi;
	}

	/**
	 * Method to get device IMEI
	 * If shouldSaveToSettings is set to true, the IMEI is also stored in the preferences.
	 * 
	 * @param shouldSaveToSettings = determines whether or not IMEI should be stored in shared preferences
	 * @return deviceId
	 */
	private String getImei(boolean shouldSaveToSettings)
	{
		if(mTelephonyManager == null)
			mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);;

		String deviceId;

		// Both branches read the same device ID; only the first also persists it, possibly as
		// null, which removes the key.
		if(shouldSaveToSettings)
		{
			deviceId = mTelephonyManager.getDeviceId();
			setValue(KEY_IMEI, deviceId);
		}
		else
		{
			deviceId = mTelephonyManager.getDeviceId();
		}

		return deviceId;
	}

	/**
	 * Returns SIM Serial Number
	 * 
	 * @return
	 */
	private String getICCID()
	{
		if(mTelephonyManager == null)
			mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		return mTelephonyManager.getSimSerialNumber();
	}

	/**
	 * Method to get Serial Number (only read above API level 9)
	 * 
	 * @param shouldSaveToPreferences
	 *            = determines whether or not Serial Number should be saved to the shared preferences
	 * @return Serial Number of the device
	 */
	@SuppressLint("InlinedApi")
	private String getSerialNumber(boolean shouldSaveToPreferences)
	{
		String serialNumber = "";

		// On API level 9 and below the empty string is returned and nothing is saved.
		if(android.os.Build.VERSION.SDK_INT > 9)
		{
			serialNumber = android.os.Build.SERIAL;

			if(shouldSaveToPreferences)
				this.setValue(Config.KEY_SERIAL_NUMBER, serialNumber);
		}

		return serialNumber;
	}

	/**
	 * Method to get the device Android ID
	 * 
	 * @param shouldSaveToPreferences
	 *            = determines whether or not Android id should be saved to the shared preferences
	 * @return Android ID
	 */
	private String getAndroidId(boolean shouldSaveToPreferences)
	{
		String androidId = "";

		// Same API gate as getSerialNumber; the empty result makes getUUID fall through to null.
		if(android.os.Build.VERSION.SDK_INT > 9)
		{
			androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

			if(shouldSaveToPreferences)
				this.setValue(Config.KEY_SERIAL_NUMBER, androidId);
		}

		return androidId;
	}

	/**
	 * Method to check if the device is roaming
	 * 
	 * @return roamingState
	 */
	public boolean isDeviceRoaming()
	{
		if(mTelephonyManager == null)
			mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		return mTelephonyManager.isNetworkRoaming();
	}

	/**
	 * Checks whether there is any connection on DATA connection
	 * 
	 * @return isDataConnected
	 */
	public boolean isDeviceConnected()
	{
		if(mTelephonyManager == null)
			mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		// Only the DATA_CONNECTED state counts; connecting, suspended and Wi-Fi-only all return
		// false.
		return mTelephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
	}

	/**
	 * Determines whether the current app installation is provisioned/enrolled or not
	 * 
	 * @return isProvisioned
	 */
	public boolean isProvisioned()
	{
		// Provisioned means both the server and device keys are stored, whatever the enrollment
		// status says.
		boolean isProvisioned = (this.getStringValue(Config.KEY_SERVERKEY) != null) &&
								(this.getStringValue(Config.KEY_DEVICEKEY) != null);

		// If key_enrollstatus is DEFAULT_STRING_VALUE, enrollment is presumed to have come
		// through SMS. Change enrollstatus to FinalizedSuccess.
		if(isProvisioned && Config.DEFAULT_STRING_VALUE == this.getStringValue(Config.KEY_ENROLLSTATUS))
		{
			if(this.LOCAL_LOGV)
				Log.d(L_TAG, CLASS_TAG + "isProvisioned(): We're provisioned without enrollstatus, presume update from SMS enabled client");

			// Stored by enum name, so renaming FinalizedSuccess changes the value written and read
			// back.
			this.setValue(Config.KEY_ENROLLSTATUS, EnrollStatus.FinalizedSuccess.name());
		}

		return isProvisioned;
	}
}
