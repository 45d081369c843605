/*
 * Applies a list of APN entries to the device and reports the outcome. Each constructor fills the
 * entry list, the clear flag and the session key, and stores the key in mConfig. It then runs
 * performAction synchronously and posts a ReportRequest on mBus carrying the Connectivity task
 * type and the result code. performAction first tries the Samsung enterprise ApnSettingsPolicy
 * and, when the signature check fails or no device manager or SDK version is found, falls back to
 * writing rows in the telephony carriers provider, which needs WRITE_APN_SETTINGS. Both routes
 * take MCC and MNC from the SIM when usable, make an Internet entry (or, on Samsung, a Wap entry)
 * preferred, optionally remove older APNs, and then wait up to 135 seconds for a data connection.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.app.enterprise.ApnSettings;
import android.app.enterprise.ApnSettingsPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.ConnectivityResponse;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

/**
 * Declares nothing public besides the two constructors, so all of its work happens during
 * construction.
 */
public class ConnectivityEvent extends BaseEvent {
    /**
     * Task type stamped on the ReportRequest so the report is attributed to the Connectivity task.
     */
    private Tasks.TaskType mTaskType = Tasks.TaskType.Connectivity;
    /**
     * When true, older APNs are removed: on the Samsung route every existing APN is deleted before
     * creation, and on the provider route every row except the new ones is deleted after
     * insertion.
     */
    private boolean mClearItems;
    private String mSessionKey;
    /**
     * Holds ConnectivityResponse Internet, Wap, Mms or Streaming objects; performAction dispatches
     * on each element's runtime class with instanceof.
     */
    private ArrayList<Object> mApns;
    /**
     * Report built from performAction's result code, 0 on success and otherwise an ErrorCodes
     * value; the constructor posts it on mBus.
     */
    private ReportRequest mResponse;

    /**
     * Builds a one-entry list from a single Internet item with only name, username and password
     * set; MCC and MNC then come from the SIM or the flavour resources. Construction blocks the
     * calling thread for the whole run of performAction, including its sleeps.
     */
    public ConnectivityEvent(String sessionKey, String apnName, String apnUsername, String apnPassword, boolean apnClearItems) {
        mClearItems = apnClearItems;
        mSessionKey = sessionKey;
        mApns = new ArrayList<>();
        ConnectivityResponse.Internet internet = new ConnectivityResponse.Internet();
        internet.setName(apnName);
        internet.setPassword(apnPassword);
        internet.setUsername(apnUsername);

        mApns.add(internet);

        // The session key is saved before performAction runs, so it is stored even when applying
        // the APNs fails.
        mConfig.setValue("key_sessionkey", mSessionKey);

        // performAction runs here, synchronously; its int result becomes the report's status and
        // the report is posted straight after.
        mResponse = new ReportRequest(mTaskType, performAction());

        mBus.post(mResponse);
    }

    /**
     * Takes the entry list, clear flag and session key from a server task; this constructor uses
     * the response's list object as it is, without copying it.
     */
    public ConnectivityEvent(GetTaskResponse.InnerResponse innerResponse) {

        mClearItems = innerResponse.getConnectivity().getClearItems();
        mApns = innerResponse.getConnectivity().getList();
        mSessionKey = innerResponse.getSessionKey();

        mConfig.setValue("key_sessionkey", mSessionKey);

        mResponse = new ReportRequest(mTaskType, performAction());

        mBus.post(mResponse);

    }

