/*
 * Collects device and app helpers behind one object: Google account and Play Services checks, a
 * push registration id cached in Config together with the app version code, connectivity probes
 * that can sleep while Wi-Fi or mobile data come up, access to the EnterpriseDeviceManager and its
 * SDK version, toast building, and reading or writing the unknown-sources install setting. The
 * string encryption path runs from encodeGlobalSecurityCode, which appends a timestamp to a
 * command, through encode, which uses getKey to turn the "key_sk" security key into an AES key.
 * decode reverses encode. The Config given to the constructor holds the registration id, stored
 * version and security key, while the static methods need no instance.
 */
package no.talrimex.mobilkontroll.samsung.global;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;

@SuppressLint("UseSparseArrays")
public class Functions implements Constants {

    /**
     * Debug logging switch; the constructor replaces this initial false with the flavor resource
     * value before any method can run.
     */
    private boolean LOCAL_LOGV = false;

    private final String CLASS_TAG = "Functions: ";

    /**
     * Check to see if device has google account
     * This is a simple check to see if google authentication info is entered within device
     *
     */
    public boolean hasGoogleAccount( Context c ) {

        AccountManager accMgr = (AccountManager) c.getSystemService( c.ACCOUNT_SERVICE );
        Account[] accArray = accMgr.getAccountsByType( ACCOUNT_TYPE_GOOGLE );
        // Any account of the Google type is enough; a null or empty array yields false.
        if ( accArray != null && accArray.length > 0 ) {
            return true;
        }
        else {
            return false;
        }

    } // end - hasGoogleAccount()

    /**
     * Returns the installed package's versionCode, falling back to 1 when the package lookup
     * fails; getRegistrationId compares it with the version saved beside the id.
     */
    public int getAppVersion() {
        int versionCode = 1;
        try {

            PackageInfo pInfo = FMDMApplication.getAppContext().getPackageManager().getPackageInfo( FMDMApplication.getAppContext().getPackageName(), 0 );
            versionCode = pInfo.versionCode;
        }
        catch ( PackageManager.NameNotFoundException e ) {
        }

        return versionCode;
    }

    /**
     * Returns the stored push registration id, or an empty string when no id is stored or when the
     * id was saved under a different app version code, so an upgrade makes the stored id read as
     * absent.
     */
    public String getRegistrationId() {

        String regId = mConfig.getStringValue( "key_gcm_reg_id" );

        if ( regId == Config.DEFAULT_STRING_VALUE ) {
            if ( LOCAL_LOGV ) Log.d( "", CLASS_TAG + "Registration not found." );
            return "";
        }

        // For example, an id stored while the version code was 5 comes back as "" once
        // getAppVersion reports 6.
        int registeredVersion = mConfig.getIntegerValue( "key_app_version" );
        int currentVersion = getAppVersion();
        if ( registeredVersion != currentVersion ) {
            if ( LOCAL_LOGV ) Log.d( "", CLASS_TAG + "App version changed." );
            return "";
        }

        return regId;
    }

    /**
     * Stores the registration id and app versionCode in the config.
     *
     * @param regId registration id
     */
    public void storeRegistrationId( String regId ) {
        final int appVersion = getAppVersion();
        if ( LOCAL_LOGV ) Log.d( "", CLASS_TAG + "Saving regId on app version " + appVersion );
        // Both values are staged and then written together by commitValues, keeping id and version
        // paired for the check in getRegistrationId.
        mConfig.setValueLinked( "key_app_version", appVersion );
        mConfig.setValueLinked( "key_gcm_reg_id", regId );
        mConfig.commitValues();
    }

    public boolean hasGoogleAccount() {
        return hasGoogleAccount( FMDMApplication.getAppContext() );
    }

    /**
     * Determine whether or not location is enabled on the device
     * @param context
     * @return true if enabled
     */
    @SuppressWarnings( "deprecation" )
    public static boolean isLocationEnabled( Context context ) {

        // From KitKat the single LOCATION_MODE setting decides; if it is missing, locationMode
        // stays 0 (LOCATION_MODE_OFF) and the result is false.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt( context.getContentResolver(), Settings.Secure.LOCATION_MODE );
            }
            catch ( Settings.SettingNotFoundException e ) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
        else {
            // Older releases keep a comma-separated list of allowed providers, and any non-empty
            // list counts as enabled.
            String locationProviders = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED );

