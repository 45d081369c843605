/*
 * Parses a TMK status reply listing the user's devices and SIMs. It also carries account facts
 * such as company, user name, device limit, feature flags and the location EULA state. The outer
 * class forwards to the inner Response; some getters fall back to empty lists or -1 when Response
 * was absent, and others require it. A timeStamp that is not part of the XML can be stored
 * alongside.
 */
package no.evromex.fmdm.models.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class GetStatusResponse implements Serializable {

    @Element(name = "Response", required = false)
    InnerResponse innerResponse;

    /**
     * No XML annotation, so parsing leaves it at 0 until setTimeStamp is called.
     */
    private long timeStamp;

    public ArrayList<Device> getDevices() {
        return innerResponse != null ? innerResponse.getDevices() : new ArrayList<Device>();
    }

    public List<Device> getSortedDevices(String currentDeviceIMEI) {
        return innerResponse != null ? innerResponse.getSortedDevices(currentDeviceIMEI) : new ArrayList<Device>();
    }

    public List<SIM> getSims() {
        return innerResponse != null ? innerResponse.getSIMS() : new ArrayList<SIM>();
    }

    public Integer getMaxAllowedDevices() {
        // The -1 only means the Response element was missing. When Response exists but
        // MaxAllowedDevice does not, the result is null.
        return innerResponse != null ? innerResponse.getMaxAllowedDevices() : Integer.valueOf(-1);
    }

    /**
     * This getter and the EULA getters below dereference innerResponse directly, so they need the
     * Response element to have been present.
     */
    public boolean getHasSecureEmail() {
        return innerResponse.getHasSecureEmail();
    }

    public boolean getHasGlobalSecurityCode() {
        return innerResponse.getHasGlobalSecurityCode();
    }

    public InnerResponse getInnerResponse() {
        return innerResponse;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Integer getLocationEULAStatus() {
        return innerResponse.getLocationEULAStatus();
    }

    public String getLocationEULAUrl() {
        return innerResponse.getLocationEULAUrl();
    }

    /**
     * Returns the URL only when the status is exactly 0; a null status, 1 or any other number
     * gives null.
     */
    public String getLocationEULAUrlIfNeeded() {
        Integer status = getLocationEULAStatus();
        return status != null && status == 0 ? getLocationEULAUrl() : null;
    }

    public static class InnerResponse extends SelfServiceResponse {
        @ElementList(name = "Devices", required = false)
        ArrayList<Device> devices;

        @ElementList(name = "SIMs", required = false)
        ArrayList<SIM> sims;

        @Element(name = "CompanyName", required = false)
        private String companyName;

        @Element(name = "UserName", required = false)
        private String userName;

        @Element(name = "MaxAllowedDevice", required = false)
        private Integer maxAllowedDevices;

        @Element(name = "HasSecureEmail", required = false)
        private Integer hasSecureEmail;

        @Element(name = "HasGlobalSecurityCode", required = false)
        private Integer hasGlobalSecurityCode;

        @Element(name = "LocationEULAStatus", required = false)
        private Integer locationEULAStatus;

        @Element(name = "LocationEULAUrl", required = false)
        private String locationEULAUrl;

        public Integer getMaxAllowedDevices() {
            return maxAllowedDevices;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * Creates and keeps an empty list when Devices was absent, so later calls return that same
         * list object.
         */
        public ArrayList<Device> getDevices() {
            if (devices == null) devices = new ArrayList<>();
            return devices;
        }

        /**
         * Moves the first device whose IMEI equals currentDeviceIMEI to the front and keeps the
         * rest in their original order. Example: devices with IMEIs 1, 2, 3 and current 2 give 2,
         * 1, 3. The match is skipped in the second pass by identity, so a second device with the
         * same IMEI stays in its place. With no match the result is a copy in the original order.
         * Every device must have a non-null IMEI because equals is called on it.
         */
        public List<Device> getSortedDevices(String currentDeviceIMEI) {
            List<Device> sortedList = new ArrayList<>(getDevices().size());
            Device currentDevice = null;
            for (Device d : getDevices()) {
                if (d.getImei().equals(currentDeviceIMEI)) {
                    sortedList.add(d);
                    currentDevice = d;
                    break;
                }
            }

            for (Device d : getDevices()) {
                if (currentDevice == null || d != currentDevice)
                    sortedList.add(d);
            }
            return sortedList;
        }

        /**
         * Unlike getDevices, this returns null when the SIMs element was absent.
         */
        public List<SIM> getSIMS() {
            return sims;
        }

        public boolean getHasSecureEmail() {
            return hasSecureEmail != null && hasSecureEmail == 1;
        }

        public boolean getHasGlobalSecurityCode() {
            return hasGlobalSecurityCode != null && hasGlobalSecurityCode == 1;
        }

        public Integer getLocationEULAStatus() {
            return locationEULAStatus;
        }

        public String getLocationEULAUrl() {
            return locationEULAUrl;
        }
    }
}
