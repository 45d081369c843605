/*
 * Carries out a selective wipe that the server requests, removing browser favorites, Wi-Fi
 * networks, applications, Exchange accounts and APN connections, in that order. Everything runs
 * inside the constructor: it copies the five request lists, creates an empty ReportRequest, runs
 * each removal whose list is not null, then posts the filled report on the bus. Each removal
 * method writes its own section of the shared report, either as one status per requested item or
 * as a single error code for the whole category. Where the Samsung EDM permission or API is not
 * available, several removals fall back to content providers or plain WifiManager calls.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.app.enterprise.Account;
import android.app.enterprise.ApnSettings;
import android.app.enterprise.ApnSettingsPolicy;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.app.enterprise.MiscPolicy;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.request.SelectiveWipeReport;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.evromex.fmdm.models.response.SelectiveWipeResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

/**
 * Selective wiping of the device as requested by the server
 */
public class SelectiveWipeEvent extends BaseEvent {

    private String mServerKey;
    private String mSessionKey;

    // Error codes
    private int mConnectionsStatusCode = 0;
    /**
     * A category code of 0 means the per-item list is written to the report. Any other value
     * replaces that list with this single error code.
     */
    private int mApplicationsStatusCode = 0;
    private int mExchangeStatusCode = 0;

    /**
     * Created before performAction because every remove method writes into its inner selective
     * wipe report. The constructor posts it once all removals have finished.
     */
    private ReportRequest mResponse;
    
    /**
     * Passed to the ReportRequest constructor so the posted report is tied to the selective wipe
     * task.
     */
    private Tasks.TaskType mTaskType = Tasks.TaskType.SelectiveWipe;
    
    /**
     * Per-item results, each entry pairing the requested item with a status where 0 means removed.
     * Each remove method creates a fresh list before filling it.
     */
    ArrayList<Object> mExchangeStatus;
    ArrayList<Object> mConnectionStatus;
    ArrayList<Object> mApplicationStatus;
    ArrayList<SelectiveWipeReport.Favorite> mFavoritesStatus;
    ArrayList<SelectiveWipeReport.Wifi> mWifiStatus;
    
    /**
     * Constructor for SelectiveWipe
     */
    public SelectiveWipeEvent(GetTaskResponse.InnerResponse response) {

        // The server key is only stored. The session key is also saved to the config before any
        // removal runs.
        mServerKey = response.getServerKey();
        mSessionKey = response.getSessionKey();
        
        // A category whose list is null in the response is skipped entirely by performAction and
        // gets no section in the report.
        SelectiveWipeResponse selectiveWipe = response.getSelectiveWipe();

        this.applications = selectiveWipe.getApplications();
        this.connections = selectiveWipe.getConnections();
        this.exchangeAccounts = selectiveWipe.getExchangeAccounts();
        this.favorites = selectiveWipe.getFavorites();
        this.wifis = selectiveWipe.getWifis();

        // Store the sessionkey
        mConfig.setValue("key_sessionkey", mSessionKey);

        // Construct an empty response
        mResponse = new ReportRequest(this.mTaskType);
        
        // Take action based on received data
        performAction();

        // Post the response
        mBus.post(mResponse);
    }
    
    // Selective wipe data
    ArrayList<Object> applications;
    /**
     * Elements are cast by the remove methods to SelectiveWipeResponse.Apn, Account, Favorite and
     * Wifi, and to Application for the applications list declared above. An element of another
     * type throws ClassCastException at that cast.
     */
    ArrayList<Object> connections;
    ArrayList<Object> exchangeAccounts;
    ArrayList<Object> favorites;
    ArrayList<Object> wifis;

    /**
     * Remove arbitrary settings as requested by fmdm server. Five types of sets
     * are removed - Favorites - Wifi-connections - Applications - Email-accounts - Connections
     * 
     * @return always 0
     */
    private int performAction() {

        // The order is fixed. Connections run last because that step switches mobile data off and
        // on and then waits on checkInternetConnection.
        if (this.favorites != null) {
            this.removeFavorites();
        }
        if (this.wifis != null) {
            this.removeWifis();
        }

        if (this.applications != null) {
            this.removeApplications();
        }

        if (this.exchangeAccounts != null) {
            this.removeExchangeAccounts();
        }

        if (this.connections != null) {
            this.removeConnections();
        }
        // The constructor ignores this value.
        return 0;
    }

