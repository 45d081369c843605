/*
 * Builds the XML body for a location update about another device: a TMK root with one Request
 * element holding the caller's session id, IMEI, device key and language plus the target device id
 * and phone number. The constructor injects Config before reading from it, then copies both
 * targets straight from its arguments.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class LocationUpdateRequest {
    @Element(name = "Request", required = false)
    Request request;
    @Inject Config mConfig;

    public LocationUpdateRequest(String sessionId, String targetDeviceId, String targetPhoneNumber) {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        request = new Request(sessionId);
        request.setDeviceKey(mConfig.getStringValue("key_devicekey"));
        request.setLanguage(Locale.getDefault().toString());
        request.setImei(mConfig.getUUID(false));
        // Targets are stored as given; a null argument just drops TargetDevice or TargetMSISDN
        // from the XML.
        request.setTargetDeviceId(targetDeviceId);
        request.setTargetMsisdn(targetPhoneNumber);
    }

    static class Request {
        @Element(name = "SessionId", required = false)
        String sessionId;

        @Element(name = "IMEI", required = false)
        String imei;

        @Element(name = "DeviceKey", required = false)
        String deviceKey;

        @Element(name = "Language", required = false)
        String language;

        /**
         * The XML names differ from the field names: targetDeviceId is written as TargetDevice and
         * targetMsisdn as TargetMSISDN.
         */
        @Element(name = "TargetDevice", required = false)
        String targetDeviceId;

        @Element(name = "TargetMSISDN", required = false)
        String targetMsisdn;

        public Request(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setDeviceKey(String deviceKey) {
            this.deviceKey = deviceKey;
        }

        public void setTargetDeviceId(String targetDeviceId) {
            this.targetDeviceId = targetDeviceId;
        }

        public void setTargetMsisdn(String targetMsisdn) {
            this.targetMsisdn = targetMsisdn;
        }
    }
}
