/*
 * Holds the name and URL of a favorite parsed from XML; either may be null when its element is
 * absent.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class FavoriteResponse {

    @Element(name = "Name", required = false)
    String mName;

    @Element(name = "URL", required = false)
    String mUrl;

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

}
