/*
 * Holds the identity fields shared by client requests to the server. The no-argument constructor
 * injects Config, DeviceManager and Functions, then reads the client version, UUID, IMSI, ICCID,
 * device key and session key into Simple XML elements. The other constructors chain to it and add
 * an action, a report type, or both.
 */
package no.evromex.fmdm.models.request;

import android.text.TextUtils;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.simpleframework.xml.Element;

/**
 * This class is the base request sent to the server.
 *
 * It contains all the values needed to identify this client.
 */
public class RequestBase {

    private static final String CLASS_TAG = "RequestBase: ";

    @Inject
    Config mConfig;

    @Inject
    DeviceManager mDeviceManager;

    @Inject
    Functions mFunctions;

    @Element(name = "ClientVersion", required = false)
    String mClientVersion;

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

    /**
     * Left null unless a TaskType constructor sets it.
     */
    @Element(name = "ReportType", required = false)
    Tasks.TaskType mTaskType;

    /**
     * inject must come first, because the reads below need mConfig and mFunctions. IMSI, ICCID and
     * session key fall back to an empty string when missing, while the device key is copied as
     * returned. Unlike ReportRequest, this class gives every request type a session key.
     */
    public RequestBase() {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        mClientVersion = mFunctions.getClientVersionFull();
        mImei = mConfig.getUUID(true);
        String imsi = mConfig.getStringValue("key_imsi_v2");
        mImsi = TextUtils.isEmpty(imsi) ? "" : imsi;
        String iccid = mConfig.getStringValue("key_iccid_v2");
        mIccid = TextUtils.isEmpty(iccid) ? "" : iccid;
        mDeviceKey = mConfig.getStringValue("key_devicekey");
        String sessionKey = mConfig.getStringValue("key_sessionkey");
        mSessionKey = TextUtils.isEmpty(sessionKey) ? "" : sessionKey;
    }

    public RequestBase(String action) {
        this();
        mAction = action;
    }

    public RequestBase(Tasks.TaskType reportType) {
        this();
        mTaskType = reportType;
    }

    public RequestBase(Tasks.TaskType reportType, String action) {
        this();
        mTaskType = reportType;
        mAction = action;
    }

}
