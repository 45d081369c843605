/*
 * Unwraps a TMK root into a SelfServiceResponse and forwards its status and description.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="TMK")
public class RegisterSecureEmailResponse {

    @Element(name="Response", required=false)
    SelfServiceResponse response;

    public Integer getStatus() {
        // Relies on Response being present; if it is missing, this throws NullPointerException.
        return response.getStatus();
    }

    public String getStatusDescription() {
        return response.getStatusDescription();
    }

}
