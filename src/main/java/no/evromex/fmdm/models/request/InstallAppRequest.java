/*
 * Builds the XML body of an InstallApp request under a TMK root. The constructor injects Config
 * and takes the UUID and device key from it. The caller then sets the package name and software id
 * through setters before the request is serialized. The ElementItem from the applications response
 * travels with the request but is not written to the XML.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.evromex.fmdm.models.response.GetApplicationsResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class InstallAppRequest {
    @Inject
    Config mConfig;

    @Element(name = "Request", required = false)
    InnerRequest innerRequest;

    /**
     * Has no XML annotation, so it is not serialized; getElementItem returns whatever
     * setElementItem last stored, or null.
     */
    GetApplicationsResponse.InnerResponse.ElementItem elementItem;

    public InstallAppRequest() {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        innerRequest = new InnerRequest();
        innerRequest.imei = mConfig.getUUID(false);
        innerRequest.deviceKey = mConfig.getStringValue("key_devicekey");
    }

    public GetApplicationsResponse.InnerResponse.ElementItem getElementItem() {
        return elementItem;
    }

    public void setElementItem(GetApplicationsResponse.InnerResponse.ElementItem elementItem) {
        this.elementItem = elementItem;
    }

    /**
     * PackageName and SoftwareId stay null until their setters run, and null values are left out
     * of the optional XML elements.
     */
    public void setPackageName(String packageName) {
        innerRequest.packageName = packageName;
    }

    public void setSoftwareId(Integer softwareId) {
        innerRequest.softwareId = softwareId;
    }

    static class InnerRequest {
        @Element(name = "DeviceKey", required = false)
        String deviceKey;
        @Element(name = "IMEI", required = false)
        String imei;
        @Element(name = "SoftwareId", required = false)
        Integer softwareId;
        /**
         * Action is taken from the InstallApp enum constant's name.
         */
        @Element(name = "Action", required = false)
        String action = Tasks.TaskType.InstallApp.name();
        @Element(name = "PackageName", required = false)
        String packageName;
        /**
         * Language is captured from the default locale when the request is created.
         */
        @Element(name = "Language", required = false)
        String language = Locale.getDefault().toString();

    }
}
