/*
 * Builds the XML body of a GetStatus request under a TMK root. The no-argument constructor injects
 * Config and Functions through the application. It then fills the inner request with the stored
 * UUID and device key, the client version, and 0/1 flags for Google Play services and location.
 * The boolean constructor runs that constructor first and only adds the short-timeout choice. That
 * choice and the package name to uninstall have no XML annotation and exist only on the Java
 * object. The setters write into the inner request, so they override values set during
 * construction.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class GetStatusRequest {
    @Inject
    Config mConfig;
    @Inject
    Functions mFunctions;
    @Element(name = "Request", required = false)
    InnerRequest innerRequest;
    private boolean useShortTimeout = false;
    private String uninstallSamsungPackageName = null;

    public GetStatusRequest() {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        innerRequest = new InnerRequest();
        innerRequest.imei = mConfig.getUUID(false);
        innerRequest.deviceKey = mConfig.getStringValue("key_devicekey");
        innerRequest.clientVersion = mFunctions.getClientVersionFull();
        // Both flags start at 0 in InnerRequest, so only the positive case is written; without
        // Play services, PlayServicesAvailable stays 0.
        if (mFunctions.hasGooglePlayServices()) {
            innerRequest.setPlayServicesAvailable(1);
        }
        // Unlike the Play services check, this is a static call on Functions that takes the
        // application context.
        if (Functions.isLocationEnabled(FMDMApplication.getAppContext())) {
            innerRequest.setLocationAvailableStatus(1);
        }

    }

    /**
     * Null unless setUninstallSamsungPackageName was called; it is not part of the XML.
     */
    public String getUninstallSamsungPackageName() {
        return uninstallSamsungPackageName;
    }

    public void setUninstallSamsungPackageName(String uninstallSamsungPackageName) {
        this.uninstallSamsungPackageName = uninstallSamsungPackageName;
    }

    public GetStatusRequest(boolean useShortTimeout) {
        // this() must come first, so injection and the inner request are done before the flag is
        // stored.
        this();
        this.useShortTimeout = useShortTimeout;
    }

    public boolean isUseShortTimeout() {
        return useShortTimeout;
    }

    public void setUseShortTimeout(boolean useShortTimeout) {
        this.useShortTimeout = useShortTimeout;
    }

    /**
     * Forced starts at 0; passing null leaves the Forced element out of the XML, as it is
     * optional.
     */
    public void setForced(Integer forced) {
        innerRequest.setForced(forced);
    }

    /**
     * Assigns the inner field directly, with the same effect as the InnerRequest setter the
     * constructor uses.
     */
    public void setPlayServicesAvailable(Integer playServicesAvailable) {
        innerRequest.playServicesAvailable = playServicesAvailable;
    }

    public void setLocationAvailableStatus(Integer locationAvailableStatus) {
        innerRequest.locationAvailableStatus = locationAvailableStatus;
    }

    /**
     * Each annotated field becomes an optional child of Request. Language is taken from the
     * default locale when the object is created, not when it is sent.
     */
    static class InnerRequest {
        @Element(name = "Forced", required = false)
        Integer forced = 0;
        @Element(name = "DeviceKey", required = false)
        String deviceKey;
        @Element(name = "IMEI", required = false)
        String imei;
        @Element(name = "ClientVersion", required = false)
        String clientVersion;
        @Element(name="PlayServicesAvailable", required = false)
        Integer playServicesAvailable = 0;

        public void setForced(Integer forced) {
            this.forced = forced;
        }

        @Element(name="LocationAvailableStatus", required = false)
        Integer locationAvailableStatus = 0;

        /**
         * name() gives the enum constant's declared name, which is sent as Action.
         */
        @Element(name = "Action", required = false)
        String action = Tasks.TaskType.GetStatus.name();
        @Element(name = "Language", required = false)
        String language = Locale.getDefault().toString();

        public void setPlayServicesAvailable(Integer playServicesAvailable) {
            this.playServicesAvailable = playServicesAvailable;
        }

        public void setLocationAvailableStatus(Integer locationAvailableStatus) {
            this.locationAvailableStatus = locationAvailableStatus;
        }
    }

}
