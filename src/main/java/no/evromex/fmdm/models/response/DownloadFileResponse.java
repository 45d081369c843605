/*
 * Holds a file download reply bound by Simple XML: file name, download page, location and size.
 * Each is optional and null when its element is absent.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class DownloadFileResponse {
    @Element(name = "FileName", required = false)
    String mFilename;

    @Element(name = "DownloadPage", required = false)
    String mDownloadPage;

    @Element(name = "Location", required = false)
    String mLocation;

    @Element(name = "FileSize", required = false)
    Integer mFilesize;


    public String getDownloadPage() {
        return mDownloadPage;
    }

    public String getFilename() {
        return mFilename;
    }

    public String getLocation() {
        return mLocation;
    }

    public Integer getFilesize() {
        return mFilesize;
    }
}
