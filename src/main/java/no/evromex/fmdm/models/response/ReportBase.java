/*
 * Builds the common header of a report sent to the server: client version, device identifiers,
 * device and session keys, and an optional action and report type. The no-argument constructor
 * injects its dependencies through the application and fills every header field from them. Each of
 * the other constructors runs it first and then sets the action, the task type or both.
 */
package no.evromex.fmdm.models.response;

import android.text.TextUtils;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.simpleframework.xml.Element;

public class ReportBase {

    @Inject
    Functions mFunctions;

    @Inject
    Config mConfig;

    /** XML Properties */
    @Element(name="ClientVersion", required=false)
    String mClientVersion;

    @Element(name="IMEI", required=false)
    String mImei;

    @Element(name="IMSI", required=false)
    String mImsi;

    @Element(name="ICCID", required=false)
    String mIccid;

    @Element(name="DeviceKey", required=false)
    String mDeviceKey;

    @Element(name="SessionKey", required=false)
    String mSessionKey;

    @Element(name="Action", required=false)
    String mAction;

    @Element(name="ReportType", required=false)
    Tasks.TaskType mTaskType;

    public ReportBase() {
        // Injection must be done BEFORE using any fields
        ((FMDMApplication)FMDMApplication.getAppContext()).inject(this);

        mClientVersion = mFunctions.getClientVersionFull();
        // The IMEI element carries the value returned by getUUID(true) from Config.
        mImei = mConfig.getUUID(true);
        mImsi = mConfig.getStringValue("key_imsi_v2");
        // IMSI, ICCID and session key fall back to an empty string when they are unset or empty;
        // the device key is kept exactly as Config returns it, possibly null.
        if (TextUtils.isEmpty(mImsi))
            mImsi = "";
        mIccid = mConfig.getStringValue("key_iccid_v2");
        if (TextUtils.isEmpty(mIccid))
            mIccid = "";
        mDeviceKey = mConfig.getStringValue("key_devicekey");
        mSessionKey = mConfig.getStringValue("key_sessionkey");
        if (TextUtils.isEmpty(mSessionKey))
            mSessionKey = "";
    }

    public ReportBase(String action) {
        this();
        mAction = action;
    }

    public ReportBase(Tasks.TaskType taskType) {
        this();
        mTaskType = taskType;
    }

    public ReportBase(Tasks.TaskType taskType, String action) {
        this();
        mTaskType = taskType;
        mAction = action;
    }

}