            return !TextUtils.isEmpty( locationProviders );
        }

    } // end - isLocationEnabled()

    /**
     * Builds a vertically centred toast with the app's own layout but does not show it; the caller
     * must call show() on the result.
     */
    public Toast makeTelenorToast( Context context, int textResource, int duration ) {
        LayoutInflater li = LayoutInflater.from( context );
        View layout = li.inflate( R.layout.toast_telenor, null, false );

        TextView text = (TextView) layout.findViewById( R.id.text );
        text.setText( textResource );

        Toast toast = new Toast( context );
        toast.setGravity( Gravity.CENTER_VERTICAL, 0, 0 );
        toast.setDuration( duration );
        toast.setView( layout );
        return toast;

    }

    /**
     * Same as the resource-id variant, but sets literal text.
     */
    public Toast makeTelenorToast( Context context, String txt, int duration ) {
        LayoutInflater li = LayoutInflater.from( context );
        View layout = li.inflate( R.layout.toast_telenor, null, false );

        TextView text = (TextView) layout.findViewById( R.id.text );
        text.setText( txt );

        Toast toast = new Toast( context );
        toast.setGravity( Gravity.CENTER_VERTICAL, 0, 0 );
        toast.setDuration( duration );
        toast.setView( layout );
        return toast;

    }

    public String getClientVersionFull() {
        return getClientVersionFull( FMDMApplication.getAppContext() );
    }

    /**
     * Returns the package versionName, or "" when the lookup throws or the name is empty.
     */
    public String getClientVersionFull( Context context ) {

        String versionName = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            versionName = pInfo.versionName;
        }
        catch ( Exception e ) {
        }

        if ( ! TextUtils.isEmpty( versionName ) ) {
            // Splitting on dots and rejoining keeps the parts in order: "2.1.7" gives "2.1.7",
            // "2.1." loses its trailing dot because split drops trailing empty parts, and "..."
            // splits to an empty array and gives "".
            String[] vParts = versionName.split( "\\." );
            if ( vParts.length > 0 ) {
                String fullName = vParts[0];
                for ( int i = 1; i < vParts.length; i++ ) {
                    fullName = fullName + "." + vParts[i];
                }
                return fullName;
            }
            else {
                return "";
            }
        }
        else {
            return "";
        }

    }

    public EnterpriseDeviceManager.EnterpriseSdkVersion getEnterpriseSdkVersion() {
        return getEnterpriseSdkVersion( FMDMApplication.getAppContext() );
    }

    /**
     * Asks for the "enterprise_policy" system service and constructs the manager directly when the
     * lookup returns null; any exception leaves the result null, so callers must handle a null
     * version.
     */
    public EnterpriseDeviceManager.EnterpriseSdkVersion getEnterpriseSdkVersion( Context context ) {
        EnterpriseDeviceManager.EnterpriseSdkVersion sdkVersion = null;
        try {
            EnterpriseDeviceManager edm = (EnterpriseDeviceManager) context.getSystemService( "enterprise_policy" );
            if ( edm == null ) {
                edm = new EnterpriseDeviceManager( context );
            }

            sdkVersion = edm.getEnterpriseSdkVer();
        }
        catch ( Exception e ) {

        }
        return sdkVersion;
    }

    public boolean checkInternetConnection( int maxWaitInSeconds ) {
        return checkInternetConnection( FMDMApplication.getAppContext(), maxWaitInSeconds );
    }

    /**
     * Attempt to verify that we have a working Internet connection ie. We only check that there is a
     * one.
     * This checks for both a possible wifi connection as well as a mobile data connection.
     * It will include retry checks in case of connections being enabled.
     * @return boolean of whether the Internet connection is functional.
     */
    public boolean checkInternetConnection( Context context, int maxWaitInSeconds ) {
        WifiManager wm = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
        // Wi-Fi counts as connected when it is enabled, not disabling, and has non-null connection
        // info; no request is made to check that the network is actually reachable.
        if ( wm.isWifiEnabled() && ( wm.getWifiState() != WifiManager.WIFI_STATE_DISABLING ) && ( wm.getConnectionInfo() != null ) ) {
            if ( LOCAL_LOGV ) Log.d( "", CLASS_TAG + "checkInternetConnection(): Connected to WIFI" );
            return true;
        }
        else if ( ! wm.isWifiEnabled() && wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING && maxWaitInSeconds >= 0 ) {
            if ( LOCAL_LOGV ) Log.d( "", CLASS_TAG + "checkInternetConnection(): Not connected, but wifi is enabling." );
            // Each of the ten sleeps lasts 100 ms per requested second, so the waits add up to
            // maxWaitInSeconds; for example, 3 gives ten 300 ms waits, about 3 s in all. Zero
            // still polls ten times, but without waiting. The sleeps block the calling thread.
            int amount = 100 * maxWaitInSeconds;
            for ( int cnt = 0; cnt < 10; cnt++ ) {
                try {
                    // An interrupt is swallowed and polling goes on.
                    Thread.sleep( amount );
                }
                catch ( InterruptedException e ) {
                }
                if ( LOCAL_LOGV ) Log.d( "", CLASS_TAG + "checkInternetConnection(): Not connected, but wifi is enabling, retry #" + ( cnt + 1 ) );
                if ( wm.isWifiEnabled() && ( wm.getConnectionInfo() != null ) )
                    return true;
            }
        }

        // Mobile data is tried whenever the Wi-Fi checks did not return true; without a
        // TelephonyManager the device is treated as offline.
        TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
        if ( tm == null ) {
            return false;
        }

        int dState = tm.getDataState();
        if ( dState == TelephonyManager.DATA_CONNECTED ) {
            if ( LOCAL_LOGV ) Log.d( "", CLASS_TAG + "checkInternetConnection(): Connected to mobile data connection" );
            return true;
        }
        else if ( dState == TelephonyManager.DATA_CONNECTING && maxWaitInSeconds >= 0 ) {
            if ( LOCAL_LOGV ) Log.d( "", CLASS_TAG + "checkInternetConnection(): Not connected, but mobile data connection is connecting." );
            // Uses the same timing as the Wi-Fi wait: ten polls, each after 100 ms per requested
            // second.
            int amount = 100 * maxWaitInSeconds;
            for ( int cnt = 0; cnt < 10; cnt++ ) {
                try {
                    Thread.sleep( amount );
                }
                catch ( InterruptedException e ) {
                }
                if ( LOCAL_LOGV ) Log.d( "", CLASS_TAG + "checkInternetConnection(): Not connected, but mobile data connection is connecting, retry #" + ( cnt + 1 ) );
                if ( tm.getDataState() == TelephonyManager.DATA_CONNECTED ) {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * Reads the SDK version from a manager the caller already holds; any exception, including one
     * from a null manager, gives null.
     */
    public EnterpriseDeviceManager.EnterpriseSdkVersion getEnterpriseSdkVersion( EnterpriseDeviceManager edm ) {
        EnterpriseDeviceManager.EnterpriseSdkVersion sdkVersion = null;
        try {
            sdkVersion = edm.getEnterpriseSdkVer();
        }
        catch ( Exception e ) {
            if ( LOCAL_LOGV ) Log.v( "", CLASS_TAG + Log.getStackTraceString( e ) );
        }

        return sdkVersion;
    }

    public EnterpriseDeviceManager getEnterpriseDeviceManager() {
        return getEnterpriseDeviceManager( FMDMApplication.getAppContext() );
    }

    /**
     * Returns the system service, or a directly constructed manager when the lookup yields null;
     * it gives null if either step throws.
     */
    public EnterpriseDeviceManager getEnterpriseDeviceManager( Context context ) {
        EnterpriseDeviceManager edm = null;
        try {

            edm = (EnterpriseDeviceManager) context.getSystemService( "enterprise_policy" );
            if ( edm == null ) {
                edm = new EnterpriseDeviceManager( context );
                if ( LOCAL_LOGV ) Log.d( "", CLASS_TAG + " Had to use constructor to get EnderpriseDeviceManager! " );

            }

        }
        catch ( Exception e ) {
            if ( LOCAL_LOGV ) Log.v( "", CLASS_TAG + Log.getStackTraceString( e ) );
        }

        return edm;

    }

    /*
     * Check if simcard is present and if is ready to use
     */
    public boolean hasSimcard( FragmentActivity context ) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
        // Only SIM_STATE_READY counts, so absent, locked or unknown SIM states all give false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Returns a string with the name of the platform, currently always "Android".
     *
     * @return Name of the platform.
     */
    public String getPlatform() {
        return "Android";
    }



    /**
     * Encrypts "command:currentTimeMillis" with the stored "key_sk" key, so repeated codes for the
     * same command differ by their timestamp; it returns null when no key is stored.
     */
    public String encodeGlobalSecurityCode( String command ) {

        String encodeString = command + ":" + System.currentTimeMillis();

        String securityKey = mConfig.getStringValue( "key_sk" );

        if ( TextUtils.isEmpty( securityKey ) ) {
            return null;
        }
        else {
            return encode( "" + securityKey, encodeString );
        }

    }

    /**
     * Like the single-argument form, but the stored key takes precedence, and the securityKey
     * argument is used only when nothing is stored.
     */
    public String encodeGlobalSecurityCode( String command, String securityKey ) {

        String encodeString = command + ":" + System.currentTimeMillis();

        String secKey = mConfig.getStringValue( "key_sk" );

        if ( TextUtils.isEmpty( secKey ) ) {
            secKey = securityKey;
        }

        return encode( "" + secKey, encodeString );

    }

    /**
     * Builds an 8-character string from the listed characters, with SecureRandom choosing each
     * index in the range 0 to length-1.
     */
    public String generateSK() {
        String VALID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXZY0123456789/=+";

        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();

        final int NUM_CHARS = 8;
        for ( int i = 0; i < NUM_CHARS; i++ ) {
            sb.append( VALID_CHARS.charAt( random.nextInt( VALID_CHARS.length() ) ) );
        }

        return sb.toString();

    }

    /**
     * Checked exception that decode throws for a missing password; as a non-static inner class, it
     * needs a Functions instance to be constructed.
     */
    public class NoPassGivenException extends Exception {
        public NoPassGivenException( String s ) {
            super( s );
        }
    }

    /**
     * Checked exception that decode throws for missing ciphertext; like the one above, it is bound
     * to a Functions instance.
     */
    public class NoTextGivenException extends Exception {
        public NoTextGivenException( String s ) {
            super( s );
        }
    }

    /**
     * Reverses encode: it Base64-decodes text, decrypts it with AES/CBC/PKCS7Padding under
     * getKey(pass) and the same IV construction as encode, and returns the plaintext. A null or
     * empty argument throws, and any cryptographic failure is printed and gives "".
     */
    public String decode( String pass, String text ) throws NoPassGivenException, NoTextGivenException {

        if ( pass == null || pass.length() == 0 ) {
            throw new NoPassGivenException( "Please give Password" );
        }

        if ( text == null || text.length() == 0 ) {
            throw new NoTextGivenException( "Please give text" );
        }

        try {
            final SecretKey key = getKey( pass );

            final IvParameterSpec ivParameterSpec = new IvParameterSpec( new byte[16] );

            // Input with bad Base64 makes Base64.decode throw IllegalArgumentException, which none
            // of the catches below handle, so it reaches the caller.
            final byte[] encrypedPwdBytes = Base64.decode( text, Base64.DEFAULT );

            final Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS7Padding" );
            cipher.init( Cipher.DECRYPT_MODE, key, ivParameterSpec );

            final byte[] decrypedValueBytes = ( cipher.doFinal( encrypedPwdBytes ) );

            String hex = new String( decrypedValueBytes );

            if ( LOCAL_LOGV ) Log.d( "", "Decrypted: " + text + " -> " + hex );

            return hex;

        }
        catch ( InvalidKeyException e ) {
            e.printStackTrace();
        }
        catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
        catch ( NoSuchAlgorithmException e ) {
            e.printStackTrace();
        }
        catch ( BadPaddingException e ) {
            e.printStackTrace();
        }
        catch ( NoSuchPaddingException e ) {
            e.printStackTrace();
        }
        catch ( IllegalBlockSizeException e ) {
            e.printStackTrace();
        }
        catch ( InvalidAlgorithmParameterException e ) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Encrypts the UTF-8 bytes of text with AES/CBC/PKCS7Padding under getKey(pass) and returns
     * Base64 text. DEFAULT flags insert line breaks into long output and end it with a newline.
     * Empty or null input and any cryptographic failure give null.
     */
    public String encode( String pass, String text ) {

        if ( pass == null || pass.length() == 0 ) {
            return null;
        }

        if ( text == null || text.length() == 0 ) {
            return null;
        }

        try {
            final SecretKeySpec skeySpec = getKey( pass );

            final byte[] clearText = text.getBytes( "UTF8" );
            final IvParameterSpec ivParameterSpec = new IvParameterSpec( new byte[16] );

            // Cipher is not thread safe
            final Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS7Padding" );
            cipher.init( Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec );

            String encrypedtext = Base64.encodeToString( cipher.doFinal( clearText ), Base64.DEFAULT );

            if ( LOCAL_LOGV ) Log.d( "", "Encrypted: " + text + " -> " + encrypedtext );

            return encrypedtext;
        }
        catch ( InvalidKeyException e ) {
            e.printStackTrace();
        }
        catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
        catch ( NoSuchAlgorithmException e ) {
            e.printStackTrace();
        }
        catch ( BadPaddingException e ) {
            e.printStackTrace(); 
        }
        catch ( NoSuchPaddingException e ) {
            e.printStackTrace(); 
        }
        catch ( IllegalBlockSizeException e ) {
            e.printStackTrace(); 
        }
        catch ( InvalidAlgorithmParameterException e ) {
            e.printStackTrace(); 
        }
        return null;
    }

    /**
     * Builds a 16-byte AES-128 key from the UTF-8 bytes of the password: shorter inputs are
     * zero-padded and longer ones are cut to their first 16 bytes. For example, an 8-character key
     * from generateSK fills bytes 0 to 7, and a 20-byte password contributes only its first 16
     * bytes.
     */
    public SecretKeySpec getKey( String desKey ) throws UnsupportedEncodingException {
        final byte[] keyBytes = new byte[16];
        Arrays.fill( keyBytes, ( byte ) 0 );

        final byte[] passwordBytes = desKey.getBytes( "UTF-8" );
        System.arraycopy( passwordBytes, 0, keyBytes, 0, passwordBytes.length < keyBytes.length ? passwordBytes.length : keyBytes.length );
        final SecretKeySpec key = new SecretKeySpec( keyBytes, "AES" );
        return key;
    }

    /**
     * Settings store supplied by the constructor, read and written by the registration and
     * security-code methods.
     */
    Config mConfig;

    private final String ACCOUNT_TYPE_GOOGLE = "com.google";

    public Functions( Config config ) {
        mConfig = config;
        LOCAL_LOGV = FlavorHelper.getBoolean( R.bool.local_logv );

    }

    /**
     * True only when a Google account exists and Play Services reports SUCCESS; without an
     * account, the availability check is skipped.
     */
    public boolean hasGooglePlayServices() {
        boolean hasGooglePLayServices = false;

        if ( hasGoogleAccount() ) {
            int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable( FMDMApplication.getAppContext() );
            if ( code == ConnectionResult.SUCCESS ) {
                hasGooglePLayServices = true;
            }

        }

        return hasGooglePLayServices;
    }

    /**
     * Enables installs from unknown sources through the Global setting from API 17 and through the
     * Secure setting before that.
     */
    public static boolean putAllowExternalSources() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            return putAllowExternalSourcesAPILevel17();
        }
        else {
            return putAllowExternalSourcesAPILevelPre17();
        }
    }

    @TargetApi( 17 )
    public static boolean putAllowExternalSourcesAPILevel17() {
        boolean retValue = false;
        try {
            // Returns putInt's own result, or false when the write throws, for example a
            // SecurityException when the app may not change this setting.
            retValue = Settings.Global.putInt( FMDMApplication.getAppContext().getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1 );
        }
        catch ( Exception e ) {

        }
        return retValue;
    }

    public static boolean putAllowExternalSourcesAPILevelPre17() {
        boolean retValue = false;
        try {
            retValue = Settings.Secure.putInt( FMDMApplication.getAppContext().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1 );
        }
        catch ( Exception e ) {

        }
        return retValue;
    }

    /**
     * Reads the same setting from the same table that putAllowExternalSources writes for this API
     * level.
     */
    public static boolean getAllowExternalSources() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            return getAllowExternalSourcesAPILevel17();
        }
        else {
            return getAllowExternalSourcesAPILevelPre17();
        }
    }

    @TargetApi( 17 )
    public static boolean getAllowExternalSourcesAPILevel17() {
        int allow = 0;
        try {
            allow = Settings.Global.getInt( FMDMApplication.getAppContext().getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS );
        }
        catch ( Settings.SettingNotFoundException e ) {

        }

        // Only a value of exactly 1 counts as allowed; a missing setting keeps allow at 0 and
        // gives false.
        if ( allow == 1 ) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean getAllowExternalSourcesAPILevelPre17() {
        int allow = 0;
        try {
            allow = Settings.Secure.getInt( FMDMApplication.getAppContext().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS );
        }
        catch ( Settings.SettingNotFoundException e ) {

        }

        // Only a value of exactly 1 counts as allowed; a missing setting gives false.
        if ( allow == 1 ) {
            return true;
        }
        else {
            return false;
        }
    }
}
