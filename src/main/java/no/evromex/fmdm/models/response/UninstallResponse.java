/*
 * Carries an optional ApplicationName and an optional UID string parsed from XML. Either getter
 * returns null when its element is absent.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class UninstallResponse {
    @Element(name = "ApplicationName", required = false)
    String mApplicationName;

    @Element(name = "UID", required = false)
    String mUid;

    public String getApplicationName() {
        return mApplicationName;
    }
    public String getUid() {
        return mUid;
    }
}
