/*
 * Builds the XML body of a GetTask request under a TMK root. Besides identifiers, it reports the
 * client version, stored IMSI and ICCID values, the last session key, roaming and device-admin
 * state, the GCM token, the SIM whitelist version, root and lockability checks, and Play services
 * and location availability. The constructor gathers all of this at creation time, after the
 * application injects Config, Functions and DeviceManager. The two public setters can override the
 * availability flags afterwards.
 */
package no.evromex.fmdm.models.request;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.RootHelper;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class GetTaskRequest {

    /**
     * Sent as the Action element.
     */
    private static final String ACTION = "GetTask";
    @Inject
    Config mConfig;
    @Inject
    Functions mFunctions;
    @Inject
    DeviceManager mDeviceManager;

    /**
     * Unlike the Request element of the other requests here, this one is required; the constructor
     * always creates it, so it is set when serialized.
     */
    @Element(name = "Request")
    InnerRequest mInnerRequest;

    public GetTaskRequest() {
        // The inner request is created before injection; every read of mConfig, mFunctions or
        // mDeviceManager below comes after the inject call that sets them.
        mInnerRequest = new InnerRequest();

        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        mInnerRequest.mClientVersion = mFunctions.getClientVersionFull();
        // Passes true to getUUID, while the other requests in this package pass false.
        mInnerRequest.mImei = mConfig.getUUID(true);
        mInnerRequest.mImsi = mConfig.getStringValue("key_imsi_v2");
        mInnerRequest.mIccid = mConfig.getStringValue("key_iccid_v2");
        mInnerRequest.mDeviceKey = mConfig.getStringValue("key_devicekey");
        mInnerRequest.mLastSessionKey = mConfig.getStringValue("key_sessionkey");
        // Boolean settings are sent as 1 or 0; for example, key_isroaming true gives Roaming 1.
        mInnerRequest.mIsRoaming = mConfig.getBooleanValue("key_isroaming") ? 1 : 0;
        mInnerRequest.mIsDeviceAdminEnabled = mConfig.getBooleanValue("keyIsDeviceAdminEnabled") ? 1 : 0;
        mInnerRequest.mGcmToken = mConfig.getStringValue("key_gcm_reg_id");
        mInnerRequest.mSimWhitelistVersion = mConfig.getStringValue("key_simchange_whitelist_version");
        // Uses the Generic root check method and maps the result to 1 or 0, like the other flags.
        mInnerRequest.mIsRooted = RootHelper.isDeviceRooted(RootHelper.RootCheckMethod.Generic) ? 1 : 0;
        // Reports the package name of the running application.
        mInnerRequest.mPackageName = FMDMApplication.getAppContext().getPackageName();
        // Needs the injected DeviceManager, which is why this request has a third binding.
        mInnerRequest.mIsDeviceLockable = mDeviceManager.isDeviceLockable() ? 1 : 0;
        // Both availability flags start at 0, so only the positive results are written.
        if (mFunctions.hasGooglePlayServices()) {
            mInnerRequest.setPlayServicesAvailable(1);
        }
        if (Functions.isLocationEnabled(FMDMApplication.getAppContext())) {
            mInnerRequest.setLocationAvailableStatus(1);
        }
    }

    /**
     * Lets a caller override the value found by the constructor, for example passing 0 to report
     * Play services as unavailable whatever the check returned.
     */
    public void setPlayServicesAvailable(Integer playServicesAvailable) {
        mInnerRequest.setPlayServicesAvailable(playServicesAvailable);
    }

    public void setLocationAvailableStatus(Integer locationAvailableStatus) {
        mInnerRequest.setLocationAvailableStatus(locationAvailableStatus);
    }

    /**
     * Every child element except the enclosing Request is optional, so null values are omitted.
     * The integer flags carry 1 or 0 as set in the constructor.
     */
    static class InnerRequest {

        @Element(name = "IMEI", required = false)
        String mImei;

        @Element(name = "IMSI", required = false)
        String mImsi;

        @Element(name = "ICCID", required = false)
        String mIccid;

        @Element(name = "DeviceKey", required = false)
        String mDeviceKey;

        @Element(name = "ClientVersion", required = false)
        String mClientVersion;

        @Element(name = "LastSessionKey", required = false)
        String mLastSessionKey;

        @Element(name = "Roaming", required = false)
        Integer mIsRoaming;

        @Element(name = "SmsEnabled", required = false)
        Integer mIsSmsEnabled = 0;

        @Element(name = "DeviceAdminEnabled", required = false)
        Integer mIsDeviceAdminEnabled;

        @Element(name = "Action", required = false)
        String mAction = ACTION;

        @Element(name = "GCMToken", required = false)
        String mGcmToken;

        @Element(name = "SIMWhiteListVersion", required = false)
        String mSimWhitelistVersion;

        @Element(name = "IsRooted", required = false)
        Integer mIsRooted;

        @Element(name = "PackageName", required = false)
        String mPackageName;

        @Element(name = "IsDeviceLockable", required = false)
        Integer mIsDeviceLockable;

        /**
         * This field and locationAvailableStatus lack the m prefix of the fields above, but both
         * are written through the setters below.
         */
        @Element(name = "PlayServicesAvailable", required = false)
        Integer playServicesAvailable = 0;

        @Element(name = "LocationAvailableStatus", required = false)
        Integer locationAvailableStatus = 0;

        public void setPlayServicesAvailable(Integer playServicesAvailable) {
            this.playServicesAvailable = playServicesAvailable;
        }

        public void setLocationAvailableStatus(Integer locationAvailableStatus) {
            this.locationAvailableStatus = locationAvailableStatus;
        }
    }
}
