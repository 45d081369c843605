/*
 * Keeps one process-wide JSON license record, stored AES-encrypted as a string preference, and
 * exposes static getters and setters for its fields. Most accessors first call
 * ensureLicenseLoaded, which fills licenseInfo from preferences (or with an empty object), and
 * then read or change the record while holding the shared lock. writeLicenseInfo encrypts the
 * record's JSON text into a named preference; some setters persist at once, while others change
 * only the in-memory record until a later save. The license type is derived from the "modules"
 * array by licenseTypeFromModules, and account credentials are kept as lowercase hex SHA-256
 * digests built by hash and enckey.
 */
package com.obdator.engine;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the license info, stored encrypted in the app's preferences, and gives access to its values.
 */
public class LmBase {

	/**
	 * Monitor held around the lazy load and around reads and writes of licenseInfo, so a reader
	 * never sees a half-applied update.
	 */
	private static final Object lock = new Object();
	/**
	 * Null only until the first ensureLicenseLoaded; every later assignment stores a non-null
	 * object.
	 */
	private static JSONObject licenseInfo = null;

	/**
	 * The null check sits inside the lock, so concurrent first callers read preferences only once.
	 * A missing, corrupt or unparsable stored record becomes an empty object, which lets later
	 * accessors dereference licenseInfo without their own null checks.
	 */
	private static final void ensureLicenseLoaded(Context context) {
		synchronized (lock) {
			if (licenseInfo == null) {
				licenseInfo = loadLicenseInfo(context);

				if (licenseInfo == null) {
					Logging.w("Could not load license info. Resetting license info...");
					licenseInfo = new JSONObject();
				}
			}
		}
	}


	/**
	 * Encrypts the current record's JSON text and stores it under prefName. Any exception is only
	 * logged, so callers cannot tell whether the write happened.
	 */
	private static final void writeLicenseInfo( final Context context, String prefName ) {
		try {
			AppPreferencesEngine.setStringPreference(context, prefName, new AesCipher("LICENSE_INFO_KEY_PLACEHOLDER").encryptString( licenseInfo.toString()));
		} catch( Exception e ) {
			Logging.e( "saveTo() failed due to Exception ", e );
		}
	}

