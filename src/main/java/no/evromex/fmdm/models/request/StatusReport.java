/*
 * Collects a device status snapshot into a tree that Simple XML writes out, with one optional
 * element per area: next and current time, client and model details, device settings, battery,
 * applications, certificates, favorites, memory, identifiers, lock, phone and roaming state, and
 * an Exchange flag. Same-package code creates it, since the constructor is package-private, and
 * fills each area through setters. Any area never set stays null and is left out of the XML.
 * Several areas can carry an error code instead: Time and Battery have their own Error field, and
 * the list areas accept Integer entries that are written as Error elements.
 */
package no.evromex.fmdm.models.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import no.talrimex.mobilkontroll.samsung.global.TimeSpan;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

public class StatusReport implements Serializable {

    // root level
    @Element(name = "NextConnection", required = false) Time mNextConnection;
    @Element(name = "Time", required = false) Time mCurrentTime;
    @Element(name = "ClientInfo", required = false) ClientInfo mClientInfo;
    @Element(name = "ModelInfo", required = false) ModelInfo mModelInfo;
    @Element(name = "DeviceInfo", required = false) DeviceInfo mDeviceInfo;
    @Element(name = "Battery", required = false) Battery mBattery;
    @Element(name = "Applications", required = false) Applications mApplications;
    @Element(name = "Certificates", required = false) Certificates mCertificates;
    @Element(name = "Favorites", required = false) Bookmarks mBookmarks;
    @Element(name = "Memory", required = false) Memory mMemory;
    @Element(name = "DeviceId", required = false) String mExchangeDeviceId;
    /**
     * These are Integer, so the elements stay absent until their setters run. setIsLocked and
     * setPhoneState box an int, so after either call its element is always written.
     */
    @Element(name = "Locked", required = false) Integer mIsLocked;
    @Element(name = "PhoneState", required = false) Integer mPhoneState;
    @Element(name = "Roaming", required = false) String mRoamingState;
    @Element(name = "Exchange", required = false) Exchange mExchange;

    /**
     * Both Time objects exist from the start because setNextConnection(Calendar) and
     * setCurrentTime write into them rather than creating new ones. Without this step those
     * setters would throw NullPointerException. As a result, the Time and NextConnection elements
     * are present even if no time was ever set.
     */
    StatusReport() {
        super();
        mNextConnection = new Time();
        mCurrentTime = new Time();
    }