    /**
     * Remove the given exchange accounts from the device. Without a known SDK
     * version the account is looked up by domain, username and server, otherwise
     * by a case-insensitive match on the mail address.
     */
    private void removeExchangeAccounts() {
        
        // If permission is present but edm is null, the loop never runs, the status code stays 0,
        // and an empty account list is reported rather than an error.
        mExchangeStatus = new ArrayList<Object>();
                
        try {

            // We have permission to manage exchange accounts so proceed with work
            if (SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(),
                    "android.permission.sec.MDM_EXCHANGE")) {

                if (mLogger != null) {
                    mLogger.log(getClass(), "Device has permission to manage exchange.");
                }

                EnterpriseDeviceManager edm = mFunctions.getEnterpriseDeviceManager();
                if (edm != null) {

                    // A null version makes verify receive null and switches the lookup to domain,
                    // username and server below.
                    EnterpriseDeviceManager.EnterpriseSdkVersion version = mFunctions.getEnterpriseSdkVersion(edm);

                    ExchangeAccountPolicy exchangeAccountPolicy = edm.getExchangeAccountPolicy();
                    Account[] accounts;
                    // Fetched once before the loop, so every requested account is matched against
                    // the same snapshot.
                    accounts = exchangeAccountPolicy.getAllEASAccounts();

                    for (Object aao : this.exchangeAccounts) {

                        SelectiveWipeResponse.Account exchangeAccount = (SelectiveWipeResponse.Account) aao;
                        // -1 is the "not found" sentinel and is only replaced when a lookup yields
                        // an id.
                        long accId = -1;

                        // Validate input
                        if (!exchangeAccount.verify(version == null ? null : version.toString())) {
                            // Accounts that fail validation are still reported, carrying the
                            // missing-parameters status, so the server gets one entry per
                            // requested account.
                            exchangeAccount.setStatus(ErrorCodes.ERROR_SELECTIVE_WIPE_EXCHANGE_MISSING_PARAMETERS);
                            mExchangeStatus.add(new SelectiveWipeReport.Account(exchangeAccount.getEmailAddress(),
                                    exchangeAccount.getDomain(), exchangeAccount.getServer(),
                                    exchangeAccount.getUsername(), exchangeAccount.getStatus()));
                        } else {

                            // Get account id
                            if (version == null) {
                                accId = exchangeAccountPolicy.getAccountId(exchangeAccount.getDomain(),
                                        exchangeAccount.getUsername(), exchangeAccount.getServer());
                            } else {
                                // The loop does not break. If two device accounts share the
                                // address ignoring case, the id of the last one in the array is
                                // used.
                                for (Account acc2 : accounts) {
                                    if (acc2.mEmailAddress.equalsIgnoreCase(exchangeAccount.getEmailAddress())) {
                                        accId = acc2.mId;
                                    }
                                }
                            }
                            // For example, a requested address that matches no account leaves
                            // accId at -1, and the account is reported as not found without
                            // calling deleteAccount.
                            if (accId == -1) {
                                // Couldn't find account id
                                exchangeAccount.setStatus(ErrorCodes.ERROR_SELECTIVE_WIPE_EXCHANGE_NOT_FOUND);
                            } else {
                                // deleteAccount's boolean decides between status 0 and the
                                // unknown-error code.
                                boolean success = exchangeAccountPolicy.deleteAccount(accId);
                                if (success) {
                                    exchangeAccount.setStatus(0);
                                } else {
                                    exchangeAccount.setStatus(ErrorCodes.ERROR_SELECTIVE_WIPE_EXCHANGE_UNKNOWN);
                                }
                            }
                            mExchangeStatus.add(new SelectiveWipeReport.Account(exchangeAccount.getEmailAddress(),
                                    exchangeAccount.getDomain(), exchangeAccount.getServer(),
                                    exchangeAccount.getUsername(), exchangeAccount.getStatus()));
                        }

                    }
                }
            }

            // We have Exchange but no permission
            else {
                mExchangeStatusCode = ErrorCodes.ERROR_SELECTIVE_WIPE_EXCHANGE_PERMISSION_DENIED;
            }

        } catch (Exception ex) {
            // Any exception, including one thrown partway through the loop, discards the collected
            // per-account entries, because a non-zero code makes only the error code reach the
            // report.
            mExchangeStatusCode = 200509;
        }

