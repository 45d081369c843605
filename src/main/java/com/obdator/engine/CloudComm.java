package com.obdator.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.obdator.engine.LmExceptions.WRLicenseManagerKeycodeAccountMismatch;
import com.obdator.engine.LmExceptions.WRLicenseManagerLicenseCheckFailure;
import com.obdator.engine.LmExceptions.WRLicenseManagerLoginFailed;
import com.obdator.engine.LmExceptions.WRLicenseManagerNetworkError;
import com.obdator.engine.LmExceptions.WRLicenseManagerNetworkNotConnected;
import com.obdator.engine.LmExceptions.WRLicenseManagerUnexpectedError;
import com.obdator.engine.StradaClient.AuthFailureException;
import com.obdator.engine.StradaClient.NetworkException;
import com.obdator.engine.StradaObjects.LicenseResponse;
import com.obdator.engine.StradaObjects.OperationResult;
import com.obdator.engine.StradaObjects.StradaAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Entry point to all Cloud communication activities.
 *
 */
public class CloudComm {

    /**
     * Cached client shared by every call in the process; set back to null whenever the keycode or
     * the server list changes, so the next call rebuilds it.
     */
    private static StradaClient stradaClient = null;
    /**
     * Stored without dashes, so "AB-CD" and "ABCD" count as the same keycode and do not force a
     * rebuild.
     */
    private static String currentKeycode = null;

    // Have to hold these values because they must get applied even when the strada client is null
    private static String licenseServer = null;
    /**
     * Always starts with a colon, because setLicenseServer keeps the colon when it splits off a
     * port and buildServerUrls joins host and port with nothing between.
     */
    private static String serverPort = ":443";

    /**
     * Returns the cached client, or builds a new one when the keycode changed or nothing is
     * cached. A null keycode leaves the cached client and currentKeycode as they are. It throws
     * before any of this when there is no active network.
     */
    protected static StradaClient getStradaInterface(Context context, String keycode) throws WRLicenseManagerNetworkNotConnected {
        checkConnection(context);

        if (keycode != null) {
            // Dashes are removed before the comparison, so the cached keycode never holds dashes.
            keycode = keycode.replace("-", "");
            if (!keycode.equals(currentKeycode)) {
                currentKeycode = keycode;
                stradaClient = null;
                Logging.i("Reset m_strada to null after keycode replacement");
            }
        }

        // A missing or empty keycode is only logged with the caller's stack; a client is still
        // built from it.
        if (keycode == null || keycode.length() < 1) {
            Logging.e("Missing keycode");
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement traceElement : stackTrace) {
                Logging.e(traceElement.toString());
            }
        }

        // The version, locale and device ID are read only when a client is built. Later changes to
        // any of them are ignored until the client is rebuilt.
        if (stradaClient == null) {

            PackageInfo pInfo = null;
            String appVer = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVer = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logging.e("Could not retrieve package version", e);
                appVer = "3.0.0.0"; // We'll do our best with a fallback value
            }
            String reportedVer = "3.0.0.0";
            try { // Report 2.x versions as 3.0.0.0
                reportedVer = Integer.parseInt(appVer.split("\\.")[0]) < 3 ? "3.0.0.0" : appVer;
            } catch (Exception e) {
                // Unparsable versions are reported as 3.0.0.0
            }

            final String language = Locale.getDefault().getLanguage();
            // This can throw MissingResourceException for a locale that has no three-letter
            // country code, and nothing here catches it.
            final String country = Locale.getDefault().getISO3Country();
            final String androidVersion = "" + Build.VERSION.SDK_INT;

            String uniqueDeviceId = getUniqueDeviceId(context);

