/*
 * Holds the parameters of a file install task parsed from XML: the file location, its name, an
 * optional display name and a silent flag. The InstallLocation and DeleteFile elements are
 * accepted but not exposed.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class InstallFileResponse {

    @Element(name = "FileLocation", required = false)
    String mFileLocation;

    @Element(name = "FileName", required = false)
    String mFilename;

    @Element(name = "InstallLocation", required = false)
    String mIgnored1;

    @Element(name = "Silent", required = false)
    Integer mSilent;

    @Element(name = "DisplayName", required = false)
    String mDisplayname;

    @Element(name = "DeleteFile", required = false)
    String mIgnored2;

    public String getFilename() {
        return mFilename;
    }

    public String getFileLocation() {
        return mFileLocation;
    }

    /**
     * Falls back to the file name when DisplayName is absent, so the result is null only when both
     * are.
     */
    public String getDisplayname() {
        return mDisplayname == null ? mFilename : mDisplayname;
    }

    public Boolean getSilent() {
        return mSilent != null && mSilent == 1;
    }

}
