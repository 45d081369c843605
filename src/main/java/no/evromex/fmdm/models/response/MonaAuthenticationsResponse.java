package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import retrofit.RetrofitError;

/**
 * Response and Status are required, so parsing fails if either is missing.
 */
@Root(name = "TMK")
public class MonaAuthenticationsResponse {

    @Element(name="Response")
    InnerResponse mInnerResponse;

    static class InnerResponse {

        @Element(name = "Status")
        private int mStatus = 0;

        @Element(name = "StatusDescription")
        private String mStatusDescription;

        @Element(name = "Url", required = false)
        private String mUrl;
    }

    /** The Network Error that prevented this response from being downloaded. */
    private RetrofitError mRetrofitError = null;

    /**
     * Retrieves the Network error that prevented this request from being completed.
     *
     * @return The Retrofit Error.
     */
    public RetrofitError getNetworkError() {
        // Null when the download succeeded.
        return mRetrofitError;
    }

    /**
     * Set the Retrofit Error.
     *
     * @param error The error that should be saved.
     */
    public void setRetrofitError(RetrofitError error) {
        mRetrofitError = error;
    }

    public int getStatusCode() {
        // Never null-checked; parsing guarantees mInnerResponse because Response is required.
        return mInnerResponse.mStatus;
    }

    public String getStatusDescription() {
        return mInnerResponse.mStatusDescription;
    }

    public String getUrl() {
        return mInnerResponse.mUrl;
    }

}
