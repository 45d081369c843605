/*
 * Builds the XML body of a GetELMLicense request: a TMK root holding a Request element. The
 * constructor fills that element from stored configuration, the default locale and the full client
 * version. It injects Config and Functions through the application before reading them, so the
 * application context must be ready. setValues replaces the device key and marks the request as
 * coming from an upgrade. The two boolean flags carry no XML annotation, so they travel only with
 * the Java object.
 */
package no.evromex.fmdm.models.request;

import java.io.Serializable;
import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class GetELMLicenseRequest implements Serializable {
    @Inject
    Config mConfig;
    @Inject
    Functions mFunctions;

    /**
     * Request is optional, and each child element is optional as well, so any null value is left
     * out when the object is serialized.
     */
    @Element(name = "Request", required = false)
    InnerRequest innerRequest;
    private boolean fromUpgrade = false;
    private boolean showDialogOnResponse = false;

    public GetELMLicenseRequest() {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        innerRequest = new InnerRequest();
        // The other requests in this package call getUUID(false) for IMEI too, except
        // GetTaskRequest, which passes true.
        innerRequest.imei = mConfig.getUUID(false);
        innerRequest.deviceKey = mConfig.getStringValue("key_devicekey");
        // Locale.toString gives values such as en_US for the Language element.
        innerRequest.language = Locale.getDefault().toString();
        innerRequest.clientVersion = mFunctions.getClientVersionFull(FMDMApplication.getAppContext());
    }

    /**
     * Replaces the device key read from configuration and sets fromUpgrade, which isFromUpgrade
     * reports. A null key drops DeviceKey from the XML.
     */
    public void setValues(String devicekey) {
        innerRequest.deviceKey = devicekey;
        fromUpgrade = true;
    }

    public boolean isFromUpgrade() {
        return fromUpgrade;
    }

    public void setShowDialogOnResponse(boolean showDialogOnResponse) {
        this.showDialogOnResponse = showDialogOnResponse;
    }

    public boolean isShowDialogOnResponse() {
        return showDialogOnResponse;
    }

    /**
     * Action and Build hold fixed defaults; the other fields are filled by the outer constructor.
     */
    static class InnerRequest {
        @Element(name = "DeviceKey", required = false)
        String deviceKey;
        @Element(name = "IMEI", required = false)
        String imei;
        @Element(name = "ClientVersion", required = false)
        private String clientVersion;
        @Element(name = "Action", required = false)
        String action = "GetELMLicense";
        @Element(name = "Language", required = false)
        String language;
        @Element(name = "Build", required = false)
        String build = "PROD";
    }

}
