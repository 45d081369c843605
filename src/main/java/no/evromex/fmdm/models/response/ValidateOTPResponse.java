/*
 * Maps a TMK root element whose optional Response child carries a status and a description. It
 * also holds a RetrofitError, which is not part of the XML.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import retrofit.RetrofitError;

@Root(name = "TMK")
public class ValidateOTPResponse {


    @Element(name = "Response", required = false)
    InnerResponse innerResponse;

    private RetrofitError error;

    public RetrofitError getError() {
        return error;
    }

    public void setError(RetrofitError error) {
        this.error = error;
    }

    public Integer getStatus() {
        // Returns 0 when either the Response element or its Status is missing, so this getter
        // never returns null.
        return innerResponse != null && innerResponse.status != null ? innerResponse.status : 0;
    }

    public String getStatusDescription() {
        // Returns null both when Response is missing and when it has no StatusDescription.
        return innerResponse != null && innerResponse.statusDescription != null ? innerResponse.statusDescription : null;
    }

    static class InnerResponse {
        @Element(name = "Status", required = false)
        private Integer status;

        @Element(name = "StatusDescription", required = false)
        private String statusDescription;

    }
}