	private static final void saveLicenseInfo( final Context context ) {
		writeLicenseInfo( context, "PREF_LICENSE_INFO" );
	}
	/**
	 * Reads the main preference without deleting it, so the record is still there on the next
	 * start.
	 */
	private static final JSONObject loadLicenseInfo( final Context context ) {
		return readLicenseInfo( context, "PREF_LICENSE_INFO", false );
	}
	/**
	 * Returns null in three cases: the preference is empty, decryption yields null, or the text is
	 * not valid JSON. With deleteAfterRead the entry is removed before decrypting, so even a
	 * corrupt entry is consumed.
	 */
	private static final JSONObject readLicenseInfo( final Context context, String prefName, boolean deleteAfterRead ) {
		JSONObject loaded = null;
		// The empty default sends a missing preference to the "not set" branch instead of the
		// decrypt step.
		String enc = AppPreferencesEngine.getStringPreference( context, prefName, "" );
		if( deleteAfterRead ) {
			AppPreferencesEngine.removePreference( context, prefName );
		}
		if( enc.length() > 0 ) {
			try {
				String str = new AesCipher("LICENSE_INFO_KEY_PLACEHOLDER").decryptBase64String(enc);
				if( str == null ) {
					Logging.w("Stored license info corrupt");
				} else {
					loaded = new JSONObject( str );
				}
			} catch (JSONException e) {
				Logging.e("Error reading license info", e);
			}
		} else {
			Logging.d("License info not set");
		}
		return loaded;
	}
	/**
	 * Disabled wins over everything, and null modules give Free. Otherwise sync and pwmgmt entries
	 * set flags, and a "mobile" entry sets the type. Type "paid" keeps scanning, so later sync or
	 * pwmgmt entries still count, while "free" or "trial" stop the loop. Example: [sync,
	 * mobile/paid, pwmgmt] gives Complete, but [mobile/trial, sync] gives Trial.
	 */
	private static final LicenseType licenseTypeFromModules(boolean disabled, JSONArray mods) {
		boolean sync = false;
		boolean pwmgmt = false;
		LicenseType typeToReturn = LicenseType.Free;

		if ( disabled ) {
			Logging.e("License is in 'Disabled' state");
			typeToReturn = LicenseType.Disabled;
		} else {
			if (mods == null) {
				// old-style enterprise licenses (or missing license)
				Logging.i("NOTE: modules is set to null -- missing or old style license?");
			} else {
				try {
					for (int i = 0; i < mods.length(); i++) {
						if ( mods.getJSONObject(i).getString("name").equalsIgnoreCase("sync") ) {
							sync = true;
						} else if ( mods.getJSONObject(i).getString("name").equalsIgnoreCase("pwmgmt") ) {
							pwmgmt = true;
						} else if ( mods.getJSONObject(i).getString("name").equalsIgnoreCase("mobile") ) {
							// exit when we see the last item we need to worry about
							if ( mods.getJSONObject(i).getString("type").equalsIgnoreCase("paid") ) {
								typeToReturn = LicenseType.Paid;
							} else if ( mods.getJSONObject(i).getString("type").equalsIgnoreCase("free") ) {
								typeToReturn = LicenseType.Free;
								break;
							} else if ( mods.getJSONObject(i).getString("type").equalsIgnoreCase("trial") ) {
								typeToReturn = LicenseType.Trial;
								break;
							}
						}
					}
					// Only flags collected before any break count here. Paid plus both sync and
					// pwmgmt is promoted to Complete.
					if ( typeToReturn == LicenseType.Paid && sync && pwmgmt ) {
						typeToReturn = LicenseType.Complete;
					}
				} catch( JSONException e ) {
					Logging.e(	"JSONException processing license check response: " + mods.toString(), e );
					// An entry missing "name", or a mobile entry missing "type", makes the whole
					// result Free, discarding any Paid seen earlier.
					typeToReturn = LicenseType.Free;
				}
				Logging.v("License type based on modules: " + typeToReturn.toString());
			}
		}
		return typeToReturn;
	}
	/**
	 * Sets the mobile entry's type, appending a mobile entry if none is found. It also resets the
	 * expiration and recomputes origType. It changes only the in-memory record; persisting is left
	 * to a later save.
	 */
	private static final void setMobileModuleType(Context context, String type) throws JSONException {
		boolean found = false;

		ensureLicenseLoaded(context);
		synchronized (lock) {
			// optJSONArray gives null when the key is absent or not an array; the fresh array is
			// attached to the record further down.
			JSONArray modules = licenseInfo.optJSONArray("modules");
			if (modules == null) {
				modules = new JSONArray();
			}
			try {
				// If an entry before the mobile one has no string name, the exception ends the
				// search with found still false, and a new mobile entry is appended below.
				for (int i = 0; i < modules.length(); i++) {
					JSONObject module = modules.getJSONObject(i);
					if (module.getString("name").equalsIgnoreCase("mobile")) {
						module.put("type", type);
						found = true;
						break;
					}
				}
			} catch (JSONException e) { }
			if (!found) {
				try {
					JSONObject module = new JSONObject();
					module.put("name", "mobile");
					module.put("type", type);
					modules.put(module);
				} catch( JSONException e ) {
					throw e;
				}
			}
			licenseInfo.put("modules", modules );
			// The expiration moves one year ahead on every call, whether the type becomes paid or
			// free.
			licenseInfo.put("expiration", (new Date()).getTime() + 31536000000L ); // 365 days
			// Computed with disabled false, so "paid" yields Paid, or Complete when sync and
			// pwmgmt entries are present.
			licenseInfo.put("origType", licenseTypeFromModules(false, modules));
		}
	}

