/*
 * Builds the TMK XML request that asks the server to send a security code reset mail. The
 * constructor injects Config and then fills an InnerRequest with the UUID and the stored device
 * key. The action and language come from field defaults.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This class is used to ask the server to send a security code reset mail.
 */
@Root(name = "TMK")
public class ResetSecurityCodeRequest {

    @Inject
    Config mConfig;

    @Element(name = "Request", required = false)
    InnerRequest innerRequest;

    public ResetSecurityCodeRequest() {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        // inject has to run first, because mConfig is read right after this line.
        innerRequest = new InnerRequest();
        innerRequest.imei = mConfig.getUUID(false);
        innerRequest.deviceKey = mConfig.getStringValue("key_devicekey");
    }

    /**
     * Replaces the device key read from Config; it relies on the innerRequest that the constructor
     * builds.
     */
    public void setDeviceKey(String deviceKey) {
        innerRequest.setDeviceKey(deviceKey);
    }

    static class InnerRequest {

        @Element(name = "IMEI", required = false)
        String imei;

        @Element(name = "Action", required = false)
        String action = "ResetMail";

        /**
         * Taken from the default locale when the InnerRequest is created, e.g. a
         * Norwegian-in-Norway locale gives nb_NO.
         */
        @Element(name = "Language", required = false)
        String language = Locale.getDefault().toString();

        @Element(name = "DeviceKey", required = false)
        String deviceKey;

        public void setDeviceKey(String deviceKey) {
            this.deviceKey = deviceKey;
        }
    }
}
