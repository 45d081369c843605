package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class SimChangeResponse {
    @Element(name = "Enabled", required = false)
    Integer mEnabled;

    /**
     * Unboxes mEnabled, so a missing Enabled element throws NullPointerException here.
     */
    public boolean getIsEnabled() {
        return mEnabled == 1;
    }
}