	/** Load the license info from the given preference, removing it there, and make it the current license info.
	 * @param context
	 * @param prefName
	 */
	protected final static boolean loadLicenseFrom( final Context context, String prefName ) {
		boolean successful = true;
		// The source preference is deleted by this read whether or not it parses, so a failed load
		// cannot be retried from it.
		JSONObject loaded = readLicenseInfo( context, prefName, true );
		if (loaded == null) {
			successful = false;
		} else {
			synchronized (lock) {
				licenseInfo = loaded;
				// The adopted record replaces the old one wholesale and is written under the main
				// preference at once, so it survives a restart.
				saveLicenseInfo(context);
			}
		}
		return successful;
	}
	/** Save the given license info to the app's SharedPreferences for the purpose of later use by this or another
	 * copy of this license manager.
	 * @param context
	 * @param prefName
	 */
	protected final static void saveLicenseTo( final Context context, String prefName, boolean includeTrialData ) {
		// Writes a copy of the record to another preference for loadLicenseFrom to pick up. The
		// forcedTrialCancelled change is also made in memory, so getForceTrialCancelled reflects
		// it afterward, but the main preference is not rewritten here.
		ensureLicenseLoaded(context);
		try {
			synchronized( lock ) {
				if (includeTrialData) {
					licenseInfo.put("forcedTrialCancelled", true);
				} else {
					licenseInfo.remove("forcedTrialCancelled");
				}
				writeLicenseInfo( context, prefName );
			}
		} catch( JSONException e ) {
			Logging.e( "saveLicenseTo() failed due to Exception ", e );
		}
	}
	protected final static boolean getForceTrialCancelled( final Context context ) {
		ensureLicenseLoaded(context);
		synchronized (lock) {
			return licenseInfo.optBoolean("forcedTrialCancelled", false);
		}
	}
	/**
	 * A missing expiration reads as -1 and returns null; a stored negative value also returns
	 * null.
	 */
	protected final static Date getExpiration( final Context context ) {
		long val = getExpirationAsLong( context, -1 );
		if( val < 0 ) {
			return null;
		} else {
			return new Date( val );
		}
	}
	protected final static long getExpirationAsLong( final Context context, long def ) {
		ensureLicenseLoaded(context);
		synchronized (lock) {
			return licenseInfo.optLong("expiration", def);
		}
	}
	/**
	 * Trial, or no stored expiration, gives 1. A past expiration gives 0. Otherwise the result is
	 * 1 plus whole days left, truncated: 36 hours left is 129,600,000 / 86,400,000 = 1, giving 2,
	 * and 1 hour left gives 1.
	 */
	protected static final int getDaysUntilExpire( final Context context, boolean trial ) {
		ensureLicenseLoaded(context);
		int days = 1;
		if( ! trial ) {
			Date expire = getExpiration( context );
			if( expire != null ) {
				Date now = new Date();
				if( now.after( expire ) ) {
					days = 0;
				} else {
					days += (int) (( expire.getTime() - now.getTime() ) / 86400000L );
				}
			}
		}
		return days;
	}
	/**
	 * True whenever "modules" holds an array, even an empty one. getJSONArray throws when the key
	 * is missing or not an array, and the catch leaves false.
	 */
	protected final static boolean checkForAnyModule( final Context context ) {
		ensureLicenseLoaded( context );
		boolean any = false;
		try {
			synchronized (lock) {
				JSONArray mods = licenseInfo.getJSONArray("modules");
				any = (mods != null);
			}
		} catch( Exception e ) {}
		return any;
	}

	/**
	 * Matches case-sensitively, unlike the other module checks. Any entry lacking "type" or "name"
	 * before the match throws, and the result stays false.
	 */
	protected final static boolean checkForSDKModule( final Context context ) {
		ensureLicenseLoaded( context );
		boolean result = false;
		try {
			synchronized (lock) {
				JSONArray mods = licenseInfo.getJSONArray("modules");
				if (mods != null) {
					for (int i = 0; i < mods.length(); i++) {
						if (mods.getJSONObject(i).getString("type").equals("sdk") && mods.getJSONObject(i).getString("name").equals("mobile")) {
							result = true;
							break;
						}
					}
				}
			}
		} catch( Exception e ) {}
		return result;
	}

