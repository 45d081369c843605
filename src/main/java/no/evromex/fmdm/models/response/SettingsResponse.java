/*
 * Parses three optional settings elements. The normal and roaming Interval values have getters and
 * are null when absent; BrowserStartPage is stored but has no getter.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class SettingsResponse {
    @Element(name = "BrowserStartPage", required = false)
    String mBrowserStartPage;

    @Element(name = "Interval", required = false)
    Interval mInterval;

    @Element(name = "RoamingInterval", required = false)
    Interval mRoamingInterval;

    public Interval getInterval() {
        return mInterval;
    }

    public Interval getRoamingInterval() {
        return mRoamingInterval;
    }
}
