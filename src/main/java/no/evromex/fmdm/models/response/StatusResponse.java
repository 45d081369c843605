/*
 * Parses nine optional integer elements into flags, one for each kind of information: client,
 * model, device, memory, battery, certificates, applications, Exchange and favorites. Each getHas
 * method turns its element into a boolean that is true only when the element was present and
 * equals 1.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class StatusResponse {
    /**
     * The fields are Integer, not int, so an absent element leaves null and stays distinct from a
     * parsed 0.
     */
    @Element(name = "ClientInfo", required = false)
    Integer mClientInfo;

    @Element(name = "ModelInfo", required = false)
    Integer mModelInfo;

    @Element(name = "DeviceInfo", required = false)
    Integer mDeviceInfo;

    @Element(name = "Memory", required = false)
    Integer mMemory;

    @Element(name = "Battery", required = false)
    Integer mBattery;

    @Element(name = "Certificates", required = false)
    Integer mCertificates;

    @Element(name = "Applications", required = false)
    Integer mApplications;

    @Element(name = "Exchange", required = false)
    Integer mExchange;

    @Element(name = "Favorites", required = false)
    Integer mFavorites;

    /**
     * The null check runs first, so a missing element gives false instead of an unboxing
     * NullPointerException. Any value other than 1, such as 0 or 2, also gives false. Every getter
     * below follows the same rule.
     */
    public boolean getHasClientInfo() {
        return mClientInfo != null && mClientInfo == 1;
    }

    public boolean getHasModelInfo() {
        return mModelInfo != null && mModelInfo == 1;
    }

    public boolean getHasDeviceInfo() {
        return mDeviceInfo != null && mDeviceInfo == 1;
    }

    public boolean getHasMemoryInfo() {
        return mMemory != null && mMemory == 1;
    }

    public boolean getHasBatteryInfo() {
        return mBattery != null && mBattery == 1;
    }

    public boolean getHasCertificatesInfo() {
        return mCertificates != null && mCertificates == 1;
    }

    public boolean getHasApplicationsInfo() {
        return mApplications != null && mApplications == 1;
    }

    public boolean getHasExchangeInfo() {
        return mExchange != null && mExchange == 1;
    }

    public boolean getHasFavoritesInfo() {
        return mFavorites != null && mFavorites == 1;
    }
}
