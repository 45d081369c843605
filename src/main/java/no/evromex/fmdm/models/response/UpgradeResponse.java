/*
 * Parses an optional FileName and the integer flags ClearSettings and Sync. With no accessors,
 * only code in the same package can read them.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class UpgradeResponse {
    @Element(name = "FileName", required = false)
    String mFilename;

    @Element(name = "ClearSettings", required = false)
    Integer mClearSettings;

    @Element(name = "Sync", required = false)
    Integer mSync;
}
