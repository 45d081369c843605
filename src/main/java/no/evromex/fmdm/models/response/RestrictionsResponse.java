package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class RestrictionsResponse {

    @Element(name="EnableCamera", required=false)
    Integer mEnableCamera;

    public Boolean getEnableCamera() {
        // Unboxing throws if EnableCamera was absent; only 1 is true.
        return mEnableCamera == 1;
    }

}
