/*
 * Describes one SIM as read from a SIM element: phone number, IMSI, name, IMEI, last network
 * contact and model, and the barred and location flags. Each element is optional. The getters
 * return the raw values, null when absent, except getLocationPossible, which turns its integer
 * flag into a boolean.
 */
package no.evromex.fmdm.models.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SIM")
public class SIM implements Serializable {

    public SIM() { }

    @Element(name="PhoneNumber", required=false)
    String phonenumber;

    @Element(name="IMSI", required=false)
    String imsi;

    @Element(name="SIMName", required=false)
    String simname;

    @Element(name="LastNetworkContact", required=false)
    Long lastNetworkContact;

    @Element(name="LastNetworkModel", required=false)
    String lastNetworkModel;

    @Element(name="IMEI", required=false)
    String imei;

    @Element(name="IsBarred", required=false)
    Integer isBarred;

    @Element(name="LocationPossible", required=false)
    Integer locationPossible;

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getImsi() {
        return imsi;
    }

    public String getSimname() {
        return simname;
    }

    public Long getLastNetworkContact() {
        return lastNetworkContact;
    }

    public String getLastNetworkModel() {
        return lastNetworkModel;
    }

    public String getImei() {
        return imei;
    }

    public Integer getIsBarred() {
        return isBarred;
    }

    /**
     * Only the value 1 counts as possible; a missing value or any other value gives false.
     */
    public boolean getLocationPossible() {
        return locationPossible != null && locationPossible == 1;
    }
}
