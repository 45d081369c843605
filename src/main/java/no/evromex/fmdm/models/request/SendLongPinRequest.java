/*
 * Builds the XML body for a SendLongpin action: a TMK root with one Request element that carries
 * the device key, the config's UUID, the action name, the default locale, and the PIN and receiver
 * set after construction.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class SendLongPinRequest {
    @Element(name = "Request", required = false) InnerRequest innerRequest;
    @Inject Config mConfig;

    public SendLongPinRequest() {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        innerRequest = new InnerRequest();
        innerRequest.imei = mConfig.getUUID(false);
        innerRequest.deviceKey = mConfig.getStringValue("key_devicekey");
    }

    public void setLongPin(String longPin) {
        innerRequest.longPin = longPin;
    }

    public void setReceiver(String receiver) {
        innerRequest.receiver = receiver;
    }

    static class InnerRequest {
        @Element(name = "DeviceKey", required = false) String deviceKey;
        @Element(name = "IMEI", required = false) String imei;
        /**
         * Initialised to the enum constant's name, so Action holds the string SendLongpin unless
         * it is changed later.
         */
        @Element(name = "Action", required = false) String action =
                Tasks.TaskType.SendLongpin.name();
        /**
         * Read when the request is built. Locale.toString gives forms such as en_US.
         */
        @Element(name = "Language", required = false) String language = Locale.getDefault()
                .toString();
        @Element(name = "LongPIN", required = false) String longPin;
        @Element(name = "Receiver", required = false) String receiver;

    }
}
