/*
 * Binds a device record from an XML Device element and derives display values from it. Integer
 * flags are exposed as booleans that are true only for 1, and the last-contact time is formatted
 * as a local date. The app reputation list is turned into a sectioned list of header and app items
 * for an adapter. getSortedApplications takes its package manager and header strings from the
 * context that FMDMApplication.getAppContext returns. Any element may be absent, leaving its field
 * null.
 */
package no.evromex.fmdm.models.response;

import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import no.evromex.fmdm.models.AppReputationHeader;
import no.evromex.fmdm.models.AppReputationItem;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.adapters.IItem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Device")
public class Device implements Serializable {

    @Element(name = "TargetDeviceId", required = false)
    private String deviceId;

    @Element(name = "IsDeviceEnrolled", required = false)
    private Integer isDeviceEnrolled;

    @Element(name = "IMEI", required = false)
    private String imei;

    @Element(name = "IMSI", required = false)
    private String imsi;

    @Element(name = "IsLockEnabled", required = false)
    private Integer isLockEnabled;

    @Element(name = "Alias", required = false)
    private String alias;

    @Element(name = "Model", required = false)
    private String model;

    /**
     * Milliseconds since the epoch, as passed to Calendar.setTimeInMillis.
     */
    @Element(name = "LastMDMContact", required = false)
    private Long lastMDMContact;

    @Element(name = "PhoneNumber", required = false)
    private String phonenumber;

    @Element(name = "SIMName", required = false)
    private String simname;

    @Element(name = "IsBarred", required = false)
    private Integer isBarred;

    @Element(name = "OSVersion", required = false)
    String osVersion;

    @Element(name = "OSType", required = false)
    String osType;

    @Element(name = "LocationPossible", required = false)
    Integer locationPossible;

    @ElementList(name = "AppReputations", required = false)
    ArrayList<AppReputation> appReputations;

    @ElementList(name = "SecurityNotifications", required = false)
    ArrayList<SecurityNotification> securityNotifications;

    /**
     * Returns null when no contact time was sent. The calendar is created in UTC and then switched
     * to the device's default zone, which keeps the instant and recomputes the fields, so the
     * printed day is the local calendar day. For example, 0 prints as 01. Jan 1970 in an English
     * locale in UTC, but as 31. Dec 1969 in a zone behind UTC.
     */
    public String getLastMDMContactAsLocalizedStringShort() {
        String date = null;
        if (lastMDMContact != null) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
            calendar.setTimeInMillis(lastMDMContact);
            calendar.setTimeZone(TimeZone.getDefault());
            date = DateFormat.format("dd. MMM yyyy", calendar).toString();
        }