        // Update the selective wipe report
        if (mExchangeStatusCode != 0) {
            mResponse.getInnerResponse().getSelectiveWipeReport().setExchangeAccountsError(mExchangeStatusCode);
        } else {
            mResponse.getInnerResponse().getSelectiveWipeReport().setExchangeAccounts(mExchangeStatus);
        }

    }

    /**
     * Remove application as requested by FMDM server.
     */
    private void removeApplications() {

        // Filled with one entry per requested application unless a category-wide error occurs.
        mApplicationStatus = new ArrayList<Object>();
        
        try {
            // We have Samsung permission to work with applications
            if (SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(),
                    "android.permission.sec.MDM_APP_MGMT")) {

                if (mLogger != null) {
                    mLogger.log(getClass(), "Device has permission to uninstall application silently.");
                }

                // With a null edm the loop is skipped and an empty list is reported with no error
                // code.
                EnterpriseDeviceManager edm = mFunctions.getEnterpriseDeviceManager();

                if (edm != null) {

                    ApplicationPolicy ap = edm.getApplicationPolicy();

                    for (Object aao : this.applications) {
                        SelectiveWipeResponse.Application application = (SelectiveWipeResponse.Application) aao;
                        boolean success = false;
                        try {
                            // An exception from uninstallApplication is logged and treated like a
                            // false return, so the remaining applications are still processed.
                            success = ap.uninstallApplication(application.getUid(), false);
                        } catch (Exception ex) {
                            if (this.mLogger != null) {
                                this.mLogger.log(getClass(), Log.getStackTraceString(ex));
                            }
                        }
                        if (success) {
                            mApplicationStatus.add(new SelectiveWipeReport.Application(application.getUid(), 0));
                        } else {
                            // After a failed uninstall, an application that is no longer installed
                            // is reported as not found, and one still installed as unknown error.
                            if (appExists(application.getUid())) {
                                mApplicationStatus.add(new SelectiveWipeReport.Application(application.getUid(),
                                        ErrorCodes.ERROR_SELECTIVE_WIPE_UNINSTALL_UNKNOWN));
                            } else {
                                mApplicationStatus.add(new SelectiveWipeReport.Application(application.getUid(),
                                        ErrorCodes.ERROR_SELECTIVE_WIPE_UNINSTALL_NOT_FOUND));
                            }
                        }
                    }
                }

            }

            // We have no permission to uninstall apps
            else {
                mApplicationsStatusCode = ErrorCodes.ERROR_SELECTIVE_WIPE_UNINSTALL_PERMISSION_DENIED;
            }

        } catch (Exception ex) {
            // Any exception outside the per-application try, such as a failed cast, is reported
            // with the same permission-denied code.
            mApplicationsStatusCode = ErrorCodes.ERROR_SELECTIVE_WIPE_UNINSTALL_PERMISSION_DENIED;
        }

        // Update the selective wipe report
        if (mApplicationsStatusCode != 0) {
            mResponse.getInnerResponse().getSelectiveWipeReport().setApplicationsError(mApplicationsStatusCode);
        } else {
            mResponse.getInnerResponse().getSelectiveWipeReport().setApplications(mApplicationStatus);
        }

    }

    /**
     * Check if application still exists on this device. Used by method for
     * uninstalling applications
     */
    private boolean appExists(String uid) {
        boolean status = false;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which leaves
            // status false. The uid is therefore used as a package name.
            FMDMApplication.getAppContext().getPackageManager().getPackageInfo(uid, 0);
            status = true;
        } catch (PackageManager.NameNotFoundException ex) {
            // Not needed here
        }
        return status;
    }

    /**
     * Turn the mobile data connection on or off through the hidden
     * setMobileDataEnabled method of the connectivity service.
     * 
     * @param enable - true to enable the connection
     */
    private void setMobileDataEnabled(boolean enable) {
        try {
            
            // Reads the private mService field of the ConnectivityManager and invokes
            // setMobileDataEnabled(boolean) on that object by reflection.
            ConnectivityManager conman = (ConnectivityManager) FMDMApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(conman);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke(iConnectivityManager, enable);
        }

        catch (Exception e) {
            // Failures are only logged. Callers cannot tell whether mobile data actually changed
            // state.
            if (mLogger != null) {
                mLogger.log(getClass(), "setMobileDataEnabled(): Unable to disable mobile data connection: \n"
                        + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Remove predefined connections as requested by fmdm server
     */
    private void removeConnections() {

        ContentResolver resolver;
        // Records that data was switched off, so the catch block can switch it back on after an
        // exception.
        boolean mobileDataOff = false;

        mConnectionStatus = new ArrayList<Object>();
        try {

            // We have permission
            if (SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(),
                    "android.permission.sec.MDM_APN")) {

                EnterpriseDeviceManager edm = mFunctions.getEnterpriseDeviceManager();
                if (edm != null) {

                    EnterpriseDeviceManager.EnterpriseSdkVersion version = mFunctions.getEnterpriseSdkVersion(edm);
                    // A null version skips this whole block without setting an error. Control then
                    // reaches the final permission check and, if that passes, the content provider
                    // path.
                    if (version != null) {

                        if (mLogger != null) {
                            mLogger.log(getClass(), "Device has Samsung API and permission to create APN.");
                        }

                        ApnSettingsPolicy apnSettingsPolicy = edm.getApnSettingsPolicy();

                        // First, turn the mobile data connection off
                        this.setMobileDataEnabled(false);
                        // Set right after the call, because setMobileDataEnabled swallows its own
                        // errors. The flag only means an attempt was made.
                        mobileDataOff = true;

                        // Map the ids of the APNs on the device to their names
                        HashMap<Long,String> apnsOnDevice = new HashMap<Long, String>();
                        // Keyed by id because several APNs may share a name, and deleteApn needs
                        // the id.
                        for (ApnSettings as : apnSettingsPolicy.getApnList()) {
                            apnsOnDevice.put(as.id,as.name);
                        }
                        
                        for (Object aao : this.connections) {

                            SelectiveWipeResponse.Apn apn = (SelectiveWipeResponse.Apn) aao;

                            // Check whether we have this apn on this device before we attempt to delete it
                            if (apnsOnDevice.containsValue(apn.getApnName())) {

                                for (Long key: apnsOnDevice.keySet()) {

                                    // Every device APN with this name is deleted, so a name used
                                    // by two APNs yields two report entries. A null or empty name
                                    // that matches a device entry yields none.
                                    if (!TextUtils.isEmpty(apn.getApnName()) &&  apn.getApnName().equals(apnsOnDevice.get(key))) {

                                        // Each deletion is reported separately. For example, one
                                        // success and one failure for the same name produce a 0
                                        // entry and an unknown-error entry.
                                        boolean success = apnSettingsPolicy.deleteApn(key);
                                        if (!success) {
                                            mConnectionStatus.add(new SelectiveWipeReport.Connection(apn.getApnName(), ErrorCodes.ERROR_SELECTIVE_WIPE_APN_UNKNOWN_ERROR));
                                        } else {
                                            mConnectionStatus.add(new SelectiveWipeReport.Connection(apn.getApnName(), 0));
                                        }
                                    }
                                }

                            } else {
                                // APN not found on device
                                mConnectionStatus.add(new SelectiveWipeReport.Connection(apn.getApnName(), ErrorCodes.ERROR_SELECTIVE_WIPE_APN_NOT_FOUND));
                            }
                        }

                        // Make sure a preferred APN is set before turning mobile data on again
                        List<ApnSettings> settings = apnSettingsPolicy.getApnList();
                        // The list is re-read after the deletions, so the candidate preferred APN
                        // is always one that still exists.
                        if (apnSettingsPolicy.getPreferredApnSettings() == null) {

                            if ((settings != null) && (settings.size() != 0)) {
                                for (ApnSettings setting : settings) {
                                    // The break makes this set only the first APN in the list as
                                    // preferred.
                                    apnSettingsPolicy.setPreferredApn(setting.id);
                                    break;
                                }
                            }
                        }

                        this.setMobileDataEnabled(true);
                        // Written here because the return below skips the final permission check
                        // and the report update at the end of the method.
                        mResponse.getInnerResponse().getSelectiveWipeReport().setConnections(mConnectionStatus);

                        // Test the connection
                        mFunctions.checkInternetConnection(60);

                        // The return ends the EDM path, so the content provider fallback only runs
                        // when the version is null.
                        return;

                    }

                } else {
                    if (mLogger !=null) {
                        mLogger.log(getClass(), "We don't have permission to write APN settings on this device");
                    }
                    // The code returned by ErrorCodes.setLastErrorCode is what gets stored and
                    // reported.
                    mConnectionsStatusCode = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_SELECTIVE_WIPE_APN_PERMISSION_DENIED);
                }

            } else {
                if (mLogger !=null) {
                    mLogger.log(getClass(), "We don't have permission to write APN settings on this device");
                }
                mConnectionsStatusCode = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_SELECTIVE_WIPE_APN_PERMISSION_DENIED);
            }

        } catch (Exception ex) {
            if (mLogger !=null) {
                mLogger.log(getClass(), Log.getStackTraceString(ex));
            }
            mConnectionsStatusCode = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_SELECTIVE_WIPE_APN_UNKNOWN);
            // Restores mobile data only when the EDM path had already tried to switch it off
            // before the exception.
            if (mobileDataOff) {
                this.setMobileDataEnabled(true);
            }
        }

        // Do a last permission check
        if (!SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(),
                "android.permission.WRITE_APN_SETTINGS")) {
            if (mLogger !=null) {
                mLogger.log(getClass(), "We don't have permission to write APN settings on this device");
            }
            // Applies after the EDM permission check passed but no version was found. Without
            // WRITE_APN_SETTINGS the fallback below is skipped and an error code is reported.
            mConnectionsStatusCode = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_SELECTIVE_WIPE_APN_PERMISSION_DENIED);
        }

        // Update the report
        if (mConnectionsStatusCode != 0) {
            // A non-zero code reports only that code, so mConnectionStatus is not sent on this
            // path.
            mResponse.getInnerResponse().getSelectiveWipeReport().setConnectionsError(mConnectionsStatusCode);
        } else {

            /*
             *  Samsung APN API not available, use the telephony content provider
             */
            resolver = FMDMApplication.getAppContext().getContentResolver();
            // Built lazily at the first failed delete and then reused, so it reflects the APN
            // names present at that moment.
            List<String> urlsOnDevice = null;

            // Turn mobile data off
            this.setMobileDataEnabled(false);

            // Get the uris to remove and remove them
            for (Object aao : this.connections) {

                SelectiveWipeResponse.Apn apn = (SelectiveWipeResponse.Apn) aao;

                // The name is used as a LIKE pattern, so % or _ in it match more rows. Only a
                // result of exactly one deleted row counts as success.
                if (resolver.delete(Uri.parse("content://telephony/carriers"), "name like ?", new String[] {apn.getApnName()}) == 1) {
                    mConnectionStatus.add(new SelectiveWipeReport.Connection(apn.getApnName(), 0));
                } else {
                    // A delete that removed zero rows or more than one row lands here.
                    if (urlsOnDevice == null) {
                        urlsOnDevice = new ArrayList<String>();
                        Cursor c = resolver.query(Uri.parse("content://telephony/carriers"), null, null, null, null);

                        // Only non-empty names are collected, and a null cursor or an empty table
                        // leaves the list empty.
                        if ((c != null) && (c.moveToFirst())) {
                            do {
                                String s = c.getString(c.getColumnIndex("name"));
                                if (!TextUtils.isEmpty(s)) {
                                    urlsOnDevice.add(s);
                                }
                            } while (c.moveToNext());
                        }
                    }

                    // For example, a name that was deleted twice is missing from the list and is
                    // reported as not found. A name still present is reported as unknown error.
                    if (!urlsOnDevice.contains(apn.getApnName())) {
                        mConnectionStatus.add(new SelectiveWipeReport.Connection(apn.getApnName(), ErrorCodes.ERROR_SELECTIVE_WIPE_APN_NOT_FOUND));
                    } else {
                        mConnectionStatus.add(new SelectiveWipeReport.Connection(apn.getApnName(), ErrorCodes.ERROR_SELECTIVE_WIPE_APN_UNKNOWN_ERROR));
                    }
                }

            }

            // Get preferred APN id
            Cursor c = resolver.query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null); 
            // True when the preferapn query returned no cursor or no rows, which is treated as no
            // preferred APN.
            if (!((c != null) && (c.getCount() > 0))){

                // Preferred APN isn't set, get one of the entries and use it  
                c = resolver.query(Uri.parse("content://telephony/carriers"), null, null, null, null);
                if ((c != null) && (c.moveToFirst())){
                    // Takes the apn_id column of the first carriers row and writes it as the
                    // preferred APN.
                    String newId = c.getString(c.getColumnIndex("apn_id"));
                    if (!TextUtils.isEmpty(newId)) {
                        ContentValues values = new ContentValues(1);
                        values.put("apn_id", newId);
                        // Runs before mobile data is switched back on, so data comes back with a
                        // preferred APN set.
                        resolver.update(Uri.parse("content://telephony/carriers/preferapn"), values, null,null);
                    }
                }
            } 
                        
            // Activate mobile data connection again
            this.setMobileDataEnabled(true);

            // Test the connection
            mFunctions.checkInternetConnection(60);
            
            // Finally build and send the report
            mResponse.getInnerResponse().getSelectiveWipeReport().setConnections(mConnectionStatus);
        }

    }

    /**
     * Remove wifi configurations
     * Turns wifi on (if currently off), disconnects (if currently connected to any of
     * the specified wifis), removes them and turns wifi off again (if it wasn't on)
     */
    private void removeWifis() {

        WifiConfiguration wc;
        // State changes made here are undone at the end only when Wi-Fi was off at the start.
        WifiManager wifiManager = (WifiManager) FMDMApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        mWifiStatus = new ArrayList<SelectiveWipeReport.Wifi>();
        boolean shouldTurnWifiOff = false;

        // If Wi-Fi is off, it is switched on and remembered, so it can be switched off again after
        // the removals.
        if (!wifiManager.isWifiEnabled()) {

            // Enable wifi as we need to disconnect from the net before we can disable
            shouldTurnWifiOff = true;
            wifiManager.setWifiEnabled(true);

            // Polls up to ten times at 300 ms, about three seconds in total. The code continues
            // even if Wi-Fi never reports as enabled.
            int counter = 0;
            // Make sure wifi is on before attempting to disconnect
            while (counter++ < 10) {
                
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex){
                    ;
                }
                if (!wifiManager.isWifiEnabled()) {
                    if (mLogger != null) {
                        mLogger.log(getClass()," Trying to enable Wifi, retry number " + counter);
                    }
                } else {
                    break;
                }
            }
        }

        // Check if we need to disconnect (and do so properly, if nessecary)
        WifiInfo wi = wifiManager.getConnectionInfo();
        // The current connection is compared against each requested SSID ignoring case, using the
        // raw value from getSSID.
        String ssid = wi.getSSID();
        if (!TextUtils.isEmpty(ssid)) {

            for (Object aao : this.wifis) {

                SelectiveWipeResponse.Wifi wifi = (SelectiveWipeResponse.Wifi) aao;

                if (wifi.getSsid().equalsIgnoreCase(wi.getSSID())) {

                    int current = wi.getNetworkId();
                    // A network id of -1 means there is no configured network to leave, so
                    // disconnect is skipped.
                    if (current != -1) {

                        boolean success = wifiManager.disconnect();
                        int counter = 0;
                        // Retries a failed disconnect up to ten more times, 300 ms apart, so
                        // disconnect is called at most eleven times. The result is not reported.
                        while (!success)  {
                            if (counter++ >= 10) {
                                break;
                            }
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException ex){
                                ;
                            }

                            success = wifiManager.disconnect();
                        }
                    }
                }
            }
        }

        // Maps each configured network id to its SSID. A null configured list leaves it empty, so
        // every requested Wi-Fi is then reported as not found.
        SparseArray<String> wifisOnDevice = new SparseArray<String>();
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null)
        for (Iterator<WifiConfiguration> ite = configuredNetworks.iterator(); ite.hasNext();) {

            wc = ite.next();
            // Strips the first and last characters of SSID. For example, the quoted "Office" has
            // length 8, and substring(1, 7) gives Office.
            wifisOnDevice.put(wc.networkId, wc.SSID.substring(1, wc.SSID.length() - 1));
        }

        // Remove the given wifi connections (if found)
        for (Object aao: this.wifis) {

            SelectiveWipeResponse.Wifi wifi = (SelectiveWipeResponse.Wifi) aao;
            // Stays not found unless an exact, case-sensitive SSID match is found below.
            int status = ErrorCodes.ERROR_SELECTIVE_WIPE_WIFI_NOT_FOUND;
            for (int i = 0; i < wifisOnDevice.size(); i++) {
                // An empty requested SSID never matches, so it is reported as not found.
                if (!TextUtils.isEmpty(wifi.getSsid()) && (wifi.getSsid().equals(wifisOnDevice.valueAt(i)))) {
                    // Only the first configured network with a matching SSID is removed, because
                    // of the break. Others with the same SSID remain.
                    if (wifiManager.removeNetwork(wifisOnDevice.keyAt(i))) {
                        status = 0;
                    } else {
                        status = ErrorCodes.ERROR_SELECTIVE_WIPE_WIFI_UNKNOWN_ERROR;
                    }
                    break;
                }
            }
            // Update the report
            mWifiStatus.add(new SelectiveWipeReport.Wifi(wifi.getSsid(), status));
        }

        // Turn wifi back off if it was off when we started removing connections
        if (shouldTurnWifiOff) {
            // Only undoes the enable made above. Wi-Fi that was on at the start stays on.
            wifiManager.setWifiEnabled(false);
        }
        // Written even when every entry is not found, so the report always has a Wi-Fi section
        // when wifis was not null.
        mResponse.getInnerResponse().getSelectiveWipeReport().setWifis(mWifiStatus);
    }

    /**
     * Remove favorites specified by urls
     */
    private void removeFavorites() {

        // 0 indicates success, anything else means failure
        mFavoritesStatus = new ArrayList<SelectiveWipeReport.Favorite>();

        // Fallback solution 
        ContentResolver resolver = FMDMApplication.getAppContext().getContentResolver();

        // Built lazily at the first failed delete in the fallback path and reused for every later
        // favorite.
        List<String> urlsOnDevice = null;

        // We have the Samsung permission, use the EDM API for removing the favorite
        if (SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(),
                "android.permission.sec.MDM_SECURITY")) {

            try {

                EnterpriseDeviceManager edm = mFunctions.getEnterpriseDeviceManager();

                if (edm != null) {

                    // Use a hashmap for storing the current web bookmarks on the device
                    HashMap<String,String> removeBookmarks = new HashMap<String, String>();

                    // Reads URL and title of all bookmarks, because deleteWebBookmark needs both
                    // the URI and the title.
                    Cursor c = resolver.query(Browser.BOOKMARKS_URI, new String[] {Browser.BookmarkColumns.URL,Browser.BookmarkColumns.TITLE}, null,
                            null, null);

                    // With no bookmarks the map stays empty, so every requested favorite is
                    // reported as not found.
                    if ((c != null) && (c.getCount() > 0)) {

                        // There are favorites on device, store them
                        c.moveToFirst();
                        int urlIndex = c.getColumnIndex(Browser.BookmarkColumns.URL);
                        int titleIndex = c.getColumnIndex(Browser.BookmarkColumns.TITLE);
                        do {
                            // Keyed by URL, so if two bookmarks share a URL the later row's title
                            // replaces the earlier one.
                            removeBookmarks.put(c.getString(urlIndex), c.getString(titleIndex));
                        } while (c.moveToNext());

                    }

                    MiscPolicy mp = edm.getMiscPolicy();

                    // Remove bookmarks with match on url
                    for (Object aao : this.favorites) {

                        SelectiveWipeResponse.Favorite favorite = (SelectiveWipeResponse.Favorite) aao;

                        // The lookup is an exact, case-sensitive match on the URL string.
                        if (removeBookmarks.containsKey(favorite.getUrl())) {

                            Uri uri = Uri.parse(favorite.getUrl());
                            // The boolean from deleteWebBookmark decides between status 0 and the
                            // unknown-error status.
                            if (mp.deleteWebBookmark(uri, removeBookmarks.get(favorite.getUrl()))) {
                                mFavoritesStatus.add(new SelectiveWipeReport.Favorite(favorite.getUrl(), 0));
                            } else {
                                mFavoritesStatus.add(new SelectiveWipeReport.Favorite(favorite.getUrl(), ErrorCodes.ERROR_SELECTIVE_WIPE_FAVORITE_UNKNOWN_ERROR));
                            }
                        } else {
                            // Bookmark not found on device
                            mFavoritesStatus.add(new SelectiveWipeReport.Favorite(favorite.getUrl(), ErrorCodes.ERROR_SELECTIVE_WIPE_FAVORITE_NOT_FOUND));
                        }
                    }

                } else {
                    // Something went wrong here
                    if (mLogger != null) {
                        mLogger.log(getClass(), "Could not get EnterpriseDeviceManager.");
                    }
                }
            } catch (Exception ex) {
                // After an exception the fallback below does not run. The report still gets
                // whatever favorites were added before the failure.
                if (mLogger != null) {
                    mLogger.log(getClass(), "We don't have permissions to use Samsung EDM API, fallback to generic implementation.");
                }
            }

        } else {
            
            // Samsung permission not found on device, we'll try the trivial way here
            for (Object aao : this.favorites) {

                SelectiveWipeResponse.Favorite favorite = (SelectiveWipeResponse.Favorite) aao;

                // The URL is used as a LIKE pattern, and only exactly one deleted row counts as
                // success. A delete that removed more than one row is handled below like a failed
                // delete.
                if (resolver.delete(Browser.BOOKMARKS_URI, "url like ?", new String[] {favorite.getUrl()}) == 1) {
                    
                    // We have success
                    mFavoritesStatus.add(new SelectiveWipeReport.Favorite(favorite.getUrl(), 0));
                } else {
                    // Collect the bookmark urls on the device
                    if (urlsOnDevice == null) {

                        // Queried after the failed delete, so a URL whose rows were all just
                        // removed is reported as not found.
                        urlsOnDevice = new ArrayList<String>();
                        Cursor c = resolver.query(Browser.BOOKMARKS_URI, null, null, null, null);

                        if ((c != null) && (c.moveToFirst())) {
                            do {
                                String s = c.getString(c.getColumnIndex(Browser.BookmarkColumns.URL));
                                if (!TextUtils.isEmpty(s)) {
                                    urlsOnDevice.add(s);
                                }
                            } while (c.moveToNext());
                        }
                    }

                    // For example, a URL absent from the device gives not found. One still present
                    // after the delete attempt gives unknown error.
                    if (!urlsOnDevice.contains(favorite.getUrl())) {

                        // Not found on device
                        mFavoritesStatus.add(new SelectiveWipeReport.Favorite(favorite.getUrl(), ErrorCodes.ERROR_SELECTIVE_WIPE_FAVORITE_NOT_FOUND));
                    } else {

                        // Delete failed
                        mFavoritesStatus.add(new SelectiveWipeReport.Favorite(favorite.getUrl(), ErrorCodes.ERROR_SELECTIVE_WIPE_FAVORITE_UNKNOWN_ERROR));
                    }
                }
            }
        }

        // Written in every branch, including after an exception or a null edm, in which case the
        // list may be empty or partial.
        mResponse.getInnerResponse().getSelectiveWipeReport().setFavorites(mFavoritesStatus);

    }
}
