package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class RestrictionsResponse {

    @Element(name="EnableCamera", required=false)
    Integer mEnableCamera;

    public Boolean getEnableCamera() {
        // An absent EnableCamera is false; only 1 is true.
        return mEnableCamera != null && mEnableCamera == 1;
    }

}
