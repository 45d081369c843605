package com.obdator.engine;

import android.net.Uri;

/**
 * ProviderContract - Contract class for interacting with the engine App Info ContentProvider.  Provides Uri, column, type
 *                    and other constants intended for access by client applications.
 */
public final class ProviderContract {

    /** Private constructor to prevent instantiation. */
    private ProviderContract() {}

    /**
     * AUTHORITY is the string used to define the root namespace for the engine App Info provider, or the "host" in an Android
     * content URI.
     */
    public static final String AUTHORITY = "com.obdator.engine.provider";

    /**
     * BASE_URI is the uniform resource identifier used to define the root namespace for the engine App Info provider,
     * or the "host" name in an Android content URI. This is derived from the AUTHORITY string (see above),
     * prepended with "content://", the standard prefix for an Android content URI.
     */
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Groups the device info tables: {@link Os}, {@link Telephony}, {@link Build} and {@link Accounts}.
     */
    public static final class DeviceInfo {

        /** Private constructor to prevent class instantiation. */
        private DeviceInfo() {}

        /**
         * Interface of columns exposed by the {@link Build} table.
         */
        public interface BuildColumns {

            /** Unique table ROW ID. */
            static final String _ID = "_id";

            /** Android build id string. */
            static final String ID = "id";

            /** Android build user-visible version string. */
            static final String DISPLAY = "display";

            /** Android build manufacturer. */
            static final String MANUFACTURER = "manufacturer";

            /** Android build model. */
            static final String MODEL = "model";

            /** Android build board. */
            static final String BOARD = "board";

            /** Android build boot loader. */
            static final String BOOTLOADER = "bootloader";

            /** Android build brand string. */
            static final String BRAND = "brand";

            /** Android build device string. */
            static final String DEVICE = "device";

            /** Android build product string. */
            static final String PRODUCT = "product";

            /** Android build hardware string. */
            static final String HARDWARE = "hardware";
        }

        /**
         * The {@link Build} table.
         */
        public static final class Build {
            /** Private constructor to prevent class instantiation. */
            private Build() {}

            /** URL suffix used to query the device build table. */
            protected static final String URL_SUFFIX = "device/build";

            /** The content:// style URL for the {@link Build} table. */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, URL_SUFFIX);

            /** The MIME type for the URL for the {@link Build} table. */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');
        }

        /**
         * Interface of columns exposed by the {@link Accounts} table.
         */
        public interface AccountsColumns {

            /** Unique table ROW ID. */
            static final String _ID = "_id";

            /** Account name. */
            static final String NAME = "name";

            /** Account e-mail. */
            static final String EMAIL = "email";

            /** Type of account/domain. */
            static final String TYPE = "type";
        }

        /**
         * Contains information about registered accounts on the user device.
         */
        public static final class Accounts {
            /** Private constructor to prevent class instantiation. */
            private Accounts() {}

            /** URL suffix used to query the accounts table. */
            protected static final String URL_SUFFIX = "device/accounts";

            /** The content:// style URL for the {@link Accounts} table. */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, URL_SUFFIX);

