/*
 * Builds an XML report of one application change on the device and keeps a record of failed sends.
 * The constructor injects Config and fills the device key and IMEI. The caller then fills the
 * application details through the setters. The class is Serializable, so a pending report can be
 * kept and resent. Each failed attempt is recorded through shouldPurgeReport, which signals when
 * the report should be dropped.
 */
package no.evromex.fmdm.models.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Report of an application change on the device.
 */
@Root(name = "TMK")
public class WebRootApkChangeReport implements Serializable {

    @Element(name = "Request", required = false)
    InnerRequest innerRequest;

    /**
     * Transient, so it is null after deserialization; only the constructor reads it.
     */
    @Inject transient Config mConfig;

    /**
     * Constructor to create a WebRootApkChangeReport.
     */
    public WebRootApkChangeReport() {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);

        this.innerRequest = new InnerRequest();
        this.innerRequest.imei = mConfig.getUUID(false);
        this.innerRequest.deviceKey = mConfig.getStringValue("key_devicekey");
    }

    /**
     * HashMap of error codes received from server and the time they were received.
     */
    private HashMap<Long, Integer> mErrorLog;

    /**
     * Each call adds the current time in milliseconds as a key, so the result turns true on the
     * eleventh recorded call (size 11 > 10). Two calls in the same millisecond share a key, and
     * the second replaces the first instead of adding to the count. The map is not transient, so
     * the count survives serialization.
     */
    public boolean shouldPurgeReport(Integer httpResponseCode) {
        if (mErrorLog == null)
            mErrorLog = new HashMap<Long, Integer>();
        mErrorLog.put(System.currentTimeMillis(), httpResponseCode);
        return mErrorLog.size() > 10;
    }

    public void setPackageName(String packageName) {
        this.innerRequest.packageName = packageName;
    }

    public void setApplicationName(String applicationName) {
        this.innerRequest.applicationName = applicationName;
    }

    public void setSourceDir(String sourceDir) {
        this.innerRequest.sourceDir = sourceDir;
    }

    public void setVersionName(String versionName) {
        this.innerRequest.versionName = versionName;
    }

    public void setIsApplicationInRom(boolean isApplicationInRom) {
        // Written as 1 or 0 in the Rom element; while this setter is never called the Integer
        // stays null and the element is omitted.
        this.innerRequest.isApplicationInRom = isApplicationInRom ? 1 : 0;
    }

    public void setInstallerPackageName(String installerPackageName) {
        this.innerRequest.installerPackageName = installerPackageName;
    }

    //Request parameters for the changed application
    static class InnerRequest implements Serializable {
        @Element(name = "Action", required = false)
        String action = Tasks.TaskType.WebRootAPKChangeReport.name();

        @Element(name = "Language", required = false)
        String language = Locale.getDefault().toString();

        @Element(name = "DeviceKey", required = false)
        String deviceKey;

        @Element(name = "IMEI", required = false)
        String imei;

        @Element(name = "ApplicationChange", required = false)
        String changeType;

        @Element(name = "Name", required = false)
        String applicationName;

        /**
         * The package name goes out under UID and the installer package name under Source, not
         * under elements of their own name.
         */
        @Element(name = "UID", required = false)
        String packageName;

        @Element(name = "Version", required = false)
        String versionName;

        @Element(name = "Source", required = false)
        String installerPackageName;

        @Element(name = "Rom", required = false)
        Integer isApplicationInRom;

        @Element(name = "MD5", required = false)
        String md5;

        @Element(name = "InstallPath", required = false)
        String sourceDir;
    }

    public void setMd5(String md5) {
        this.innerRequest.md5 = md5;
    }

    public void setChangeType(String changeType) {
        this.innerRequest.changeType = changeType;
    }
}