    /**
     * Replaces the certificates list with one that holds only the code, written as a single Error
     * element in place of Certificate entries.
     */
    public void setCertificatesError(Integer error) {
        this.mCertificates = new Certificates();
        mCertificates.mList.add(error);
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1: MONTH 0 is written as "1" and MONTH 11 as "12".
     * HOUR_OF_DAY is the 24-hour value, so 3 PM becomes "15". mError is left untouched, so after
     * setNextConnection(int) this writes into the replaced Time, which then holds both the code
     * and these fields.
     */
    public void setNextConnection(Calendar date) {
        mNextConnection.mYear = String.valueOf(date.get(Calendar.YEAR));
        mNextConnection.mMonth = String.valueOf(date.get(Calendar.MONTH) + 1);
        mNextConnection.mDay = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
        mNextConnection.mHour = String.valueOf(date.get(Calendar.HOUR_OF_DAY));
        mNextConnection.mMinute = String.valueOf(date.get(Calendar.MINUTE));
        mNextConnection.mSecond = String.valueOf(date.get(Calendar.SECOND));
    }

    /**
     * Swaps in a fresh Time that carries only the code, so any date fields written earlier are
     * dropped from the output.
     */
    public void setNextConnection(int errorCode) {
        mNextConnection = new Time();
        mNextConnection.mError = errorCode;
    }

    public void setPhoneState(int phoneState) {
        mPhoneState = phoneState;
    }

    public void setRoaming(String roamingState) {
        mRoamingState = roamingState;
    }

    public void setIsLocked(int isLocked) {
        mIsLocked = isLocked;
    }

    /**
     * Uses the same field mapping as setNextConnection(Calendar), writing into the Time created by
     * the constructor.
     */
    public void setCurrentTime(Calendar date) {
        mCurrentTime.mYear = String.valueOf(date.get(Calendar.YEAR));
        mCurrentTime.mMonth = String.valueOf(date.get(Calendar.MONTH) + 1);
        mCurrentTime.mDay = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
        mCurrentTime.mHour = String.valueOf(date.get(Calendar.HOUR_OF_DAY));
        mCurrentTime.mMinute = String.valueOf(date.get(Calendar.MINUTE));
        mCurrentTime.mSecond = String.valueOf(date.get(Calendar.SECOND));
    }

    /**
     * Replaces any earlier ClientInfo. A null interval or roaming interval leaves that element
     * out, and the matching enabled flag is then ignored.
     */
    public void setClientInfo(String executablePath,
                              String clientVersion,
                              String stubClientVersion,
                              boolean isIntervalEnabled,
                              TimeSpan interval,
                              boolean isRoamingIntervalEnabled,
                              TimeSpan roamingInterval) {
        mClientInfo = new ClientInfo(executablePath, clientVersion, stubClientVersion,
                isIntervalEnabled, interval, isRoamingIntervalEnabled, roamingInterval);
    }

    public void setModelInfo(String manufacturer, String modelName, String OSName,
                             String OSVersion, String samsungSdkVersion, String HTCSdkVersion,
                             Integer SonySdkVersion) {
        mModelInfo = new ModelInfo(manufacturer, modelName, OSName, OSVersion, samsungSdkVersion,
                HTCSdkVersion, SonySdkVersion);
    }

    public void setDeviceInfo(String language, Integer timezone, String browserStartPage) {
        mDeviceInfo = new DeviceInfo(language, timezone, browserStartPage);
    }

    /**
     * Passes an int to Battery(Integer), which gives an element with only Error. setBattery uses
     * the two-argument constructor and writes level and charging with no Error.
     */
    public void setBatteryError(int errorCode) {
        mBattery = new Battery(errorCode);
    }

    public void setBattery(boolean isCharging, int batteryLevel) {
        mBattery = new Battery(batteryLevel, isCharging);
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up when the report is
     * serialized. Only Application and Integer entries have a mapping in the union, and an Integer
     * is written as Error.
     */
    public void setApplications(ArrayList<Object> applications) {
        mApplications = new Applications();
        mApplications.mList = applications;
    }

    /**
     * Like setApplications, but for Certificate entries. This replaces any container created by
     * setCertificatesError.
     */
    public void setCertificates(ArrayList<Object> certificates) {
        mCertificates = new Certificates();
        mCertificates.mList = certificates;
    }

    /**
     * The new Exchange carries its default Configured value "0", and this setter offers no way to
     * set another value.
     */
    public void setExchange() {
        mExchange = new Exchange();
    }

    /**
     * The bookmarks are written inside the Favorites element, each one as a Favorite entry.
     */
    public void setBookmarks(ArrayList<Object> bookmarks) {
        mBookmarks = new Bookmarks();
        mBookmarks.mList = bookmarks;
    }

    public void setMemory(Memory memory) {
        mMemory = memory;
    }

    public void setExchangeDeviceId(String exchageDeviceId) {
        this.mExchangeDeviceId = exchageDeviceId;
    }

    /**
     * Each part is a decimal string with no padding, so 9 minutes past the hour is written "9",
     * not "09".
     */
    static class Time implements Serializable {
        @Element(name = "Error", required = false) Integer mError;
        @Element(name = "Year", required = false) String mYear;
        @Element(name = "Month", required = false) String mMonth;
        @Element(name = "Day", required = false) String mDay;
        @Element(name = "Hour", required = false) String mHour;
        @Element(name = "Minute", required = false) String mMinute;
        @Element(name = "Second", required = false) String mSecond;
    }

    static class ClientInfo implements Serializable {
        @Element(name = "Error", required = false) Integer mError;
        @Element(name = "ExecutablePath", required = false) String mExecutablePath;
        @Element(name = "ClientVersion", required = false) String mClientVersion;
        @Element(name = "StubClientVersion", required = false) String mStubClientVersion;
        @Element(name = "Interval", required = false) Interval mInterval;
        @Element(name = "RoamingInterval", required = false) Interval mRoamingInterval;

        ClientInfo(String executablePath,
                   String clientVersion,
                   String stubClientVersion,
                   boolean isIntervalEnabled,
                   TimeSpan interval,
                   boolean isRoamingIntervalEnabled,
                   TimeSpan roamingInterval) {
            mExecutablePath = executablePath;
            mClientVersion = clientVersion;
            mStubClientVersion = stubClientVersion;
            // Without a TimeSpan there is nothing to copy, so the element stays null and is
            // omitted.
            if (interval != null) {
                mInterval = new Interval(isIntervalEnabled, interval);
            }
            if (roamingInterval != null) {
                mRoamingInterval = new Interval(isRoamingIntervalEnabled, roamingInterval);
            }
        }

        static class Interval implements Serializable {
            @Element(name = "Enabled", required = false) Integer mEnabled;
            @Element(name = "Days", required = false) Integer mDays;
            @Element(name = "Hours", required = false) Integer mHours;
            @Element(name = "Minutes", required = false) Integer mMinutes;
            @Element(name = "Seconds", required = false) Integer mSeconds;

            /**
             * Copies the four TimeSpan parts unchanged and writes the flag as 1 or 0. For example,
             * an enabled span of 0 days and 2 hours becomes Enabled 1, Days 0, Hours 2.
             */
            Interval(boolean isEnabled, TimeSpan ts) {
                mEnabled = isEnabled ? 1 : 0;
                mDays = ts.days;
                mHours = ts.hours;
                mMinutes = ts.minutes;
                mSeconds = ts.seconds;
            }
        }
    }

    static class ModelInfo implements Serializable {
        @Element(name = "Error", required = false) String mError;
        @Element(name = "Manufacturer", required = false) String mManufacturer;
        @Element(name = "ModelName", required = false) String mModelName;
        @Element(name = "OSName", required = false) String mOSName;
        @Element(name = "OSVersion", required = false) String mOSVersion;
        @Element(name = "SamsungSdkVersion", required = false) String mSamsungSdkVersion;
        @Element(name = "HTCSdkVersion", required = false) String mHTCSdkVersion;
        @Element(name = "SonySDKVersion", required = false) Integer mSonySDKVersion;

        /**
         * All values are stored as given, and nulls are omitted. Only SonySDKVersion is numeric.
         */
        ModelInfo(String manufacturer, String modelName, String OSName, String OSVersion,
                  String samsungSdkVersion, String HTCSdkVersion, Integer sonySdkVersion) {
            mManufacturer = manufacturer;
            mModelName = modelName;
            mOSName = OSName;
            mOSVersion = OSVersion;
            mSamsungSdkVersion = samsungSdkVersion;
            mHTCSdkVersion = HTCSdkVersion;
            mSonySDKVersion = sonySdkVersion;
        }
    }

    static class DeviceInfo implements Serializable {
        @Element(name = "Language", required = false) String mLanguage;
        @Element(name = "TimeZone", required = false) Integer mTimeZone;
        @Element(name = "BrowserStartPage", required = false) String mBrowserStartPage;

        DeviceInfo(String language, Integer timezone, String browserStartPage) {
            mLanguage = language;
            mTimeZone = timezone;
            mBrowserStartPage = browserStartPage;
        }
    }

    static class Battery implements Serializable {
        @Element(name = "Error", required = false) Integer mErrorCode;
        @Element(name = "BatteryLevel", required = false) Integer mBatteryLevel;
        @Element(name = "Charging", required = false) Integer mIsCharging;

        /**
         * Holds only the level and the charging flag, with Error left null. true becomes 1 and
         * false becomes 0.
         */
        Battery(Integer batteryLevel, boolean isCharging) {
            mBatteryLevel = batteryLevel;
            mIsCharging = isCharging ? 1 : 0;
        }

        /**
         * Holds only the error code. Level and charging stay null and are omitted.
         */
        Battery(Integer errorCode) {
            super();
            mErrorCode = errorCode;
        }
    }

    static class Exchange implements Serializable {
        @Element(name = "Configured", required = false) String mConfigured = "0";
    }

    @Root
    public static class Application implements Serializable {
        @Element(name = "UID", required = false) String mUid;
        @Element(name = "Name", required = false) String mName;
        @Element(name = "InstallPath", required = false) String mInstallPath;
        @Element(name = "Version", required = false) String mVersion;
        @Element(name = "Rom", required = false) Integer mRom;
        @Element(name = "Source", required = false) String mSource;
        @Element(name = "MD5", required = false) String mMD5;

        /**
         * rom is written as Rom 1 or 0. The other values are stored as given.
         */
        public Application(String uid, String name, String installPath, String version, boolean rom,
                           String source, String MD5) {
            mUid = uid;
            mName = name;
            mInstallPath = installPath;
            mVersion = version;
            mRom = rom ? 1 : 0;
            mSource = source;
            mMD5 = MD5;
        }
    }

    @Root
    public static class Certificate implements Serializable {
        @Element(name = "Name", required = false) String mName;
        @Element(name = "EncodedCertificate", required = false) String mEncodedCertificate;

        public Certificate(String name, String encodedCertificate) {
            mName = name;
            mEncodedCertificate = encodedCertificate;
        }
    }

    @Root
    public static class Bookmark implements Serializable {
        @Element(name = "Name", required = false) String mName;
        @Element(name = "URL", required = false) String mUrl;

        public Bookmark(String name, String url) {
            mName = name;
            mUrl = url;
        }
    }

    /**
     * Union of Certificate entries and Integer codes, with each code written as an Error element.
     * The list starts empty so setCertificatesError can add to it directly.
     */
    @Root
    static class Certificates implements Serializable {
        @ElementListUnion({
                @ElementList(inline = true, required = false, entry = "Certificate", type = Certificate.class),
                @ElementList(inline = true, required = false, entry = "Error", type = Integer.class),
        })
        ArrayList<Object> mList = new ArrayList<Object>();
    }

    @Root
    static class Bookmarks implements Serializable {
        /**
         * Bookmark objects are written as Favorite elements and Integer codes as Error elements,
         * all inline in Favorites.
         */
        @ElementListUnion({
                @ElementList(inline = true, required = false, entry = "Favorite", type = Bookmark.class),
                @ElementList(inline = true, required = false, entry = "Error", type = Integer.class),
        })
        ArrayList<Object> mList = new ArrayList<Object>();
    }

    @Root
    static class Applications implements Serializable {
        /**
         * Application entries and Integer codes share one list. Each code is written as an Error
         * element.
         */
        @ElementListUnion({
                @ElementList(inline = true, required = false, entry = "Application", type = Application.class),
                @ElementList(inline = true, required = false, entry = "Error", type = Integer.class),
        })
        ArrayList<Object> mList = new ArrayList<Object>();
    }

    /**
     * Built by the caller and passed whole to setMemory. All four sizes are kept as strings
     * exactly as given, so their units and format are set by the caller.
     */
    public static class Memory implements Serializable {
        @Element(name = "TotalIntMemory", required = false) String mTotalIntMemory;
        @Element(name = "FreeIntMemory", required = false) String mFreeIntMemory;
        @Element(name = "TotalSCMemory", required = false) String mTotalSCMemory;
        @Element(name = "FreeSCMemory", required = false) String mFreeSCMemory;

        public Memory(String totalIntMemory, String freeIntMemory, String totalSCMemory,
                      String freeSCMemory) {
            mTotalIntMemory = totalIntMemory;
            mFreeIntMemory = freeIntMemory;
            mTotalSCMemory = totalSCMemory;
            mFreeSCMemory = freeSCMemory;
        }
    }

}
