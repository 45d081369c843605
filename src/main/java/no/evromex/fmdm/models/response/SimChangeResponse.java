package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class SimChangeResponse {
    @Element(name = "Enabled", required = false)
    Integer mEnabled;

    /**
     * A missing Enabled element is false; any value other than 1 is false.
     */
    public boolean getIsEnabled() {
        return mEnabled != null && mEnabled == 1;
    }
}