    /**
     * Returns 0 on success. It returns ERROR_CONN_UNKNOWN when the Samsung route throws, the
     * provider permission is missing or an insert yields no id, and ERROR_CONN_NOT_DELETE_OLD when
     * some old APN could not be deleted on the provider route. The provider route runs only when
     * the Samsung checks do not all pass, never after a Samsung exception.
     */
    private int performAction() {

        TelephonyManager tm = (TelephonyManager) FMDMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // SIM operator code, MCC followed by MNC. With 5 or 6 characters it overrides each entry's
        // own values, e.g. "12345" gives MCC "123" and MNC "45", and "123456" gives "123" and
        // "456". Any other length, or empty, falls back to the entry's values and then to the
        // flavour resources.
        String MCCMNC = tm.getSimOperator();

        try {
            // The permission name is split over two literals but joins into one string. Only when
            // this check, the device manager and its SDK version all succeed does the Samsung
            // route run and return; otherwise control falls out of the try to the provider route.
            if (SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec" +
                    ".MDM_APN")) {

                EnterpriseDeviceManager edm = SamsungEASHelper.getEnterpriseDeviceManager();

                if (edm != null) {
                    EnterpriseDeviceManager.EnterpriseSdkVersion version = SamsungEASHelper.getEnterpriseSdkVersion(edm);
                    if (version != null) {
                        if (mLogger != null) {
                            mLogger.log(getClass(), "Device has Samsung API and permission to create APN.");
                        }

                        ApnSettingsPolicy asp = edm.getApnSettingsPolicy();

                        //first we delete existing APN's if flag is set
                        if (mClearItems) {
                            // Here clearing happens before creation, so every existing APN is
                            // deleted first, whatever its settings.
                            for (ApnSettings apn : asp.getApnList()) {
                                asp.deleteApn(apn.id);
                            }
                        }

                        // preferredApnId ends up as the id returned by the last createApnSettings
                        // call for an Internet or Wap item. shouldSetPreferredApn only tells
                        // whether any Internet or Wap item was present.
                        boolean shouldSetPreferredApn = false;
                        long preferredApnId = -1;
                        for (Object temp : mApns) {

                            // A fresh ApnSettings per entry, so fields left unset for one entry
                            // keep the ApnSettings defaults rather than a previous entry's values.
                            ApnSettings tempApn = new ApnSettings();

                            if (temp instanceof ConnectivityResponse.Internet) {

                                ConnectivityResponse.Internet internet = (ConnectivityResponse.Internet) temp;

                                if (!shouldSetPreferredApn) {
                                    shouldSetPreferredApn = true;
                                }

                                // Internet entries get the default and SUPL types; Mms entries get
                                // "mms", while Wap and Streaming entries leave type unset.
                                tempApn.type = "default,supl";

                                // The SIM code wins over the entry. Only when it is unusable are
                                // the entry's MCC and MNC used, each falling back separately to
                                // its flavour resource when empty; the local named mcc is reused
                                // to hold the MNC.
                                if (!TextUtils.isEmpty(MCCMNC) && (MCCMNC.length() >= 5 && MCCMNC.length() <= 6)) {
                                    tempApn.mcc = MCCMNC.substring(0, 3);
                                    tempApn.mnc = MCCMNC.substring(3);
                                } else {

                                    String mcc = internet.getMcc();
                                    if (TextUtils.isEmpty(mcc)) {
                                        mcc = FlavorHelper.getString(R.string.mcc);
                                    }

                                    tempApn.mcc = mcc;

                                    mcc = internet.getMnc();

                                    if (TextUtils.isEmpty(mcc)) {
                                        mcc = FlavorHelper.getString(R.string.mnc);
                                    }

                                    tempApn.mnc = mcc;
                                }

                                tempApn.apn = internet.getApn();

                                tempApn.name = internet.getName();

                                // Optional fields are copied only when non-empty, so empty values
                                // keep the ApnSettings defaults; the homepage goes into mmsc.
                                if (!TextUtils.isEmpty(internet.getHomepage())) {
                                    tempApn.mmsc = internet.getHomepage();
                                }

                                if (!TextUtils.isEmpty(internet.getPassword())) {
                                    tempApn.password = internet.getPassword();
                                }

                                if (!TextUtils.isEmpty(internet.getProxy())) {
                                    tempApn.proxy = internet.getProxy();
                                }

                                // Only a positive port is applied; 0, a negative value or an
                                // exception from the getter leaves the default port.
                                try {
                                    int port = internet.getProxyPort();

                                    if (port > 0) {
                                        tempApn.port = port;
                                    }
                                } catch (Exception ignored) {

                                }

                                if (!TextUtils.isEmpty(internet.getUsername())) {
                                    tempApn.user = internet.getUsername();
                                }
                            } else if (temp instanceof ConnectivityResponse.Wap) {

                                // Same mapping as for Internet, except that type is not set.
                                ConnectivityResponse.Wap wap = (ConnectivityResponse.Wap) temp;

                                if (!shouldSetPreferredApn) {
                                    shouldSetPreferredApn = true;
                                }

                                if (!TextUtils.isEmpty(MCCMNC) && (MCCMNC.length() >= 5 && MCCMNC.length() <=
                                        6)) {
                                    tempApn.mcc = MCCMNC.substring(0, 3);
                                    tempApn.mnc = MCCMNC.substring(3);
                                } else {

                                    String mcc = wap.getMcc();
                                    if (TextUtils.isEmpty(mcc)) {
                                        mcc = FlavorHelper.getString(R.string.mcc);
                                    }

                                    tempApn.mcc = mcc;

                                    mcc = wap.getMnc();

                                    if (TextUtils.isEmpty(mcc)) {
                                        mcc = FlavorHelper.getString(R.string.mnc);
                                    }

                                    tempApn.mnc = mcc;
                                }

                                tempApn.apn = wap.getApn();

                                tempApn.name = wap.getName();

                                if (!TextUtils.isEmpty(wap.getHomepage())) {
                                    tempApn.mmsc = wap.getHomepage();
                                }

                                if (!TextUtils.isEmpty(wap.getPassword())) {
                                    tempApn.password = wap.getPassword();
                                }

                                if (!TextUtils.isEmpty(wap.getProxy())) {
                                    tempApn.proxy = wap.getProxy();
                                }

                                try {
                                    int port = wap.getProxyPort();

                                    if (port > 0) {
                                        tempApn.port = port;
                                    }
                                } catch (Exception ignored) {

                                }

                                if (!TextUtils.isEmpty(wap.getUsername())) {
                                    tempApn.user = wap.getUsername();
                                }
                            } else if (temp instanceof ConnectivityResponse.Mms) {

                                // Same mapping, with type "mms"; Mms entries never feed the
                                // preferred APN.
                                ConnectivityResponse.Mms mms = (ConnectivityResponse.Mms) temp;

                                tempApn.type = "mms";

                                if (!TextUtils.isEmpty(MCCMNC) && (MCCMNC.length() >= 5 && MCCMNC.length() <=
                                        6)) {
                                    tempApn.mcc = MCCMNC.substring(0, 3);
                                    tempApn.mnc = MCCMNC.substring(3);
                                } else {

                                    String mcc = mms.getMcc();
                                    if (TextUtils.isEmpty(mcc)) {
                                        mcc = FlavorHelper.getString(R.string.mcc);
                                    }

                                    tempApn.mcc = mcc;

                                    mcc = mms.getMnc();

                                    if (TextUtils.isEmpty(mcc)) {
                                        mcc = FlavorHelper.getString(R.string.mnc);
                                    }

                                    tempApn.mnc = mcc;
                                }

                                tempApn.apn = mms.getApn();

                                tempApn.name = mms.getName();

                                if (!TextUtils.isEmpty(mms.getHomepage())) {
                                    tempApn.mmsc = mms.getHomepage();
                                }

                                if (!TextUtils.isEmpty(mms.getPassword())) {
                                    tempApn.password = mms.getPassword();
                                }

                                if (!TextUtils.isEmpty(mms.getProxy())) {
                                    tempApn.proxy = mms.getProxy();
                                }

                                try {
                                    int port = mms.getProxyPort();

                                    if (port > 0) {
                                        tempApn.port = port;
                                    }
                                } catch (Exception ignored) {

                                }

                                if (!TextUtils.isEmpty(mms.getUsername())) {
                                    tempApn.user = mms.getUsername();
                                }
                            } else if (temp instanceof ConnectivityResponse.Streaming) {

                                // Same mapping with no type set; Streaming entries never become
                                // preferred and are skipped entirely on the provider route.
                                ConnectivityResponse.Streaming streaming = (ConnectivityResponse.Streaming) temp;

                                if (!TextUtils.isEmpty(MCCMNC) && (MCCMNC.length() >= 5 && MCCMNC.length() <=
                                        6)) {
                                    tempApn.mcc = MCCMNC.substring(0, 3);
                                    tempApn.mnc = MCCMNC.substring(3);
                                } else {

                                    String mcc = streaming.getMcc();
                                    if (TextUtils.isEmpty(mcc)) {
                                        mcc = FlavorHelper.getString(R.string.mcc);
                                    }

                                    tempApn.mcc = mcc;

                                    mcc = streaming.getMnc();

                                    if (TextUtils.isEmpty(mcc)) {
                                        mcc = FlavorHelper.getString(R.string.mnc);
                                    }

                                    tempApn.mnc = mcc;
                                }

                                tempApn.apn = streaming.getApn();

                                tempApn.name = streaming.getName();

                                if (!TextUtils.isEmpty(streaming.getHomepage())) {
                                    tempApn.mmsc = streaming.getHomepage();
                                }

                                if (!TextUtils.isEmpty(streaming.getPassword())) {
                                    tempApn.password = streaming.getPassword();
                                }

                                if (!TextUtils.isEmpty(streaming.getProxy())) {
                                    tempApn.proxy = streaming.getProxy();
                                }

                                try {
                                    int port = streaming.getProxyPort();

                                    if (port > 0) {
                                        tempApn.port = port;
                                    }
                                } catch (Exception ignored) {

                                }

                                if (!TextUtils.isEmpty(streaming.getUsername())) {
                                    tempApn.user = streaming.getUsername();
                                }
                            }

                            // Example of the id kept: entries Internet, Mms, Wap returning ids 5,
                            // 6, 7 leave preferredApnId at 7, and an Mms-only list leaves it at
                            // -1.
                            long createdApnId = asp.createApnSettings(tempApn);
                            if (temp instanceof ConnectivityResponse.Internet || temp instanceof ConnectivityResponse.Wap) {
                                preferredApnId = createdApnId;
                            }

                        }

                        //give new apn 15 seconds to get within reach
                        try {
                            // The fixed wait comes before any poll, so a successful Samsung run
                            // always takes at least 15 seconds.
                            Thread.sleep(15000);
                        } catch (InterruptedException e) {
                            if (mLogger != null) {
                                mLogger.log(getClass(), "Sleep interupted");
                            }
                        }

                        //keep waiting for a data connection, at most 8 more times 15 seconds
                        int counter = 0;
                        // 2 is TelephonyManager.DATA_CONNECTED; the loop exits as soon as mobile
                        // data reports connected.
                        while (2 != tm.getDataState()) {
                            if (mLogger != null) {
                                mLogger.log(getClass(), "Device not connected.");
                            }

                            // counter is 0 to 7 on the passes that sleep and 8 on the pass that
                            // breaks. That allows at most eight extra sleeps (120 seconds), or 135
                            // seconds counting the first wait. An interrupted sleep is only logged
                            // and the loop goes on.
                            if (counter++ > 7) {
                                break;
                            }

                            try {
                                Thread.sleep(15000);
                            } catch (InterruptedException e) {
                                if (mLogger != null) {
                                    mLogger.log(getClass(), "Sleep interupted");
                                }
                            }
                        }

                        // The preferred APN is set only after the wait, and only when an Internet
                        // or Wap entry existed and the last id kept is non-negative. A refusal is
                        // logged, but the method still returns 0.
                        if (preferredApnId >= 0 && shouldSetPreferredApn) {

                            //set the preferred APN
                            if (!asp.setPreferredApn(preferredApnId)) {
                                if (mLogger != null) {
                                    mLogger.log(getClass(), "Could not set preferred APN for Samsung.");
                                }
                            }
                        }

                        return 0;
                    }

                }

            }

        } catch (Exception ex) {
            // Any exception here, including one from deleting or creating APNs, ends the call with
            // ERROR_CONN_UNKNOWN. APNs already deleted or created stay as they are, and the
            // provider route is not tried.
            if (mLogger != null) {
                mLogger.log(getClass(), Log.getStackTraceString(ex));
            }

            return ErrorCodes.ERROR_CONN_UNKNOWN;
        }

