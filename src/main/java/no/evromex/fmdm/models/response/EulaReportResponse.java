/*
 * Wraps an optional SelfServiceResponse under a TMK root. Both getters throw if Response was
 * absent, and a null status reads as 0.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class EulaReportResponse {

    @Element(name = "Response", required = false)
    SelfServiceResponse response;

    public String getStatusDescription() {
        return response.getStatusDescription();
    }

    public Integer getStatus() {
        return response.getStatus() == null ? 0 : response.getStatus();
    }
}
