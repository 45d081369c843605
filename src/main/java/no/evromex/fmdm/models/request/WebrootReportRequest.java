/*
 * Builds the XML report of a malware scan result. The constructor injects Config, Functions and
 * DeviceManager and copies the same device identity fields as the other requests. It then stamps
 * the build time and the definitions version, and turns each MalwareFoundItem into a ScanResult
 * inside InnerRequest. The injected services and the source item list are transient, so a kept
 * report holds only the XML data and its error log. shouldPurgeReport counts failed sends and
 * reports when the report should be dropped.
 */
package no.evromex.fmdm.models.request;

import com.obdator.engine.Definitions;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareFoundType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Class that creates the request for sending malware found result
 * from Webroot.
 */
@Root(name = "TMK")
public class WebrootReportRequest implements Serializable {

    @Element(name = "Request", required = false)
    InnerRequest mInnerRequest;

    @Inject transient Config mConfig;
    @Inject transient Functions mFunctions;
    @Inject transient DeviceManager mDeviceManager;

    /**
     * Not annotated and transient, so neither the XML nor the kept queue holds it; it is kept so
     * callers can reach the original items.
     */
    transient List<MalwareFoundItem> malwareFoundItems;

    /**
     * HashMap of error codes received from server and the time they were received.
     */
    private HashMap<Long, Integer> mErrorLog;


    /**
     * Works like the change report's version: one map entry per call, keyed by the time in
     * milliseconds. It returns true once there are 11 entries, and two calls in the same
     * millisecond count as one.
     */
    public boolean shouldPurgeReport(Integer httpResponseCode) {
        if (mErrorLog == null)
            mErrorLog = new HashMap<Long, Integer>();
        mErrorLog.put(System.currentTimeMillis(), httpResponseCode);
        return mErrorLog.size() > 10;
    }

    /**
     * Just a helper method to access MalwareFoundItems.
     */
    public List<MalwareFoundItem> getMalwareFoundItems() {
        // Returns the same list given to the constructor; because the field is transient, it is
        // null after deserialization.
        return malwareFoundItems;
    }

    /**
     * Constructor to create a WebrootReportRequest.
     *
     * @param malwareFoundItems List of malware found items.
     */
    public WebrootReportRequest(List<MalwareFoundItem> malwareFoundItems) {
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);

        // Only the reference is stored; the same list is also walked below, and a null list fails
        // at size().
        this.malwareFoundItems = malwareFoundItems;

        mInnerRequest = new InnerRequest();
        // The result is ignored, and the call comes before the stored SIM values are read, as in
        // ValidateOTPRequest.
        mConfig.shouldSendSimChange();

        // The device key comes from Config here, while ValidateOTPRequest takes it from its
        // caller.
        mInnerRequest.mDeviceKey = mConfig.getStringValue("key_devicekey");
        mInnerRequest.mLanguage = Locale.getDefault().toString();
        mInnerRequest.mIMEI = mConfig.getUUID(false);
        mInnerRequest.mClientVersion = mFunctions.getClientVersionFull(FMDMApplication.getAppContext());
        mInnerRequest.mIMSI = mConfig.getStringValue("key_imsi_v2");
        mInnerRequest.mICCID = mConfig.getStringValue("key_iccid_v2");
        mInnerRequest.mIsRooted = mConfig.getBooleanValue("key_isdevice_rooted");
        mInnerRequest.mGCMToken = mConfig.getStringValue("key_gcm_reg_id");
        mInnerRequest.mPackageName = FMDMApplication.getAppContext().getPackageName();
        mInnerRequest.mIsDeviceLockable = mDeviceManager.isDeviceLockable();

        //Set the scan timestamp.
        mInnerRequest.scanTimeStamp = System.currentTimeMillis();

        //Set the version of the webroot definitions with which the scan was performed.
        mInnerRequest.definitionVersion = Definitions.getDefsVersion(FMDMApplication.getAppContext());

        //Create the scan results list.
        if (malwareFoundItems.size() > 0) {
            // The list is created only for a non-empty input; with no items, scanResults stays
            // null and no ScanResults element is written.
            mInnerRequest.scanResults = new ArrayList<ScanResult>();
            for (MalwareFoundItem malwareFoundItem : malwareFoundItems) {
                ScanResult scanResult = new ScanResult();

                // Type is sent as the enum's ordinal, so reordering MalwareFoundType's constants
                // changes the numbers the server receives; for example, the first declared
                // constant sends 0.
                scanResult.setType(malwareFoundItem.getMalwareFoundType().ordinal());

                // Category is also sent as an ordinal, so the same ordering rule applies to the
                // category enum.
                scanResult.setCategory(malwareFoundItem.getDefMetadata(FMDMApplication.getAppContext()).getCategory().ordinal());

                //This function could be called for both App and File malware types, check it.
                if (malwareFoundItem.getMalwareFoundType() == MalwareFoundType.InstalledApp) {
                    scanResult.setPackageName(((MalwareFoundItemApp) malwareFoundItem).getPackageName());
                    scanResult.setDisplayName(((MalwareFoundItemApp) malwareFoundItem).getDisplayName());
                } else if (malwareFoundItem.getMalwareFoundType() == MalwareFoundType.File) {
                    scanResult.setPath(((MalwareFoundItemFile) malwareFoundItem).getFilePath());
                }

                mInnerRequest.scanResults.add(scanResult);
            }
        }
    }

    /**
     * Java-serialized together with the outer request, so every field here, including scanResults,
     * must stay Serializable.
     */
    static class InnerRequest implements Serializable {
        @Element(name = "Action", required = false)
        private String mAction = "ReportWebrootResult";

        @Element(name = "Language", required = false)
        private String mLanguage;

        @Element(name = "DeviceKey", required = false)
        private String mDeviceKey;

        @Element(name = "IMEI", required = false)
        private String mIMEI;

        @Element(name = "ClientVersion", required = false)
        private String mClientVersion;

        @Element(name = "IMSI", required = false)
        private String mIMSI;

        @Element(name = "ICCID", required = false)
        private String mICCID;

        @Element(name = "IsRooted", required = false)
        private Boolean mIsRooted;

        @Element(name = "GCMToken", required = false)
        private String mGCMToken;

        @Element(name = "PackageName", required = false)
        private String mPackageName;

        @Element(name = "IsDeviceLockable", required = false)
        private Boolean mIsDeviceLockable;

        /**
         * Boxed so it can be left null, although the constructor always sets it to the build time
         * in milliseconds.
         */
        @Element(name = "ScanTimeStamp", required = false)
        private Long scanTimeStamp;

        @Element(name = "DefinitionVersion", required = false)
        private String definitionVersion;

        /**
         * Each ScanResult is written as one child of a ScanResults element.
         */
        @ElementList(name = "ScanResults", required = false)
        private ArrayList<ScanResult> scanResults;
    }
}