	/**
	 * Ignores the stored disabled flag because it passes false. Paid, Complete or Trial become
	 * Expired once the expiration is at or before now; a missing expiration reads as 0, so those
	 * types count as expired. Free is returned as is.
	 */
	protected final static LicenseType getLicenseTypeFromModules( final Context context ) {
		ensureLicenseLoaded( context );
		LicenseType typeToReturn = LicenseType.Disabled;
		synchronized (lock) {
			if (licenseInfo != null) {
				long expiration = licenseInfo.optLong("expiration", 0);
				JSONArray mods = licenseInfo.optJSONArray("modules");
				typeToReturn = licenseTypeFromModules(false, mods);
				if ( (typeToReturn == LicenseType.Complete || typeToReturn == LicenseType.Paid || typeToReturn == LicenseType.Trial ) && expiration <= (new Date()).getTime()) {
					typeToReturn = LicenseType.Expired;
				}
			}
		}
		return typeToReturn;
	}
	/**
	 * Builds a partial record that updateLicenseInfoObject merges into the current one and saves.
	 * Dashes are stripped, so "ABCD-EFGH" is stored as "ABCDEFGH". A null or empty OEM parent
	 * keycode, or null modules, leaves the stored value untouched. The disabled flag is not
	 * stored; it only affects origType.
	 */
	protected final static void updateLicenseValues(final Context context,
													final String keycode,
													final String oemParentKeycode,
													final JSONArray modules,
													final long expiration,
													final long lastLicenseCheckTime,
													final boolean hasTrialled,
													final boolean disabled ) throws JSONException {
		JSONObject update = new JSONObject();
		if (oemParentKeycode != null && !oemParentKeycode.equals("")) {
			update.put("oem_parent_keycode", oemParentKeycode.replace("-", ""));
		}
		update.put("keycode", keycode.replace("-", ""));
		if( modules != null ) {
			update.put("modules", modules);
		}
		update.put("expiration", expiration);
		update.put("lastLicenseCheck", lastLicenseCheckTime);
		update.put("hasTrialled", hasTrialled);
		// Derived from the modules passed in, not the merged ones. Null modules therefore give
		// Free (or Disabled) even though the old modules stay in the record.
		update.put("origType", licenseTypeFromModules(disabled, modules));
		updateLicenseInfoObject(context, update );
	}

	protected final static boolean getUberUpdatePending( final Context context ) {
		ensureLicenseLoaded(context);
		synchronized (lock) {
		    return licenseInfo.optBoolean( "uberUpdateKeycodePending", false );
		}
	}
	/**
	 * Changes only the in-memory record; it reaches preferences with the next save.
	 */
	protected final static void setUberUpdatePending( final Context context, boolean uber ) {
		ensureLicenseLoaded(context);
		try {
			synchronized (lock) {
				licenseInfo.put("uberUpdateKeycodePending", uber);
			}
		} catch(JSONException e) {}
	}

	/**
	 * Marks the mobile module of the local license info as paid.
	 */
	protected final static void makePaidVersionLocallyPrim(final Context context) {
		try {
			setMobileModuleType(context, "paid");
		} catch (JSONException e) {
			Logging.e("Exception marking current version as paid locally", e);
		}
	}

