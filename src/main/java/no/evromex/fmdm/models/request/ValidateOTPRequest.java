/*
 * Builds the XML body for a one-time PIN check: a TMK root with one Request element whose children
 * are the InnerRequest fields. Each constructor first has the application inject Config,
 * DeviceManager and Functions. It then copies the locale, stored identifiers, SIM values, root
 * flag, token, package name and lock capability into InnerRequest. Every element is optional, so a
 * field left null is not written. The no-argument constructor leaves OTPin unset until setOTPin is
 * called, while the two-argument one sets it directly.
 */
package no.evromex.fmdm.models.request;

import android.text.TextUtils;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class ValidateOTPRequest {
    @Element(name = "Request", required = false)
    InnerRequest mInnerRequest;

    @Inject Config mConfig;
    @Inject DeviceManager mDeviceManager;
    @Inject Functions mFunctions;

    /**
     * Injection has to come first, because every following line dereferences mConfig, mFunctions
     * or mDeviceManager, and these are null until inject(this) returns.
     */
    public ValidateOTPRequest() {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        mInnerRequest = new InnerRequest();
        // The boolean result is discarded; the call is placed before the stored SIM values are
        // read, so anything it updates in Config happens first.
        mConfig.shouldSendSimChange();
        mInnerRequest.mLanguage = Locale.getDefault().toString();
        // The IMEI element carries whatever getUUID(false) returns; nothing is read from the phone
        // hardware here.
        mInnerRequest.mIMEI = mConfig.getUUID(false);
        mInnerRequest.mClientVersion = mFunctions.getClientVersionFull(FMDMApplication.getAppContext());
        mInnerRequest.mIMSI = mConfig.getStringValue("key_imsi_v2");
        mInnerRequest.mICCID = mConfig.getStringValue("key_iccid_v2");
        mInnerRequest.mIsRooted = mConfig.getBooleanValue("key_isdevice_rooted");
        mInnerRequest.mGCMToken = mConfig.getStringValue("key_gcm_reg_id");
        mInnerRequest.mPackageName = FMDMApplication.getAppContext().getPackageName();
        mInnerRequest.mIsDeviceLockable = mDeviceManager.isDeviceLockable();
    }

    /**
     * Used after the no-argument constructor; calling it again overwrites the earlier PIN.
     */
    public void setOTPin(String otpin) {
        mInnerRequest.otpin = otpin;
    }

    /**
     * Repeats the no-argument constructor's steps line for line, so a change to one field list
     * must be made in both constructors.
     */
    public ValidateOTPRequest(String otpin,
                              String deviceKey) {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        mInnerRequest = new InnerRequest();
        mConfig.shouldSendSimChange();
        mInnerRequest.mLanguage = Locale.getDefault().toString();
        mInnerRequest.mIMEI = mConfig.getUUID(false);
        mInnerRequest.mClientVersion = mFunctions.getClientVersionFull(FMDMApplication.getAppContext());
        mInnerRequest.mIMSI = mConfig.getStringValue("key_imsi_v2");
        mInnerRequest.mICCID = mConfig.getStringValue("key_iccid_v2");
        mInnerRequest.mIsRooted = mConfig.getBooleanValue("key_isdevice_rooted");
        mInnerRequest.mGCMToken = mConfig.getStringValue("key_gcm_reg_id");
        mInnerRequest.mPackageName = FMDMApplication.getAppContext().getPackageName();
        mInnerRequest.mIsDeviceLockable = mDeviceManager.isDeviceLockable();
        mInnerRequest.otpin = otpin;
        // TextUtils.isEmpty is true for both null and "", so either value leaves deviceKey null
        // and no DeviceKey element is sent.
        if (!TextUtils.isEmpty(deviceKey))
            mInnerRequest.deviceKey = deviceKey;
    }

    /**
     * The fields are private but are set by the outer class, which Java allows for a nested class;
     * mAction is the only field with a fixed default.
     */
    static class InnerRequest {
        @Element(name = "Action", required = false)
        private String mAction = "AndroidValidateOtp";

        @Element(name = "ClientVersion", required = false)
        private String mClientVersion;

        @Element(name = "GCMToken", required = false)
        private String mGCMToken;

        @Element(name = "ICCID", required = false)
        private String mICCID;

        @Element(name = "IMEI", required = false)
        private String mIMEI;

        @Element(name = "IMSI", required = false)
        private String mIMSI;

        @Element(name = "IsDeviceLockable", required = false)
        private Boolean mIsDeviceLockable;

        @Element(name = "IsRooted", required = false)
        private Boolean mIsRooted;

        @Element(name = "Language", required = false)
        private String mLanguage;

        @Element(name = "PackageName", required = false)
        private String mPackageName;

        @Element(name = "OTPin", required = false)
        private String otpin;

        @Element(name = "DeviceKey", required = false)
        private String deviceKey;
    }
}