        return date;
    }

    public String getImei() {
        return imei;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * A boxed Boolean that is never null: a missing element or any value other than 1 gives false.
     * getIsLockEnabled follows the same rule.
     */
    public Boolean getIsDeviceEnrolled() {
        return isDeviceEnrolled != null && isDeviceEnrolled == 1;
    }

    public Long getLastMDMContact() {
        return lastMDMContact;
    }

    public String getModel() {
        return model;
    }

    public String getAlias() {
        return alias;
    }

    public Boolean getIsLockEnabled() {
        return isLockEnabled != null && isLockEnabled == 1;
    }

    public ArrayList<AppReputation> getAppReputations() {
        return appReputations;
    }

    public ArrayList<SecurityNotification> getSecurityNotifications() {
        return securityNotifications;
    }

    /**
     * Stops at the first notification with severity above 0; a null or empty list gives false. For
     * example, severities 0, 0, 2 return true at the third entry.
     */
    public boolean getHasSevereSecurityNotifications() {
        boolean hasSevere = false;
        if (securityNotifications != null && securityNotifications.size() != 0){
            for (SecurityNotification securityNotification : securityNotifications){
                if (securityNotification.getSeverity() > 0){
                    hasSevere = true;
                    break;
                }
            }
        }
        return hasSevere;
    }

    public boolean getLocationPossible() {
        return locationPossible != null && locationPossible == 1;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getSimname() {
        return simname;
    }

    public String getOsType() {
        return osType;
    }

    /**
     * The constant names must equal the category text exactly, because parseCategory uses valueOf.
     * The order of the constants does not set the display order, which getSortedApplications fixes
     * itself.
     */
    public enum Category {
        Malicious, Unwanted, Suspicious, Moderate, Benign, Trustworthy, Unknown
    }

    /**
     * Returns Unknown for null, since valueOf throws NullPointerException on it, and for any text
     * that is not a constant name. For example, "Benign" gives Benign, while "benign" gives
     * Unknown.
     */
    private static Category parseCategory(String name) {
        try {
            return Category.valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return Category.Unknown;
        }
    }

    /**
     * Builds a flat list: for each category that has apps, one header item followed by that
     * category's apps. Categories come in the fixed order Malicious, Unwanted, Suspicious,
     * Moderate, Benign, Trustworthy, and apps keep their input order within a group. Unknown apps
     * are left out, and a null reputation list gives an empty list. For example, input tagged
     * Benign, Malicious, Benign yields the Malicious header and its app, then the Benign header
     * and two apps.
     */
    public List<IItem> getSortedApplications(boolean excludeNonInstalled) {
        List<IItem> ret;
        if (this.appReputations == null) {
            ret = new ArrayList<>();
        } else {
            ArrayList<IItem> maliciousApps = new ArrayList<>();
            ArrayList<IItem> unwantedApps = new ArrayList<>();
            ArrayList<IItem> suspiciousApps = new ArrayList<>();
            ArrayList<IItem> moderateApps = new ArrayList<>();
            ArrayList<IItem> benignApps = new ArrayList<>();
            ArrayList<IItem> trustworthyApps = new ArrayList<>();

            // With the flag set, each bundle id is looked up first, and only apps installed on
            // this device are put into groups.
            if (excludeNonInstalled) {
                PackageManager pm = FMDMApplication.getAppContext().getPackageManager();

                // The lookup throws before parseCategory runs, so the empty catch drops an app
                // that is not installed without adding anything for it.
                for (AppReputation app : this.appReputations) {
                    try {
                        // Throws NameNotFoundException when the app is not installed
                        pm.getPackageInfo(app.getBundleId(), 0);
                        // Matching is case-sensitive; an unrecognised or null name is treated as
                        // Unknown and the app is skipped.
                        Category category = parseCategory(app.getCategory());
                        switch (category) {
                            case Malicious:
                                maliciousApps.add(new AppReputationItem(app));
                                break;
                            case Moderate:
                                moderateApps.add(new AppReputationItem(app));
                                break;
                            case Unwanted:
                                unwantedApps.add(new AppReputationItem(app));
                                break;
                            case Suspicious:
                                suspiciousApps.add(new AppReputationItem(app));
                                break;
                            case Benign:
                                benignApps.add(new AppReputationItem(app));
                                break;
                            case Trustworthy:
                                trustworthyApps.add(new AppReputationItem(app));
                                break;
                            default:
                                break;
                        }
                    } catch (PackageManager.NameNotFoundException e) {}
                }
            } else {
                // Without the flag, every reputation entry is grouped, whether or not the app is
                // present on the device.
                for (AppReputation app : this.appReputations) {
                    Category category = parseCategory(app.getCategory());
                    switch (category) {
                        case Malicious:
                            maliciousApps.add(new AppReputationItem(app));
                            break;
                        case Moderate:
                            moderateApps.add(new AppReputationItem(app));
                            break;
                        case Unwanted:
                            unwantedApps.add(new AppReputationItem(app));
                            break;
                        case Suspicious:
                            suspiciousApps.add(new AppReputationItem(app));
                            break;
                        case Benign:
                            benignApps.add(new AppReputationItem(app));
                            break;
                        case Trustworthy:
                            trustworthyApps.add(new AppReputationItem(app));
                            break;
                        default:
                            break;
                    }
                }
            }

            // The order of the blocks below fixes the section order, and a group with no apps gets
            // no header.
            ret = new ArrayList<>();
            // Each header's title and description come from string resources, so they follow the
            // device language.
            if (maliciousApps.size() > 0) {
                ret.add(new AppReputationHeader(FMDMApplication.getAppContext().getString(R.string.sec_malicious),
                        FMDMApplication.getAppContext().getString(R.string.sec_malicious_desc)));
                for (IItem app : maliciousApps) {
                    ret.add(app);
                }
            }
            if (unwantedApps.size() > 0) {
                ret.add(new AppReputationHeader(FMDMApplication.getAppContext().getString(R.string.sec_unwanted),
                        FMDMApplication.getAppContext().getString(R.string.sec_unwanted_desc)));
                for (IItem app : unwantedApps) {
                    ret.add(app);
                }
            }
            if (suspiciousApps.size() > 0) {
                ret.add(new AppReputationHeader(FMDMApplication.getAppContext().getString(R.string.sec_suspicious),
                        FMDMApplication.getAppContext().getString(R.string.sec_suspicious_desc)));
                for (IItem app : suspiciousApps) {
                    ret.add(app);
                }
            }
            if (moderateApps.size() > 0) {
                ret.add(new AppReputationHeader(FMDMApplication.getAppContext().getString(R.string.sec_moderate),
                        FMDMApplication.getAppContext().getString(R.string.sec_moderate_desc)));
                for (IItem app : moderateApps) {
                    ret.add(app);
                }
            }
            if (benignApps.size() > 0) {
                ret.add(new AppReputationHeader(FMDMApplication.getAppContext().getString(R.string.sec_benign),
                        FMDMApplication.getAppContext().getString(R.string.sec_benign_desc)));
                for (IItem app : benignApps) {
                    ret.add(app);
                }
            }
            if (trustworthyApps.size() > 0) {
                ret.add(new AppReputationHeader(FMDMApplication.getAppContext().getString(R.string.sec_trustworthy),
                        FMDMApplication.getAppContext().getString(R.string.sec_trustworthy_desc)));
                for (IItem app : trustworthyApps) {
                    ret.add(app);
                }
            }
        }
        // A newly built list in both branches, so callers may change it freely.
        return ret;
    }
}