	/**
	 * Reverts the mobile module of the local license info to free.
	 */
	protected final static void stripPaidFunctionalityLocallyPrim(final Context context) {
		try {
			Logging.i("Revert license to FREE");
			setMobileModuleType(context, "free");
		} catch (JSONException e) {
			Logging.e("Exception reverting current version to free locally", e);
		}
	}
	protected final static boolean getOptIn( final Context context ) {
		ensureLicenseLoaded(context);
		synchronized (lock) {
			return licenseInfo.optBoolean("emailOptIn", false );
		}
	}
	/**
	 * False removes the key instead of storing false; with getOptIn's default of false, both read
	 * the same.
	 */
	protected final static void setOptIn( final Context context, boolean optIn ) {
		ensureLicenseLoaded(context);
		synchronized (licenseInfo) {
			if (optIn) {
				try {
					licenseInfo.putOpt("emailOptIn", optIn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				licenseInfo.remove("emailOptIn");
			}
		}
	}
	/**
	 * Returns an empty string when no account key is stored.
	 */
	protected final static String getEncKey( final Context context ) {
		ensureLicenseLoaded(context);
		String key = "";
		try {
			synchronized (lock) {
				key = licenseInfo.getString("accountEncKey");
			}
		} catch( JSONException e ) {}
		return key;
	}
	/**
	 * Restores the keycode from the saved paid keycode.
	 */
	protected final static void keyCodeFromPaidKeycode( final Context context ) {
		ensureLicenseLoaded( context );
		synchronized (lock) {
			try {
				// If paid_keycode is missing, getString throws before the put, so keycode keeps
				// its current value.
				licenseInfo.put( "keycode", licenseInfo.getString("paid_keycode") );
			} catch( JSONException e ) {
				Logging.e( "Unable to update keycode value", e );
			}
		}
	}
	/**
	 * Saves the current keycode as the paid keycode and replaces it with the given OEM free product key.
	 */
	protected final static void keyCodeToPaidKeycode( final Context context, String oemFreeProductKey ) {
		ensureLicenseLoaded( context );
		synchronized (lock) {
			try {
				// getKeycode takes the same lock again, which Java monitors allow. If no keycode
				// exists, it returns null, and put with a null value removes paid_keycode.
				licenseInfo.put( "paid_keycode", getKeycode( context ) );
				licenseInfo.put( "keycode", oemFreeProductKey );
			} catch( JSONException e ) {
				Logging.e( "Unable to update keycode value", e );
			}
		}
	}

	/**
	 * Returns the cached origType when it is a LicenseType object. If it is missing or of another
	 * type, the cast or lookup throws, for example after the record was read back from preferences
	 * as text. The type is then recomputed from "modules" and "disabled" and cached in memory
	 * only.
	 */
	protected static final LicenseType getOriginalLicenseType(Context context) {
		ensureLicenseLoaded(context);
		synchronized (lock) {
			LicenseType origType;
			try {
				origType = (LicenseType)licenseInfo.get("origType");
			} catch (Exception e) {
				JSONArray mods = null;
				boolean disabled = false;
				try {
					mods = licenseInfo.getJSONArray("modules");
				} catch (JSONException je) {
					Logging.i("Old style license, no modules");
				}
				try {
					disabled = licenseInfo.getBoolean("disabled");
				} catch (JSONException je) {
					disabled = false;
				}
				origType = licenseTypeFromModules(disabled, mods);
				try {
					licenseInfo.put("origType", origType);
				} catch (JSONException jex) {}
			}
			return origType;
		}
	}
	/**
	 * Returns null when no OEM parent keycode is stored.
	 */
	protected final static String getOemParentKeycode( final Context context ) {
		ensureLicenseLoaded(context);

		String oemParentKeycode;
		try {
			synchronized (lock) {
				oemParentKeycode = licenseInfo.getString("oem_parent_keycode");
			}
		} catch( JSONException e ) {
			oemParentKeycode = null;
		}
		return oemParentKeycode;
	}
	protected final static void setOemParentKeycode( final Context context, String oemParentKeycode ) {
		ensureLicenseLoaded(context);
		try {
			synchronized (lock) {
				// A null or empty value deletes the key, so getOemParentKeycode then returns null.
				if (oemParentKeycode == null || oemParentKeycode.length() < 1) {
					licenseInfo.remove("oem_parent_keycode");
				} else {
					licenseInfo.put("oem_parent_keycode", oemParentKeycode);
				}
			}
		} catch( JSONException e ) {}
	}

	/**
	 * Each key in contents overwrites the same key in the record, and keys not named in contents
	 * are left as they are. The whole record is then persisted. Null contents does nothing, not
	 * even the lazy load.
	 */
	protected final static void updateLicenseInfoObject( final Context context, JSONObject contents ) throws JSONException {
		if( contents != null ) {
			ensureLicenseLoaded(context);
			synchronized (lock) {
				JSONArray keys = contents.names();
				if (keys != null) {
					for (int i = 0; i < keys.length(); i++) {
						String key = keys.getString(i);
						if (contents.opt(key) == null) {
							licenseInfo.remove(key);
						} else {
							licenseInfo.put(key, contents.get(key));
						}
					}
				}
				saveLicenseInfo(context);
			}
		}
	}


	/**
	 * @param context
	 * @return the stored account user name, or null if none is stored
	 */
	public final  static String getAccountUserName( final Context context ) {
		ensureLicenseLoaded(context);
		String accountUserName;
		try {
			synchronized (lock) {
				accountUserName = licenseInfo.getString("accountUserName");
			}
		} catch (JSONException e) {
			accountUserName = null;
		}
		return accountUserName;
	}

	/**
	 * @param context
	 * @return true if the license has a "scan" module
	 */
	public final static boolean isDesktopKey( final Context context ) {
		// Module names are compared case-insensitively. A missing modules array, or an entry
		// without a name before the scan entry, gives false.
		ensureLicenseLoaded(context);
		synchronized (lock) {
			try {
				JSONArray jsonModules = licenseInfo.getJSONArray("modules");
				for (int i = 0; i < jsonModules.length(); i++) {
					if (jsonModules.getJSONObject(i).getString("name").equalsIgnoreCase("scan")) {
						return true;
					}
				}
			} catch (JSONException e) {
				Logging.d("Failed to load modules, returning false for isDesktopKey");
			}
		}
		return false;
	}

    /**
     * This and the next three getters return an empty string when their key is absent.
     */
    public static final String getInviteCodeHash(final Context context) {
        ensureLicenseLoaded(context);
		String hash = "";
		try {
			synchronized (lock) {
				hash = licenseInfo.getString("inviteCodeHash");
			}
		} catch (JSONException e) {
			hash = "";
		}
		return hash;
	}
	public final static String getPasswordHash(final Context context) {
		ensureLicenseLoaded(context);
		String hash = "";
		try {
			synchronized (lock) {
				hash = licenseInfo.getString("accountPasswordHash");
			}
		} catch (JSONException e) {
			hash = "";
		}
		return hash;
	}
	public final static String getVoguePasswordHash(final Context context) {
		ensureLicenseLoaded(context);
		String hash = "";
		try {
			synchronized (lock) {
				hash = licenseInfo.getString("voguePasswordHash");
			}
		} catch (JSONException e) {
			hash = "";
		}
		return hash;
	}
	public final static String getVogueKey( final Context context ) {
		ensureLicenseLoaded(context);
		String key = "";
		try {
			synchronized (lock) {
				key = licenseInfo.getString("voguePasswordEnc");
			}
		} catch( JSONException e ) {}
		return key;
	}

	/**
	 * Persists immediately, unlike several in-memory-only setters.
	 */
	public final static void setPasswordHash(final Context context, String passwordHash) {
		ensureLicenseLoaded(context);
		try {
			synchronized (lock) {
				licenseInfo.put("accountPasswordHash", passwordHash);
				saveLicenseInfo(context);
			}
		} catch (JSONException e) {
			Logging.e( "Unable to update password hash value", e);
		}
	}

	/**
	 * Clears both stored fields together and saves at once.
	 */
	public final static void resetVoguePasswordHash(final Context context) {
		ensureLicenseLoaded(context);

		synchronized (lock) {
			licenseInfo.remove("voguePasswordHash");
			licenseInfo.remove("voguePasswordEnc");

			saveLicenseInfo(context);
		}
	}

	/**
	 * @return the keycode if one is present, else null
	 */
	public final static String getKeycode(final Context context) {
		ensureLicenseLoaded(context);
		String keycode = null;
		try {
			synchronized (lock) {
				keycode = licenseInfo.getString("keycode");
			}
		} catch (JSONException e) {}
		return keycode;
	}

	/**
	 * Saved immediately. Passing null for either value removes that key, since org.json's put with
	 * null removes the mapping.
	 */
	public static void updateSmeCredentials( final Context context, String accountUserName, String inviteHash ) throws JSONException {
		ensureLicenseLoaded(context);
		synchronized (lock) {
			// set the account's user name and invite code hash
			licenseInfo.put("accountUserName", accountUserName);
			licenseInfo.put("inviteCodeHash", inviteHash);

			saveLicenseInfo(context);
		}
	}
	/**
	 * A null enc leaves any existing accountEncKey in place, while an empty string overwrites it.
	 */
	private static final void setCredentials( final Context context, String accountUserName, String passwordHash, String enc ) throws JSONException {
		ensureLicenseLoaded(context);
		synchronized (lock) {
			// set the account's user name and password hash
			licenseInfo.put("accountUserName", accountUserName);
			licenseInfo.put("accountPasswordHash", passwordHash);
			if( enc != null ) {
				licenseInfo.put("accountEncKey", enc);
			}

			saveLicenseInfo(context);
		}
	}
	/**
	 * Only the two digests are stored; the plain password is not written to the record.
	 */
	public static final void updateUserCredentials( final Context context, String accountUserName, String accountPassword ) throws JSONException {
		setCredentials( context, accountUserName, hash(accountUserName, accountPassword), enckey( accountUserName, accountPassword) );
	}
	/**
	 * Re-saves the current values through their getters. A missing user name comes back null and
	 * is removed, while a missing hash or key comes back as an empty string and is stored.
	 */
	public static void updateUserCredentials( final Context context ) throws JSONException {
		setCredentials( context, getAccountUserName( context ), getPasswordHash( context ), getEncKey( context ) );
	}
	/**
	 * The key is overwritten too, because the empty string is not null.
	 */
	public static final void emptyUserCredentials( final Context context ) throws JSONException {
		setCredentials( context, "", "", "" );
	}
	/**
	 * Skips ensureLicenseLoaded and replaces the record with an empty one, then persists it. Later
	 * reads get every getter's default.
	 */
	protected final static void resetAndSaveLicenseInfoPrim( final Context context ) {
		synchronized (lock) {
			licenseInfo = new JSONObject();
			saveLicenseInfo(context);
		}
	}

    /**
     * Two rounds: h1 = SHA-256(lowercased user name + password), then result = SHA-256(h1 +
     * password), in lowercase hex. For user "Bob", the first input is "bob" followed by the
     * password. A null input, or a failed digest, gives null.
     */
    public static final String hash(String accountUserName, String accountPassword) {
        String result = null;

        if ((accountUserName != null) && (accountPassword != null)) {
            try {
                String hash = LmBase.SHA256Hash(accountUserName.toLowerCase() + accountPassword);
                if (hash != null) {
                    result = LmBase.SHA256Hash(hash.toLowerCase() + accountPassword);
                    if (result != null) {
                        result = result.toLowerCase();
                    }
                }
            } catch (Exception e) {}
        }
        return result;
    }

	/**
	 * Equals the first round of hash, so enckey(u, p) is the intermediate digest h1 of hash(u, p).
	 */
	public static final String enckey(String accountUserName, String accountPassword) {
		String result = null;
		if ((accountUserName != null) && (accountPassword != null)) {
			result = LmBase.SHA256Hash(accountUserName.toLowerCase() + accountPassword).toLowerCase();
		}
		return result;
	}

    /**
     * Emits two lowercase hex digits per byte, high nibble first, so a 32-byte digest becomes 64
     * characters. For byte 0xA3, (0xA3 & 0xf0) >> 4 = 10 gives "a" and 0xA3 & 0x0f = 3 gives "3".
     * The masks keep the index in 0..15 even for negative bytes.
     */
    private final static String toHexString(final byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        final String[] hexChars = {"0", "1", "2", "3",
                        "4", "5", "6", "7",
                        "8", "9", "a", "b",
                        "c", "d", "e", "f"};
        int i;

        for (final byte ibyte : bytes) {
            i = ((ibyte & 0xf0) >> 4);
            sb.append(hexChars[i]);
            i = (ibyte & 0x0f);
            sb.append(hexChars[i]);
        }

        return sb.toString();
    }

    /**
     * Return the SHA-256 hash of the passed text.
     * 
     * @param textToHash the text to be hashed.
     * @return a hash that is valid hex escaped. NULL on failure.
     */
    public static final String SHA256Hash(final String textToHash) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Hashes the UTF-8 bytes, so the same text gives the same digest whatever the
            // platform's default charset is.
            digest.update(textToHash.getBytes("UTF-8"));
            final byte[] sha256hash = digest.digest();
            
            return LmBase.toHexString(sha256hash);

        }  catch (final NoSuchAlgorithmException e) {
            Logging.e("No such algorithm SHA-256", e);
        } catch (final UnsupportedEncodingException e) {
            Logging.e("Unsupported encoding SHA-256", e);
        }

        // Reached only after one of the two caught failures, matching the documented null result.
        return null;
    }

	/**
	 * This defines the types of licenses that a user can have
	 *
	 */
	public static enum LicenseType { Free, Paid, Complete, Expired, ExpiredShutdown, Disabled, Trial }

}
