/*
 * Builds the XML body for a location request: a TMK root with one Request element carrying session
 * id, IMEI, device key and language. The constructor injects Config, then fills the inner request
 * from it and from the default locale.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class LocationRequest {
    /**
     * Left out of the XML when null; required=false also lets input without it be read.
     */
    @Element(name = "Request", required = false)
    Request request;
    @Inject
    Config mConfig;

    public LocationRequest(String sessionId) {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        request = new Request(sessionId);
        request.setDeviceKey(mConfig.getStringValue("key_devicekey"));
        // Locale.toString yields forms such as en_US or nb_NO, taken from the device default at
        // construction time.
        request.setLanguage(Locale.getDefault().toString());
        request.setImei(mConfig.getUUID(false));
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

    }
}
