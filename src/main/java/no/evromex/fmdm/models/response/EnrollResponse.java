/*
 * Represents the enrollment reply: a TMK root whose required Response element is bound into
 * InnerResponse. Flat getters expose its fields, and each of them except getNetworkError reads
 * that inner object. When the network call fails, setRetrofitError stores the error and installs a
 * fresh inner response with status 2, so the getters still work on an object that never parsed
 * XML. Until parsing or that call, mInnerResponse is null and those getters throw
 * NullPointerException.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import retrofit.RetrofitError;

@Root(name = "TMK")
public class EnrollResponse {

    private RetrofitError mRetrofitError = null;

    /**
     * Required: Simple XML rejects a reply that lacks the Response element.
     */
    @Element(name = "Response")
    InnerResponse mInnerResponse;

    static class InnerResponse {
        /**
         * Required too, unlike every other inner element, so a Response without Status fails to
         * parse.
         */
        @Element(name = "Status")
        private Integer mStatus = 0;

        @Element(name = "StatusDescription", required = false)
        private String mStatusDescription;

        @Element(name = "ELMLicense", required = false)
        private String ELMLicense;

        @Element(name = "HasSecureEmail", required = false)
        private Integer hasSecureEmail;

        @Element(name = "HasGlobalSecurityCode", required = false)
        private Integer hasGlobalSecurtiyCode;

        @Element(name = "RequireOTP", required = false)
        private Integer mRequireOTP;

        @Element(name = "PhoneNumber", required = false)
        private String phonenumber;

        @Element(name = "SMSText", required = false)
        private String smstext;

        @Element(name = "SecurityKey", required = false)
        private String securityKey;

        @Element(name = "Settings", required = false)
        private SettingsResponse settings;

        @Element(name = "LockSettings", required = false)
        private LockSettingsResponse lockSettings;

        @Element(name = "LocationEULAStatus", required = false)
        private Integer locationEULAStatus;

        @Element(name = "LocationEULAUrl", required = false)
        private String locationEULAUrl;

        public Integer getLocationEULAStatus() {
            return locationEULAStatus;
        }

        public String getLocationEULAUrl() {
            return locationEULAUrl;
        }
    }

    @SuppressWarnings("unused")
	public RetrofitError getNetworkError() {
        return mRetrofitError;
    }

    /**
     * Replaces any parsed inner response. Afterwards getStatus returns 2, and the other inner
     * getters give null or false.
     */
    public void setRetrofitError(RetrofitError retrofitError) {
        mRetrofitError = retrofitError;
        mInnerResponse = new InnerResponse();
        mInnerResponse.mStatus = 2;
    }

    /**
     * True only when LocationEULAStatus is present and exactly 0; a missing element or any other
     * value gives false.
     */
    public boolean getShouldShowEulaView() {
        return mInnerResponse.getLocationEULAStatus() != null && mInnerResponse.getLocationEULAStatus() == 0;
    }

    public String getPhoneNumber() {
        return mInnerResponse.phonenumber;
    }

    public String getSmsText() {
        return mInnerResponse.smstext;
    }

    /**
     * True only for the value 1; getHasSecureEmail and getRequireOTP apply the same rule.
     */
    public boolean getHasGlobalSecurtiyCode() {
        return mInnerResponse.hasGlobalSecurtiyCode != null && mInnerResponse.hasGlobalSecurtiyCode == 1;
    }

    public boolean getHasSecureEmail() {
        return mInnerResponse.hasSecureEmail != null && mInnerResponse.hasSecureEmail == 1;
    }

    public String getELMLicense() {
        return mInnerResponse.ELMLicense;
    }

    public String getSecurityKey() {
        return mInnerResponse.securityKey;
    }

    public int getStatus() {
        return mInnerResponse.mStatus;
    }

    public boolean getRequireOTP() {
        return mInnerResponse.mRequireOTP != null && mInnerResponse.mRequireOTP == 1;
    }

    public String getStatusDescription() {
        return mInnerResponse.mStatusDescription;
    }

    public SettingsResponse getSettings() {
        return mInnerResponse.settings;
    }

    public LockSettingsResponse getLockSettings() {
        return mInnerResponse.lockSettings;
    }

    public Integer getLocationEULAStatus() {
        return mInnerResponse.getLocationEULAStatus();
    }

    public String getLocationEULAUrl() {
        return mInnerResponse.getLocationEULAUrl();
    }


}
