/*
 * Builds the XML body of an AndroidEnroll request sent under a TMK root. The constructor has the
 * application inject Config, Functions and DeviceManager before reading from them. It then fills
 * the inner request with stored device values, the default locale, the client version, the package
 * name and the lock capability. setRegistrationTypeAndId adds the registration kind and its id;
 * until it is called, those elements are null and left out of the XML.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.global.Functions;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class EnrollRequest {

    @Inject
    Config mConfig;

    @Inject
    Functions mFunctions;

    @Inject
    DeviceManager mDeviceManager;

    @Element(name = "Request", required = false)
    InnerRequest mInnerRequest;

    public EnrollRequest() {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);

        mInnerRequest = new InnerRequest();

        mConfig.shouldSendSimChange();
        mInnerRequest.mDeviceKey = mConfig.getStringValue("key_devicekey");
        // Locale.toString gives language and country joined by an underscore, for example en_US,
        // or just the language when no country is set.
        mInnerRequest.mLanguage = Locale.getDefault().toString();
        mInnerRequest.mIMEI = mConfig.getUUID(false);
        mInnerRequest.mClientVersion = mFunctions.getClientVersionFull(FMDMApplication.getAppContext());
        mInnerRequest.mIMSI = mConfig.getStringValue("key_imsi_v2");
        mInnerRequest.mICCID = mConfig.getStringValue("key_iccid_v2");
        // Simple XML writes this Boolean as true or false, unlike the finalize request, which
        // sends rooted state as 1 or 0.
        mInnerRequest.mIsRooted = mConfig.getBooleanValue("key_isdevice_rooted");
        mInnerRequest.mGCMToken = mConfig.getStringValue("key_gcm_reg_id");
        mInnerRequest.mPackageName = FMDMApplication.getAppContext().getPackageName();
        mInnerRequest.mIsDeviceLockable = mDeviceManager.isDeviceLockable();
        mInnerRequest.mPlatform = mFunctions.getPlatform();
    }

    /**
     * Trims the id and stores it in the single element matching the type, with the type's enum
     * name as RegistrationType; for example Longpin with " 12345 " gives RegistrationType Longpin
     * and Longpin 12345. Any type not listed in the switch stores the id as PhoneNumber. A null id
     * or type throws a NullPointerException. Calling again with another type leaves the id from
     * the earlier call in place, so both are serialized.
     */
    public void setRegistrationTypeAndId(Constants.RegistrationType registrationType, String id) {
        id = id.trim();
        mInnerRequest.mRegistrationType = registrationType.name();
        switch (registrationType) {
            case Longpin:
                mInnerRequest.mLongpin = id;
                break;
            case MONACode:
                mInnerRequest.mMONACode = id;
                break;
            case Email:
                mInnerRequest.mEmail = id;
                break;
            default:
                mInnerRequest.mPhoneNumber = id;
                break;
        }
    }

    /**
     * Fields are private and all optional; Simple XML reads them by reflection, and any left null
     * are omitted.
     */
    static class InnerRequest {

        @Element(name = "Action", required = false)
        private String mAction = "AndroidEnroll";

        @Element(name = "RegistrationType", required = false)
        private String mRegistrationType;

        @Element(name = "Longpin", required = false)
        private String mLongpin;

        @Element(name = "MONACode", required = false)
        private String mMONACode;

        @Element(name = "PhoneNumber", required = false)
        private String mPhoneNumber;

        @Element(name = "Email", required = false)
        private String mEmail;

        @Element(name = "DeviceKey", required = false)
        private String mDeviceKey;

        @Element(name = "Language", required = false)
        private String mLanguage;

        @Element(name = "IMEI", required = false)
        private String mIMEI;

        @Element(name = "ClientVersion", required = false)
        private String mClientVersion;

        @Element(name = "IMSI", required = false)
        private String mIMSI;

        @Element(name = "ICCID", required = false)
        private String mICCID;

        @Element(name = "IsRooted", required = false)
        private Boolean mIsRooted;

        @Element(name = "GCMToken", required = false)
        private String mGCMToken;

        @Element(name = "PackageName", required = false)
        private String mPackageName;

        @Element(name = "IsDeviceLockable", required = false)
        private Boolean mIsDeviceLockable;

        @Element(name = "Platform", required = false)
        private String mPlatform;

    }

}
