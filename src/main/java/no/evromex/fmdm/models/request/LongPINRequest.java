/*
 * Builds the XML body asking for a long PIN: a TMK root with one Request element holding the
 * action name, IMEI, device key and language. The constructor injects Config and then copies the
 * IMEI and device key from it.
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
public class LongPINRequest {
    @Element(name = "Request", required = false)
    InnerRequest innerRequest;

    @Inject
    Config mConfig;

    public LongPINRequest() {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        innerRequest = new InnerRequest();
        innerRequest.imei = mConfig.getUUID(false);
        innerRequest.deviceKey = mConfig.getStringValue("key_devicekey");
    }

    static class InnerRequest {
        @Element(name = "Action", required = false)
        String action = Tasks.TaskType.RequestLongPIN.name();

        @Element(name = "IMEI", required = false)
        String imei;

        @Element(name = "DeviceKey", required = false)
        String deviceKey;

        /**
         * Read once when the object is built, so a later locale change is not reflected.
         */
        @Element(name = "Language", required = false)
        String language = Locale.getDefault().toString();

    }
}
