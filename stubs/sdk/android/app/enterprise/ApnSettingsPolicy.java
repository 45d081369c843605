// Stand-in for the android.app.enterprise SDK's ApnSettingsPolicy: not the real SDK.
// The device's access point names and the preferred one are kept in memory.
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

public class ApnSettingsPolicy {
    public static final List<ApnSettings> apns = new ArrayList<>();
    public static long preferredApnId = -1;
    private static long sNextId = 1;

    ApnSettingsPolicy() {
    }

    public List<ApnSettings> getApnList() {
        synchronized (apns) {
            return new ArrayList<>(apns);
        }
    }

    public long createApnSettings(ApnSettings apn) {
        synchronized (apns) {
            apn.id = sNextId++;
            apns.add(apn);
            return apn.id;
        }
    }

    public boolean deleteApn(long apnId) {
        synchronized (apns) {
            ApnSettings apn = find(apnId);
            if (apn == null) {
                return false;
            }
            if (preferredApnId == apnId) {
                preferredApnId = -1;
            }
            return apns.remove(apn);
        }
    }

    public boolean setPreferredApn(long apnId) {
        synchronized (apns) {
            if (find(apnId) == null) {
                return false;
            }
            preferredApnId = apnId;
            return true;
        }
    }

    public ApnSettings getPreferredApnSettings() {
        synchronized (apns) {
            return find(preferredApnId);
        }
    }

    private static ApnSettings find(long apnId) {
        for (ApnSettings apn : apns) {
            if (apn.id == apnId) {
                return apn;
            }
        }
        return null;
    }
}
