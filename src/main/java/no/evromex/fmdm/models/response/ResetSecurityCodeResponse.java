/*
 * Wraps a SelfServiceResponse read from the Response element and forwards its status and
 * description. The inner response is created on demand when a setter is called before any parsing.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class ResetSecurityCodeResponse {

    @Element(name="Response", required = false)
    SelfServiceResponse innerResponse;

    public SelfServiceResponse getInnerResponse() {
        return innerResponse;
    }

    public Integer getStatus() {
        // Needs innerResponse to be set, either by parsing or by a setter; otherwise this throws
        // NullPointerException.
        return innerResponse.getStatus();
    }

    public String getStatusDescription() {
        return innerResponse.getStatusDescription();
    }

    public void setStatus(Integer status) {
        if (innerResponse == null) {
            innerResponse = new SelfServiceResponse();
        }
        innerResponse.setStatus(status);
    }

    public void setStatusDescription(String statusDescription) {
        if (innerResponse == null) {
            innerResponse = new SelfServiceResponse();
        }
        innerResponse.setStatusDescription(statusDescription);
    }

}
