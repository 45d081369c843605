/*
 * Builds the serializable TMK XML envelope for one report. A constructor injects Config and
 * Functions, creates an InnerResponse whose one populated sub-report matches the task type, and
 * copies device identity values from Config into it. Callers then fill the sub-report through the
 * InnerResponse getters and record send attempts with shouldPurgeReport. They may also attach
 * unbootstrap or wipe events to be run later through the perform methods. The injected services
 * and events are transient, so Java serialization keeps only the InnerResponse and the error log.
 */
package no.evromex.fmdm.models.request;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.events.UnbootstrapEvent;
import no.talrimex.mobilkontroll.samsung.events.WipeInternalEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This class is used to send report information from the client.
 *
 * It is the single request sent for reports, and it contains all report classes as well.
 */
@Root(name = "TMK")
public class ReportRequest implements Serializable {

    /**
     * Written into every InnerResponse as its Action element.
     */
    private static final String ACTION_TYPE = "Report";

    private static final long serialVersionUID = 1;

    /**
     * Transient, so it is null after Java deserialization; only the constructors read it.
     */
    @Inject
    transient Config mConfig;

    @Inject
    transient Functions mFunctions;

    /**
     * Written as the Request child of the TMK root.
     */
    @Element(name = "Request", required = false)
    InnerResponse mInnerResponse;

    /**
     * Send attempts keyed by wall-clock milliseconds and mapped to their status code. It has no
     * XML annotation, so it is left out of the XML but kept by Java serialization. It stays null
     * until the first shouldPurgeReport call.
     */
    private HashMap<Long, Integer> mErrorLog;

    /**
     * Kept only in memory; because the field is transient, it is lost when the request is
     * serialized.
     */
    private transient UnbootstrapEvent unbootstrapEvent;

    private transient WipeInternalEvent wipeInternalEvent;

    @Override
    public String toString() {
        // Calls toString on mInnerResponse directly, so it relies on the InnerResponse that the
        // constructors create.
        return "ReportRequest{" +
                "mErrorLog=" + mErrorLog +
                ", mInnerResponse=" + mInnerResponse.toString() +
                '}';
    }

    /**
     * inject has to run first, because the lines below read mConfig and mFunctions. A missing IMSI
     * or ICCID becomes an empty string, while the device key is copied exactly as Config returns
     * it. The sub-report gets request id 0 through the one-argument InnerResponse constructor.
     */
    public ReportRequest(Tasks.TaskType type) {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        mInnerResponse = new InnerResponse(type);
        mInnerResponse.mImei = mConfig.getUUID(true);
        String imsi = mConfig.getStringValue("key_imsi_v2");
        mInnerResponse.mImsi = TextUtils.isEmpty(imsi) ? "" : imsi;
        String iccid = mConfig.getStringValue("key_iccid_v2");
        mInnerResponse.mIccid = TextUtils.isEmpty(iccid) ? "" : iccid;
        mInnerResponse.mDeviceKey = mConfig.getStringValue("key_devicekey");
        String sessionKey = mConfig.getStringValue("key_sessionkey");
        // Every type except Simchange gets the stored session key, or an empty string when none is
        // stored.
        if (type != Tasks.TaskType.Simchange) {
            mInnerResponse.mSessionKey = TextUtils.isEmpty(sessionKey) ? "" : sessionKey;
        }
        mInnerResponse.mClientVersion = mFunctions.getClientVersionFull();
    }

    /**
     * Same steps as the one-argument constructor, except that the request id reaches the
     * sub-report. For example, a Push request with id 42 builds PushReport(42).
     */
    public ReportRequest(Tasks.TaskType type, int requestId) {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        mInnerResponse = new InnerResponse(type, requestId);
        mInnerResponse.mImei = mConfig.getUUID(true);
        String imsi = mConfig.getStringValue("key_imsi_v2");
        mInnerResponse.mImsi = TextUtils.isEmpty(imsi) ? "" : imsi;
        String iccid = mConfig.getStringValue("key_iccid_v2");
        mInnerResponse.mIccid = TextUtils.isEmpty(iccid) ? "" : iccid;
        mInnerResponse.mDeviceKey = mConfig.getStringValue("key_devicekey");
        String sessionKey = mConfig.getStringValue("key_sessionkey");
        if (type != Tasks.TaskType.Simchange) {
            mInnerResponse.mSessionKey = TextUtils.isEmpty(sessionKey) ? "" : sessionKey;
        }
        mInnerResponse.mClientVersion = mFunctions.getClientVersionFull();
    }

    /**
     * Returns the live InnerResponse itself, and callers fill its sub-report through it.
     */
    public InnerResponse getInnerResponse() {
        return mInnerResponse;
    }

    /**
     * Records the time and status code of a send attempt in the error log.
     *
     * When more than ten entries have been logged, this method returns <b>true</b> indicating that the
     * report should be removed from the queue.
     *
     * @param statusCode Status code from the  server
     */
    public boolean shouldPurgeReport(Integer statusCode) {
        if (mErrorLog == null) {
            mErrorLog = new HashMap<Long, Integer>();
        }
        // Keys are System.currentTimeMillis(), so two calls in the same millisecond share one
        // entry and the count does not grow.
        mErrorLog.put(System.currentTimeMillis(), statusCode);
        // Purging starts at the eleventh distinct entry: the first ten recorded attempts return
        // false, and the eleventh returns true.
        return mErrorLog.size() > 10;
    }

