/*
 * Builds the XML body of a location report under a TMK root. The report carries the action,
 * language, session id, a status code and, when a fix exists, the location. The constructor
 * injects Config through the application. It clears the stored last locate session id if it
 * matches this report's session. It then sets the status and location according to whether a
 * Location was passed. setStatus can override the status afterwards.
 */
package no.evromex.fmdm.models.request;

import android.location.Location;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class LocationReport implements Serializable {

    @Inject
    Config mConfig;

    @Element(name = "Request", required = false)
    InnerRequest innerRequest;

    public LocationReport(String sessionId, Location location) {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        // If the stored id equals sessionId, it is reset to Config.DEFAULT_STRING_VALUE; for
        // example, a stored abc with sessionId abc is cleared. A different stored id, or an empty
        // one, is left as is.
        String lastSessionId = mConfig.getStringValue("last_locate_sessionid");
        if (!TextUtils.isEmpty(lastSessionId) && lastSessionId.equals(sessionId)) {
            mConfig.setValue("last_locate_sessionid", Config.DEFAULT_STRING_VALUE);
        }
        innerRequest = new InnerRequest();
        innerRequest.action = "LocationReport";
        innerRequest.language = Locale.getDefault().toString();
        innerRequest.sessionId = sessionId;
        // With a location, Status is 0 and a Location element is added. With null, Status is
        // ERROR_LOCATION_NOT_FOUND and location stays null, so no Location element is written.
        if (location != null) {
            innerRequest.status = 0;
            // Converts the Android Location into the response package's Location model; the
            // qualified name avoids a clash with the imported android.location.Location.
            innerRequest.location = new no.evromex.fmdm.models.response.Location(location);
        } else {
            innerRequest.status = ErrorCodes.ERROR_LOCATION_NOT_FOUND;
        }
    }

    /**
     * Replaces the status chosen by the constructor; a null status drops the Status element, as it
     * is optional.
     */
    public void setStatus(Integer status){
        innerRequest.status = status;
    }

    /**
     * Implements Serializable because the Serializable outer object holds an instance of it.
     */
    static class InnerRequest implements Serializable {
        @Element(name = "Action", required = false)
        String action;

        @Element(name = "Location", required = false)
        no.evromex.fmdm.models.response.Location location;

        @Element(name = "Status", required = false)
        Integer status;

        @Element(name = "SessionId", required = false)
        String sessionId;

        @Element(name = "Language", required = false)
        String language;

        public void setStatus(Integer status) {
            this.status = status;
        }
    }
}