            /** The MIME type for the URL for the {@link Accounts} table. */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');
        }

        /**
         * Interface of columns exposed by the {@link Os} table.
         */
        public interface OsColumns {

            /** Unique table ROW ID. */
            static final String _ID = "_id";

            /** Device serial number. */
            static final String SERIALNO = "serialno";

            /** User visible name of device. */
            static final String DEVICENAME = "devicename";

            /** Device ID. */
            static final String DEVICEID = "deviceid";

            /** Android version string. */
            static final String ANDROIDVERSION = "androidversion";

            /** Android API level. */
            static final String APILEVEL = "apilevel";

            /** List of MAC addresses. */
            static final String MACADDR = "macaddr";

            /** List of IP addresses. */
            static final String INETADDR = "inetaddr";

            /** User locale string. */
            static final String LOCALE = "locale";

            /** Amount of available external storage. */
            static final String EXTSTORAGEAVAIL = "extstorageavail";

            /** Total amount of external storage. */
            static final String EXTSTORAGETOTAL = "extstoragetotal";

            /** Amount of internal storage space available. */
            static final String DATADIRAVAIL = "datadiravail";

            /** Total amount of internal storage space. */
            static final String DATADIRTOTAL = "datadirtotal";

            /** Available RAM. */
            static final String MEMAVAILKB = "memavailkb";

            /** Total RAM. */
            static final String MEMTOTALKB = "memtotalkb";

            /** CPU info. */
            static final String CPUINFO = "cpuinfo";

            /** Whether a hardware keyboard is present. */
            static final String HWKBDPRESENT = "hwkbdpresent";

            /** Whether the device has a trackball. */
            static final String TBALLPRESENT = "tballpresent";

            /** Whether the device is an emulator. */
            static final String EMULATOR = "emulator";

            /** Whether the device is rooted. */
            static final String ROOTED = "rooted";

            /** Whether 3G or WiFi connection is active. */
            static final String CONNSTATUS = "connstatus";

            /** Whether the wifi interface is connected to an access point. */
            static final String WIFICONNECTED = "wificonnected";

            /** Network name. */
            static final String WIFISSID = "wifissid";

            /** Access point unique identifier. */
            static final String WIFIBSSID = "wifibssid";

            /** WiFi RSSI measurement. */
            static final String WIFIRSSI = "wifirssi";

            /** Information about the device security state related to the wifi connection (WPA, WEP, etc). */
            static final String WIFISECURITY = "wifisecurity";

            /** Geolocation of the device. */
            static final String GEOLOCATION = "geolocation";

            /** Whether the external storage is readable or writable. */
            static final String SDCARDSTATE = "sdcardstate";

            /** Whether the device build is marked as debuggable. */
            static final String DEBUGGABLE = "debuggable";

            /** Number of unique running application processes. */
            static final String RUNNINGPKGCOUNT = "runningpkgcount";

            /** Number of unique installed applications. */
            static final String INSTALLEDPKGCOUNT = "installedpkgcount";
        }

        /**
         * Contains information about the underlying Android OS and hardware platform.
         */
        public static final class Os {
            /** Private constructor to prevent class instantiation. */
            private Os() {}

            /** URL suffix used to query the device OS table. */
            protected static final String URL_SUFFIX = "device/os";

            /** The content:// style URL for the {@link Os} table. */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, URL_SUFFIX);

            /** The MIME type for the URL for the {@link Os} table. */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');
        }

        /**
         * Interface of columns exposed by the {@link Telephony} table.
         */
        public interface TelephonyColumns {

            /** Unique table ROW ID. */
            static final String _ID = "_id";

            /** Current telephone number. */
            static final String PHONENUMBER = "phonenumber";

            /** Device ID. */
            static final String DEVICEID = "deviceid";

            /** Current software version of device. */
            static final String DEVICESWVERSION = "deviceswversion";

            /** Telephone type used by device. */
            static final String PHONETYPE = "phonetype";

            /** Country code based on current network. */
            static final String COUNTRYCODE = "countrycode";

            /** SIM card serial number. */
            static final String SIMSERIALNO = "simserialno";

            /** Network operator name. */
            static final String NWOPERATORNAME = "nwoperatorname";

            /** Type of cellular network currently connected to. */
            static final String NWTYPE = "nwtype";

            /** Whether a sim card is present in the device. */
            static final String SIMPRESENT = "simpresent";

            /** Call state of device. */
            static final String CALLSTATE = "callstate";

            /** Whether the telephone radio is enabled (or available). */
            static final String ENABLED = "enabled";

            /** Whether this is a GSM device. */
            static final String GSMENABLED = "gsmenabled";
        }

        /**
         * Contains information about a telephony device.
         */
        public static final class Telephony {
            /** Private constructor to prevent class instantiation. */
            private Telephony() {}

            /** URL suffix used to query the device telephony table. */
            protected static final String URL_SUFFIX = "device/telephony";

            /** The content:// style URL for the {@link Telephony} table. */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, URL_SUFFIX);

            /** The MIME type for the URL for the {@link Telephony} table. */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');
        }
    }

    /**
     * Groups the application info tables: {@link InstalledData}, {@link RunningData}, {@link InstalledChecksums},
     * {@link RunningChecksums}, {@link InstalledScandata} and {@link RunningScandata}.
     */
    public static final class AppInfo {

        /** Private constructor to prevent class instantiation. */
        private AppInfo() {}

        /**
         * Interface of columns common to all application info tables.  This interface is reused by the
         * {@link DataColumns}, {@link ChecksumColumns}, and {@link ScandataColumns} interfaces.
         */
        protected interface Columns {

            /** Unique table ROW ID. */
            static final String _ID = "_id";

            /** Android package name string. */
            static final String PACKAGENAME = "packagename";
        }

        /**
         * Interface of columns common to all Data tables.  This interface is reused by the
         * {@link InstalledDataColumns} and {@link RunningDataColumns} interfaces.
         */
        protected interface DataColumns extends Columns {

            /** User-visible Android application label string. */
            static final String APPNAME = "appname";

            /** Application package file path. */
            static final String FILEPATH = "filepath";

            /** Version number of application package, which will be incremented between revisions to the application. */
            static final String VERSIONCODE = "versioncode";

            /** Human-readable version string. */
            static final String VERSIONNAME = "versionname";

            /** Time the package was last updated. */
            static final String LASTUPDATED = "lastupdated";

            /** Whether the application is installed. */
            static final String INSTALLED = "installed";

            /** File size of application package installed. */
            static final String SIZEINBYTES = "sizeinbytes";

            /** Application package origin. */
            static final String ORIGIN = "origin";
        }

        /**
         * Interface of columns exposed by the {@link InstalledData} table.
         */
        public interface InstalledDataColumns extends DataColumns {
        }

        /**
         * Contains information about installed applications.
         */
        public static final class InstalledData {
            /** Private constructor to prevent class instantiation. */
            private InstalledData() {}

            /** URL suffix used to query the installed application table. */
            protected static final String URL_SUFFIX = "appinfo/installed/data";

            /** The content:// style URL for the {@link InstalledData} table. */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, URL_SUFFIX);

            /** The MIME type for the URL for the {@link InstalledData} table (directory). */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');

            /** The MIME type for the URL for the {@link InstalledData} table (item). */
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');
        }

        /**
         * Interface of columns exposed by the {@link RunningData} table.
         */
        public interface RunningDataColumns extends DataColumns {

            /** String representation of process ID. */
            static final String PID = "processid";

            /** String representation of user ID. */
            static final String UID = "userid";

            /** Linux process name associated with this data object, based on user ID. */
            static final String PROCNAME = "processname";

            /** List of Android packages associated with this data object, based on user ID. */
            static final String PKGLIST = "packagelist";

            /** Network information dump result. */
            static final String NETDUMP = "netdump";

            /** Process information dump result. */
            static final String PROCDUMP = "procdump";
        }

        /**
         * Contains information about running processes on the device.
         */
        public static final class RunningData {
            /** Private constructor to prevent class instantiation. */
            private RunningData() {}

            /** URL suffix used to query the running applications table. */
            protected static final String URL_SUFFIX = "appinfo/running/data";

            /** The content:// style URL for the {@link RunningData} table. */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, URL_SUFFIX);

            /** The MIME type for the URL for the {@link RunningData} table (directory). */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');

            /** The MIME type for the URL for the {@link RunningData} table (item). */
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');
        }

        /**
         * Interface of columns common to all Checksum tables.  This interface is reused by the
         * {@link InstalledChecksumColumns} and {@link RunningChecksumColumns} interfaces.
         */
        protected interface ChecksumColumns extends Columns {

            /** MD5 digest for a particular part of the application package. */
            static final String MD5 = "md5";

            /** SHA256 digest for a particular part of the application package. */
            static final String SHA256 = "sha256";

            /** Signature chain for application certificate(s). */
            static final String CERTS = "certs";

            /** Digest database of certificate chains. */
            static final String CERTCHKSUMS = "certchksums";

            /** Hash of the AndroidManifest.xml of the backing package. */
            static final String MANIFEST = "manifest";
        }

        /**
         * Interface of columns exposed by the {@link InstalledChecksums} table.
         */
        public interface InstalledChecksumColumns extends ChecksumColumns {
        }

        /**
         * Contains MD5 and SHA256 checksums on portions of the application package.
         */
        public static final class InstalledChecksums {
            /** Private constructor to prevent class instantiation. */
            private InstalledChecksums() {}

            /** URL suffix used to query the installed application checksum table. */
            protected static final String URL_SUFFIX = "appinfo/installed/checksums";

            /** The content:// style URL for the {@link InstalledChecksums} table. */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, URL_SUFFIX);

            /** The MIME type for the URL for the {@link InstalledChecksums} table (directory). */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');

            /** The MIME type for the URL for the {@link InstalledChecksums} table (item). */
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');
        }

        /**
         * Interface of columns exposed by the {@link RunningChecksums} table.
         */
        public interface RunningChecksumColumns extends ChecksumColumns {
        }

        /**
         * Contains MD5 and SHA256 checksums on portions of the application package related to a running process.
         */
        public static final class RunningChecksums {
            /** Private constructor to prevent class instantiation. */
            private RunningChecksums() {}

            /** URL suffix used to query the running application checksum table. */
            protected static final String URL_SUFFIX = "appinfo/running/checksums";

            /** The content:// style URL for the {@link RunningChecksums} table. */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, URL_SUFFIX);

            /** The MIME type for the URL for the {@link RunningChecksums} table (directory). */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');

            /** The MIME type for the URL for the {@link RunningChecksums} table (item). */
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY
            + "." + URL_SUFFIX.replace('/', '.');
        }

        /**
         * Interface of columns common to all Scan Data tables.  This interface is reused by the
         * {@link InstalledScandataColumns} and {@link RunningScandataColumns} interfaces.
         */
        protected interface ScandataColumns extends Columns {

            /** Calculated reputation for an associated Android package. */
            static final String REPUTATION = "reputation";

            /** Type of malware infection associated with an Android package. */
            static final String MALWARETYPE = "malwaretype";
        }

        /**
         * Interface of columns exposed by the {@link InstalledScandata} table.
         *
         * Scan results for installed applications.
         */
        public interface InstalledScandataColumns extends ScandataColumns {
        }

        /**
         * Contains information about the reputation score for an installed application and performed scans.
         */
        public static final class InstalledScandata {
            /** Private constructor to prevent class instantiation. */
            private InstalledScandata() {}

            /** URL suffix used to query the installed application scan data table. */
            protected static final String URL_SUFFIX = "appinfo/installed/scandata";

            /** The content:// style URL for the {@link InstalledScandata} table. */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, URL_SUFFIX);

            /** The MIME type for the URL for the {@link InstalledScandata} table (directory). */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');

            /** The MIME type for the URL for the {@link InstalledScandata} table (item). */
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');
        }

        /**
         * Interface of columns exposed by the {@link RunningScandata} table.
         *
         * Scan results for running applications.
         */
        public interface RunningScandataColumns extends ScandataColumns {
        }

        /**
         * Contains information about the reputation score associated with a running application.
         */
        public static final class RunningScandata {
            /** Private constructor to prevent class instantiation. */
            private RunningScandata() {}

            /** URL suffix used to query the running application scan data table. */
            protected static final String URL_SUFFIX = "appinfo/running/scandata";

            /** The content:// style URL for the {@link RunningScandata} table. */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, URL_SUFFIX);

            /** The MIME type for the URL for the {@link RunningScandata} table (directory). */
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');

            /** The MIME type for the URL for the {@link RunningScandata} table (item). */
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + AUTHORITY
                    + "." + URL_SUFFIX.replace('/', '.');
        }
    }


}