    /**
     * Null until shouldPurgeReport has been called once; returns the map itself.
     */
    public HashMap<Long, Integer> getErrorLog() {
        return mErrorLog;
    }

    /**
     * Only stores the event; nothing runs until performUnbootstrapEvent is called.
     */
    public void setUnbootstrapEvent(UnbootstrapEvent unbootstrapEvent) {
        this.unbootstrapEvent = unbootstrapEvent;
    }

        public void setWipeInternalEvent(WipeInternalEvent wipeInternalEvent) {
        this.wipeInternalEvent = wipeInternalEvent;
    }

    /**
     * Does nothing when no event is stored, and that includes a deserialized copy, since the field
     * is transient.
     */
    public void performUnbootstrapEvent() {
        if (unbootstrapEvent != null) {
            unbootstrapEvent.performAction();
        }
    }

    /**
     * Runs the stored wipe event with the argument false; does nothing when none is stored.
     */
    public void performWipeInternalEvent() {
        if (wipeInternalEvent != null) {
            wipeInternalEvent.performAction(false);
        }
    }

    @Override
    public boolean equals(Object object) {
        // There are two matching rules. If this request has no session key, and both requests
        // carry a push report and an error log, each timestamp in this log must appear in the
        // other log and its status code must appear among the other log's values. If both requests
        // have session keys, the keys decide. Every other case falls back to Object identity. For
        // example, logs {1000=500} and {1000=500, 2000=404} compare equal in that order but not in
        // reverse.
        if (mInnerResponse != null && object instanceof ReportRequest) {
            ReportRequest report = (ReportRequest) object;
            if (report.mInnerResponse != null) {
                if (TextUtils.isEmpty(mInnerResponse.getSessionKey())) {
                    // Push reports without a session key are compared by their error logs
                    if (mInnerResponse.getPushReport() != null && report.mInnerResponse.getPushReport() != null
                            && mErrorLog != null && report.mErrorLog != null) {
                        Iterator<Long> iterator = mErrorLog.keySet().iterator();
                        while (iterator.hasNext()) {
                            long key = iterator.next();
                            if (!report.mErrorLog.containsKey(key)) {
                                return false;
                            }
                            if (!report.mErrorLog.containsValue(mErrorLog.get(key))) {
                                return false;
                            }
                        }
                        return true;
                    }
                } else {
                    if (!TextUtils.isEmpty(report.mInnerResponse.getSessionKey())) {
                        return mInnerResponse.getSessionKey().equals(report.mInnerResponse.getSessionKey());
                    }
                }
            }
        }
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // A constant hash keeps any two requests that equals matches in the same bucket, since
        // equals compares session keys and error logs rather than fixed fields. As a result, all
        // requests share one bucket in hashed collections.
        return 1;
    }

    /**
     * Holds the fields written under the Request element. The constructor switch fills the
     * sub-report for the task type and leaves the others null; a type with no case gets no
     * sub-report.
     */
    public static class InnerResponse implements Serializable {

        @Element(name = "IMEI", required = false)
        String mImei;

        @Element(name = "IMSI", required = false)
        String mImsi;

        @Element(name = "ICCID", required = false)
        String mIccid;

        @Element(name = "DeviceKey", required = false)
        String mDeviceKey;

        @Element(name = "SessionKey", required = false)
        String mSessionKey;

        @Element(name = "Action", required = false)
        String mAction;

        @Element(name = "WapPushId", required = false)
        String mWapPushId;

        @Element(name = "LockCode", required = false)
        String mLockCode;

        @Element(name = "ClientVersion", required = false)
        String mClientVersion;

        @Element(name = "ReportType", required = false)
        Tasks.TaskType mTaskType;

        @Element(name = "Status", required = false)
        StatusReport mStatusReport;

        @Element(name = "Favorite", required = false)
        GenericReport mFavoriteReport;

        @Element(name = "DownloadFile", required = false)
        GenericReport mDownloadFileReport;

        @Element(name = "Lock", required = false)
        LockReport mLockReport;

        @Element(name = "LockSettings", required = false)
        LockSettingsReport mLockSettingsReport;

        @Element(name = "Reboot", required = false)
        GenericReport mRebootReport;

        @Element(name = "Push", required = false)
        PushReport mPush;

        @Element(name = "Wipemem", required = false)
        GenericReport mWipeExternalReport;

        @Element(name = "Wipeint", required = false)
        GenericReport mWipeInternalReport;

        @Element(name = "Unbootstrap", required = false)
        GenericReport mUnbootstrapReport;

        @Element(name = "Restriction", required = false)
        GenericReport mRestrictionsReport;

        @Element(name = "Connectivity", required = false)
        GenericReport mConnectivityReport;

