/*
 * Wraps a SelfServiceResponse under a TMK root. Its setters create that inner response on demand,
 * so a result can also be built locally without parsing.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class RegisterGlobalSecurityCodeResponse {

    @Element(name="Response", required = false)
    SelfServiceResponse innerResponse;

    public SelfServiceResponse getInnerResponse() {
        return innerResponse;
    }

    public void setStatus(Integer status) {
        // Creates the inner response first if it is absent, so a setter works on a freshly
        // constructed object.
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