            // The same device ID fills both of the first two StradaAuth fields.
            StradaAuth auth = new StradaAuth(uniqueDeviceId, uniqueDeviceId, country, reportedVer, androidVersion, language, keycode);
            stradaClient = new StradaClient(buildServerUrls(), "YOUR_API_KEY", auth);
        }
        return stradaClient;
    }

    private static void checkConnection(Context context) throws WRLicenseManagerNetworkNotConnected {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Going offline also clears the congestion back-off, so the first request after
        // reconnecting is not blocked by failures that happened while offline.
        if (networkInfo == null || networkInfo.isConnected() == false) {
            clearStradaCongestion();
            throw new WRLicenseManagerNetworkNotConnected("No connection to Internet");
        }
    }

    private static void clearStradaCongestion() {
        if (stradaClient != null) {
            stradaClient.resetCongestion();
        }
    }

    /**
     * Every public operation gets its client here. Congestion is cleared on each call, so the
     * 15-minute back-off in StradaClient only covers a client used directly.
     */
    private static StradaClient getClient(Context context, String keycode) throws WRLicenseManagerNetworkNotConnected {
        StradaClient client = getStradaInterface(context, keycode);
        clearStradaCongestion();
        return client;
    }

    /**
     * The two default servers are used only when there is no override. StradaClient shuffles this
     * list in place, so a fresh ArrayList is built each time.
     */
    private static List<String> buildServerUrls() {
        List<String> returnMe = new ArrayList<String>();
        if (licenseServer == null) {
            returnMe.add("https://" + "license-a" + ".example" + serverPort + "/StradaSvc/");
            returnMe.add("https://" + "license-b" + ".example" + serverPort + "/StradaSvc/");
        } else {
            returnMe.add("https://" + licenseServer + serverPort + "/StradaSvc/");
        }
        return returnMe;
    }

    /**
     * Used only to check whether the server list changed. The URLs are joined with no separator,
     * which is enough for an equality test.
     */
    private static String buildServerUrlString() {
        StringBuilder returnMe = new StringBuilder();
        for (String url : buildServerUrls()) {
            returnMe.append(url);
        }
        return returnMe.toString();
    }

    /**
     * The current license server override, or null when the default servers are used.
     */
    public static String getLicenseServer(Context context) {
        return licenseServer;
    }

    /**
     * Change the license server.
     * If you pass in a null or empty value, this will set the license
     * server back to the default servers. A port may follow the host
     * after a colon; otherwise :443 is used.
     * <p/>
     * NOTE: if the server list changes, a new, fresh StradaClient object
     * will be created on the next call.
     */
    public static void setLicenseServer(Context context, String server) {
        // Captured before the fields change, so the client is dropped only when the resulting URLs
        // really differ.
        String oldServerListString = buildServerUrlString();

        if (server == null || server.length() < 1) {
            licenseServer = null;
            serverPort = ":443";
        } else {
            // Only the first colon splits host from port. "host:8443" gives the host "host" and
            // the port ":8443". A trailing "host:" gives the port ":".
            int portLoc = server.indexOf(":");

            if (portLoc < 0) {
                licenseServer = server;
                serverPort = ":443";
            } else {
                licenseServer = server.substring(0, portLoc);
                serverPort = server.substring(portLoc);
            }
        }

        if (!oldServerListString.equals(buildServerUrlString())) {
            stradaClient = null;
        }
    }

    /**
     * Change password for the user
     *
     * @param context        Android Context
     * @param keycode        Note: must be real keycode, e.g. no dashes
     * @param userNameRealm  the account user name
     * @param oldpassword    The old password being changed
     * @param returnPassword The new password
     * @return true if the password was changed
     */
    public static boolean changePassword(Context context, String keycode, String userNameRealm, String oldpassword, String returnPassword) throws WRLicenseManagerUnexpectedError, WRLicenseManagerNetworkError {

        // Called before the try block, so a NetworkNotConnected from the connection check reaches
        // the caller unwrapped.
        final StradaClient client = getClient(context, keycode);

        try {
            OperationResult result = client.changePassword(userNameRealm, oldpassword, returnPassword);
            // Only status 0 counts as success; any other status returns false and does not throw.
            return result.status == 0;
        } catch (NetworkException e) {
            throw new WRLicenseManagerNetworkError(e);
        } catch (Exception e) {
            throw new WRLicenseManagerUnexpectedError(e);
        }
    }

    /**
     * Create a user account for the license/keycode
     *
     * @param context       Android Context
     * @param keycode       Note: must be real keycode, e.g. no dashes
     * @param userNameRealm the account user name
     * @param password      optional password field, can be blank or null
     * @param mobileNumber  mobile number or null
     * @param emailOptIn    is true if the user wishes to receive email
     * @return boolean true
     * @throws WRLicenseManagerNetworkError
     */
    public static boolean createAccount(Context context, String keycode, String userNameRealm, String password, String mobileNumber, boolean emailOptIn) throws WRLicenseManagerUnexpectedError, WRLicenseManagerKeycodeAccountMismatch, WRLicenseManagerLoginFailed, WRLicenseManagerNetworkError {
        final StradaClient client = getClient(context, keycode);
        try {
            OperationResult result = client.createAccount(userNameRealm, password, mobileNumber, emailOptIn);

            if (result.status == 0) {
                return true;
            } else {
                Logging.d("Error from strada/uber portal creating account: " + result.message);
                // Only a message containing URFM304 is reported as a login failure; any other
                // non-zero status is an unexpected error. A null message here throws
                // NullPointerException, which the catch-all below wraps as unexpected.
                if (result.message.contains("URFM304"))
                    throw new WRLicenseManagerLoginFailed(result.message);
                throw new WRLicenseManagerUnexpectedError("Unexpected: " + result.status + " " + result.message);
            }
        } catch (NetworkException e) {
            throw new WRLicenseManagerNetworkError(e);
        } catch (AuthFailureException e) {
            throw new WRLicenseManagerLoginFailed(e);
        } catch (WRLicenseManagerLoginFailed e) {
            throw e;
        } catch (WRLicenseManagerUnexpectedError e) {
            throw e;
        } catch (Exception e) {
            throw new WRLicenseManagerUnexpectedError(e);
        }
    }

    /**
     * Verify if the userNameRealm at the cloud server has the correct keycode.
     * also verifies network connectivity.
     *
     * @param context       Android Context
     * @param keycode       Note: must be real keycode, e.g. no dashes
     * @param userNameRealm the account user name
     * @param password      optional password field, can be blank or null
     * @param isSalted      whether the password is already salted
     * @return boolean true
     * @throws WRLicenseManagerNetworkError
     */
    public static boolean verifyAccount(Context context, String keycode, String userNameRealm, String password, boolean isSalted) throws WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError, WRLicenseManagerLoginFailed {
        final StradaClient client = getClient(context, keycode);
        try {
            OperationResult result = client.verifyAccount(userNameRealm, password, isSalted);
            if (result.status == 0) {
                return true;
            } else {
                Logging.d("Error from strada/uber portal verifying account: " + result.message);
                // Any non-zero status is treated as a login failure, whatever the message says.
                throw new WRLicenseManagerLoginFailed(result.message);
            }
        } catch (NetworkException e) {
            throw new WRLicenseManagerNetworkError(e);
        } catch (AuthFailureException e) {
            throw new WRLicenseManagerLoginFailed(e);
        } catch (WRLicenseManagerLoginFailed e) {
            throw e;
        } catch (Exception e) {
            throw new WRLicenseManagerUnexpectedError(e);
        }
    }

    /**
     * Reports a store order to the license server
     *
     * @param context            Android Context
     * @param keycode            Note: must be real keycode, e.g. no dashes
     * @param googleOrderNumber  the store order number
     * @param googleHandledOnNEW the order type
     * @param productID          the purchased item id
     * @param purchaseTime       the purchase time
     * @return true if the server answered with status 1
     */
    public static boolean orderNotification(Context context, String keycode, String googleOrderNumber, int googleHandledOnNEW, String productID, long purchaseTime) throws WRLicenseManagerNetworkError, WRLicenseManagerUnexpectedError {
        final StradaClient client = getClient(context, keycode);
        try {
            OperationResult result = client.orderNotification(googleOrderNumber, googleHandledOnNEW, productID, purchaseTime);
            // Unlike the other operations, success here is status 1, not 0.
            return result.status == 1;
        } catch (NetworkException e) {
            throw new WRLicenseManagerNetworkError(e);
        } catch (Exception e) {
            throw new WRLicenseManagerUnexpectedError(e);
        }
    }

    /**
     * Get the renewal url based on the current logged in username
     *
     * @param context Android Context
     * @param keycode
     * @return empty string if an exception occurs
     */
    public static String getLicenseRenewUrl(Context context, String keycode) {
        // Every failure, including having no network, returns the empty string. The result can
        // also be null if the response body was empty.
        String url = "";
        try {
            final StradaClient client = getClient(context, keycode);
            url = client.getLicenseRenewUrl();
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Set up license information to run against this logged in username via the cloud
     * and apply the returned license.
     *
     * @param context       Android Context
     * @param keycode       Note: must be real keycode, e.g. no dashes
     * @param userNameRealm the account user name
     * @param password      optional password field, can be blank or null
     * @throws WRLicenseManagerNetworkError
     */
    public static void checkLicense(Context context, String keycode, String userNameRealm, String password) throws WRLicenseManagerNetworkError, WRLicenseManagerLicenseCheckFailure, WRLicenseManagerUnexpectedError {
        final StradaClient client = getClient(context, keycode);

        try {
            final LicenseResponse response = client.checkLicense(userNameRealm, password);
            // The license is applied only after a successful response; the caller sees any failure
            // as one of the three exception types.
            final LicenseStatus status = new LicenseStatus(response);
            status.applyLicense(context, keycode);
        } catch (NetworkException e) {
            throw new WRLicenseManagerNetworkError(e);
        } catch (AuthFailureException e) {
            throw new WRLicenseManagerLicenseCheckFailure(e);
        } catch (Exception e) {
            throw new WRLicenseManagerUnexpectedError(e);
        }
    }

    public static void convertToTrialLicense(Context context, String keycode) throws WRLicenseManagerNetworkError, WRLicenseManagerLicenseCheckFailure, WRLicenseManagerUnexpectedError {
        final StradaClient client = getClient(context, keycode);

        try {
            final LicenseResponse response = client.convertToTrialLicense();
            final LicenseStatus status = new LicenseStatus(response);
            status.applyLicense(context, keycode);
        } catch (NetworkException e) {
            throw new WRLicenseManagerNetworkError(e);
        } catch (AuthFailureException e) {
            throw new WRLicenseManagerLicenseCheckFailure(e);
        } catch (Exception e) {
            throw new WRLicenseManagerUnexpectedError(e);
        }
    }

    /**
     * Runs without any connection check or keycode, and has no throws clause.
     */
    public static void updateKeyOnUber(Context context) {
        UberAccountCreator.updateLicenseKeyOnUber(context);
    }
    
    /**
     * Reads the device ID value as used by the license manager.
     * 
     * @param context Android context 
     * @return deviceID - which gets sent to the license server
     */
    public static String getUniqueDeviceId(Context context) {
        return HostSecurityChecks.getLicenseDeviceId(context);
    }
    
    /**
     * Saves the device ID value as used by the license manager.
     * 
     * This method must be called prior to creating a new stradaClient. An existing
     * client keeps the device ID it was created with.
     * 
     * @param context Android Context
     * @param uniqueDeviceID The value to set the device ID to
     */
    public static void setUniqueDeviceID(Context context, String uniqueDeviceID) {    
        // This affects only clients built later. An existing client keeps the ID it was built with
        // until a keycode or server change drops it.
        HostSecurityChecks.saveLicenseDeviceId(context, uniqueDeviceID);
        Logging.d("Random unique deviceID set: " + uniqueDeviceID);
    }


}