        @Element(name = "WiFi", required = false)
        GenericReport mWifi;

        @Element(name = "Time", required = false)
        GenericReport mTime;

        @Element(name = "SelectiveWipe", required = false)
        SelectiveWipeReport mSelectiveWipeReport;

        @Element(name = "Exchange", required = false)
        GenericReport mExchange;

        @Element(name = "SimChangeSwapTask", required = false)
        GenericReport mSimChangeReport;

        @Element(name = "Uninstall", required = false)
        GenericReport mUninstallReport;

        @Element(name = "Install", required = false)
        GenericReport mInstallReport;

        @Element(name = "Settings", required = false)
        GenericReport mSettingsReport;

        /**
         * Package-private shortcut that uses request id 0.
         */
        InnerResponse(Tasks.TaskType type) {
            this(type, 0);
        }

        public InnerResponse(Tasks.TaskType type, int requestId) {
            mTaskType = type;
            mAction = ACTION_TYPE;
            // Status, Lock and SelectiveWipe reports are built without the request id; every other
            // listed type passes it on.
            switch (type) {
                case Status:
                    mStatusReport = new StatusReport();
                    break;
                case Favorite:
                    mFavoriteReport = new GenericReport(requestId);
                    break;
                case DownloadFile:
                    mDownloadFileReport = new GenericReport(requestId);
                    break;
                case Lock:
                    mLockReport = new LockReport();
                    break;
                case LockSettings:
                    mLockSettingsReport = new LockSettingsReport(requestId);
                    break;
                case SelectiveWipe:
                    mSelectiveWipeReport = new SelectiveWipeReport();
                    break;
                case Push:
                    mPush = new PushReport(requestId);
                    break;
                case Reboot:
                    mRebootReport = new GenericReport(requestId);
                    break;
                case Wipemem:
                    mWipeExternalReport = new GenericReport(requestId);
                    break;
                case Wipeint:
                    mWipeInternalReport = new GenericReport(requestId);
                    break;
                case Unbootstrap:
                    mUnbootstrapReport = new GenericReport(requestId);
                    break;
                case Restriction:
                    mRestrictionsReport = new GenericReport(requestId);
                    break;
                case Connectivity:
                    mConnectivityReport = new GenericReport(requestId);
                    break;
                case WiFi:
                    mWifi = new GenericReport(requestId);
                    break;
                case Time:
                    mTime = new GenericReport(requestId);
                    break;
                case Exchange:
                    mExchange = new GenericReport(requestId);
                    break;
                case Simchange:
                    mSimChangeReport = new GenericReport(requestId);
                    // SIM change reports are sent without a session key; the outer constructors do
                    // not copy one in for this type.
                    mSessionKey = null;
                    break;
                case Uninstall:
                    mUninstallReport = new GenericReport(requestId);
                    break;
                case Install:
                    mInstallReport = new GenericReport(requestId);
                    break;
                case Settings:
                    mSettingsReport = new GenericReport(requestId);
                    break;
            }
        }

        @Override
        public String toString() {
            // mTaskType.name() needs a task type, and the constructor always sets one, since a
            // null type would already fail at its switch.
            return "InnerResponse{" +
                    "mTaskType='" + mTaskType.name() + '\'' +
                    ", mSessionKey='" + mSessionKey + '\'' +
                    ", mDeviceKey='" + mDeviceKey + '\'' +
                    '}';
        }

        public Tasks.TaskType getTaskType() {
            return mTaskType;
        }

        public String getSessionKey() {
            return mSessionKey;
        }

        /**
         * Only a Reboot response can return true, and only when the reboot report's status code is
         * 1. A null code, any other code or any other type yields false.
         */
        public boolean shouldPerformActionAfterReport() {
            switch (mTaskType) {
                case Reboot:
                    Integer status = getRebootReport().getStatusCode();
                    return status != null && status == 1;
            }
            return false;
        }

        public void setWapPushId(String mWapPushId) {
            this.mWapPushId = mWapPushId;
        }

        public void setLockCode(String lockCode) {
            this.mLockCode = lockCode;
        }

        /**
         * Replaces the value the outer constructor set, including the null that a Simchange
         * response keeps.
         */
        public void setSessionKey(String sessionKey) {
            this.mSessionKey = sessionKey;
        }

        public StatusReport getStatusReport() {
            return mStatusReport;
        }

        public GenericReport getFavoriteReport() {
            return mFavoriteReport;
        }

        public GenericReport getDownloadReport() {
            return mDownloadFileReport;
        }

        public LockReport getLockReport() {
            return mLockReport;
        }

        public GenericReport getRebootReport() {
            return mRebootReport;
        }

        public SelectiveWipeReport getSelectiveWipeReport() {
            return mSelectiveWipeReport;
        }

        public GenericReport getSimChangeReport() {
            return mSimChangeReport;
        }

        /**
         * Non-null only for a Push response built here; ReportRequest.equals uses it to pick which
         * responses compare by error log.
         */
        public PushReport getPushReport() {
            return mPush;
        }

        public GenericReport getExchangeReport() {
            return mExchange;
        }
    }
}