        // Set when any old APN could not be deleted; it turns a completed provider run into
        // ERROR_CONN_NOT_DELETE_OLD.
        boolean error = false;

        if (FMDMApplication.getAppContext().checkCallingOrSelfPermission("android.permission.WRITE_APN_SETTINGS") == PackageManager.PERMISSION_GRANTED) {

            ContentResolver resolver = FMDMApplication.getAppContext().getContentResolver();
            // Ids of the rows inserted by this call; they are spared when old APNs are cleared
            // afterwards.
            ArrayList<String> newIds = new ArrayList<>();

            for (Object temp : mApns) {

                boolean shouldSetAsDefault = false;
                ContentValues initialValues = new ContentValues();

                // Wap and Streaming entries are not written here, so without the Samsung API only
                // Internet and Mms entries take effect.
                if (temp instanceof ConnectivityResponse.Wap || temp instanceof ConnectivityResponse.Streaming) {

                    continue;
                }

                if (temp instanceof ConnectivityResponse.Internet) {

                    ConnectivityResponse.Internet internet = (ConnectivityResponse.Internet) temp;

                    initialValues.put("name", internet.getName());
                    initialValues.put("apn", internet.getApn());

                    // Here the entry's MCC and MNC and the flavour defaults are resolved first and
                    // then replaced by a usable SIM code, which gives the same values as the
                    // Samsung route's order.
                    String mcc = internet.getMcc();
                    if (TextUtils.isEmpty(mcc)) {
                        mcc = FlavorHelper.getString(R.string.mcc);
                    }

                    String mnc = internet.getMnc();

                    if (TextUtils.isEmpty(mnc)) {
                        mnc = FlavorHelper.getString(R.string.mnc);
                    }

                    if (!TextUtils.isEmpty(MCCMNC) && (MCCMNC.length() >= 5 && MCCMNC.length() <= 6)) {
                        mcc = MCCMNC.substring(0, 3);
                        mnc = MCCMNC.substring(3);
                    }

                    initialValues.put("mcc", mcc);
                    initialValues.put("mnc", mnc);
                    // numeric is the concatenation, e.g. MCC "123" and MNC "45" give "12345".
                    initialValues.put("numeric", mcc + mnc);

                    if (TextUtils.isEmpty(internet.getUsername())) {
                        initialValues.putNull("user");
                    } else {
                        initialValues.put("user", internet.getUsername());
                    }

                    if (TextUtils.isEmpty(internet.getPassword())) {
                        initialValues.putNull("password");
                    } else {
                        initialValues.put("password", internet.getPassword());
                    }

                    initialValues.put("authtype", -1);

                    if (TextUtils.isEmpty(internet.getProxy()) || internet.getProxy().equals("0.0.0.0")) {
                        initialValues.putNull("proxy");
                    } else {
                        initialValues.put("proxy", internet.getProxy());
                    }

                    // Unlike the Samsung route, a port of 0 is stored here, as the string "0";
                    // only a negative port becomes null.
                    if (internet.getProxyPort() < 0) {
                        initialValues.putNull("port");
                    } else {
                        initialValues.put("port", "" + internet.getProxyPort());
                    }

                    // Internet rows null every MMS column, so they carry no MMS settings.
                    initialValues.putNull("mmsproxy");
                    initialValues.putNull("mmsport");
                    initialValues.putNull("mmsc");
                    initialValues.put("type", "default,supl");

                    // current is set only on Internet rows, and shouldSetAsDefault makes the new
                    // row the preferred APN once it is inserted.
                    initialValues.put("current", 1);

                    shouldSetAsDefault = true;

                } else if (temp instanceof ConnectivityResponse.Mms) {

                    ConnectivityResponse.Mms mms = (ConnectivityResponse.Mms) temp;

                    initialValues.put("name", mms.getName());
                    initialValues.put("apn", mms.getApn());

                    String mcc = mms.getMcc();
                    if (TextUtils.isEmpty(mcc)) {
                        mcc = FlavorHelper.getString(R.string.mcc);
                    }

                    String mnc = mms.getMnc();

                    if (TextUtils.isEmpty(mnc)) {
                        mnc = FlavorHelper.getString(R.string.mnc);
                    }

                    if (!TextUtils.isEmpty(MCCMNC) && (MCCMNC.length() >= 5 && MCCMNC.length() <= 6)) {
                        mcc = MCCMNC.substring(0, 3);
                        mnc = MCCMNC.substring(3);
                    }

                    initialValues.put("mcc", mcc);
                    initialValues.put("mnc", mnc);
                    initialValues.put("numeric", mcc + mnc);

                    if (TextUtils.isEmpty(mms.getUsername())) {
                        initialValues.putNull("user");
                    } else {
                        initialValues.put("user", mms.getUsername());
                    }

                    if (TextUtils.isEmpty(mms.getPassword())) {
                        initialValues.putNull("password");
                    } else {
                        initialValues.put("password", mms.getPassword());
                    }

                    initialValues.put("authtype", -1);

                    // For MMS the proxy, port and homepage go into the MMS columns and the plain
                    // proxy columns are nulled, the mirror image of an Internet row.
                    if (TextUtils.isEmpty(mms.getProxy()) || mms.getProxy().equals("0.0.0.0")) {
                        initialValues.putNull("mmsproxy");
                    } else {
                        initialValues.put("mmsproxy", mms.getProxy());
                    }

                    if (TextUtils.isEmpty(mms.getHomepage())) {
                        initialValues.putNull("mmsc");
                    } else {
                        initialValues.put("mmsc", mms.getHomepage());
                    }

                    if (mms.getProxyPort() < 0) {
                        initialValues.putNull("mmsport");
                    } else {
                        initialValues.put("mmsport", "" + mms.getProxyPort());
                    }

                    initialValues.putNull("proxy");
                    initialValues.putNull("port");

                    initialValues.put("type", "mms");
                }


                // A null Uri from insert is treated like an insert without an id.
                Uri uri = resolver.insert(Uri.parse("content://telephony/carriers"), initialValues);

                String id = uri == null ? null : uri.getLastPathSegment();

                // A missing id stops the whole call at once: rows already inserted stay, no
                // clearing or waiting happens, and ERROR_CONN_UNKNOWN is returned.
                if (id == null || id.length() == 0) {

                    return ErrorCodes.ERROR_CONN_UNKNOWN;
                }

                // Each Internet row is made preferred as soon as it is inserted, so with several
                // Internet entries the last one stays preferred; an update count of zero is only
                // logged.
                if (shouldSetAsDefault) {
                    Uri preferedApnUri = Uri.parse("content://telephony/carriers/preferapn");
                    ContentValues values = new ContentValues();
                    values.put("apn_id", id);
                    int count = resolver.update(preferedApnUri, values, null, null);

                    if (count == 0) {
                        if (mLogger != null) {
                            mLogger.log(getClass(), "Failed to set as default.");
                        }
                    }
                }

                newIds.add(id);
            }

            //we finished adding all the new APNs, if delete flag is set, time to clear...
            if (mClearItems) {
                // Clearing runs after all inserts: every carrier row whose _id is not in newIds is
                // collected, then deleted one by one.
                ArrayList<String> ids = new ArrayList<>();

                Cursor c = resolver.query(Uri.parse("content://telephony/carriers"), null, null, null, null);
                Cursor finalRes = c;
                if(finalRes.moveToFirst()) {
                    do {
                        int index = finalRes.getColumnIndex("_id");
                        String t = finalRes.getString(index);
                        // newIds holds strings from getLastPathSegment and this compares the _id
                        // column read as a string, so the two must match as text.
                        if(!newIds.contains(t)) {
                            ids.add(finalRes.getString(index));
                        }
                    } while(finalRes.moveToNext());
                } else if(mLogger != null){
                    mLogger.log(this.getClass(), "No carriers found....");
                }

                if (c != null) {
                    c.close();
                }

                Iterator iterator = ids.iterator();
                while (iterator.hasNext()) {
                    String temp = (String) iterator.next();
                    // A delete that removes no row marks the run as failed, but the remaining
                    // deletes still go ahead.
                    int res = resolver.delete(Uri.parse("content://telephony/carriers"), "_id = ?", new String[] {temp});
                    if(res == 0) {
                        error = true;
                        if (mLogger != null) {
                            mLogger.log(getClass(), "Could not delete: " + temp);
                        }
                    }
                }

                // On failure every remaining carrier row is dumped to the log column by column.
                // This only happens when a logger exists and does not change the result.
                if (error) {

                    if(mLogger != null) {
                        mLogger.log(getClass(), "Failed to delete all APNs");
                        finalRes = resolver.query(Uri.parse("content://telephony/carriers"), null, null, null,
                                null);

                        if(finalRes.moveToFirst()) {
                            do {
                                String[] columns = finalRes.getColumnNames();

                                for(String cl : columns) {
                                    try {
                                        int index = finalRes.getColumnIndex(cl);
                                        if(-1 != index) {
                                            mLogger.log(this.getClass(), "Name:value: " + cl + ":" + finalRes.getString(index));
                                        } else {
                                            mLogger.log(this.getClass(), "Column \"" + cl + "\" has no value.");
                                        }
                                    } catch (Exception e) {
                                        mLogger.log(this.getClass(), Log.getStackTraceString(e));
                                    }
                                }

                            } while(finalRes.moveToNext());
                        } else {
                            mLogger.log(this.getClass(), "No carriers found....");
                        }
                    }
                }
            }

            //give new apn 15 seconds to get within reach
            try {
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                if (mLogger != null) {
                    mLogger.log(getClass(), "Sleep interupted");
                }
            }

            //keep waiting for a data connection, at most 8 more times 15 seconds
            int counter = 0;
            // Same wait as on the Samsung route: 15 seconds fixed, then up to eight more 15-second
            // sleeps while data is not connected.
            while (2 != tm.getDataState()) {
                if (mLogger != null) {
                    mLogger.log(getClass(), "Device not connected.");
                }

                if (counter++ > 7) {
                    break;
                }

                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    if (mLogger != null) {
                        mLogger.log(getClass(), "Sleep interupted");
                    }
                }
            }

            // The wait runs even when deletes failed; the delete error only chooses the return
            // code.
            return error ? ErrorCodes.ERROR_CONN_NOT_DELETE_OLD : 0;
        } else {
            if (mLogger != null) {
                mLogger.log(getClass(), "We don't have permission to write APN settings on this device");
            }

            // Reached when the Samsung checks do not all pass and WRITE_APN_SETTINGS is not
            // granted; nothing on the device has been changed.
            return ErrorCodes.ERROR_CONN_UNKNOWN;
        }
    }
}
