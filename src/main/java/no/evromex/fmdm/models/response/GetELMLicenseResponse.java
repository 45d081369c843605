/*
 * Parses a TMK reply holding an optional ELMLicense string inside an optional Response element.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class GetELMLicenseResponse {

    @Element(name = "Response", required = false)
    InnerResponse innerResponse;

    /**
     * Needs the Response element to have been present, since innerResponse is dereferenced without
     * a check.
     */
    public String getLicense() {
        return innerResponse.getLicense();
    }

    static class InnerResponse extends SelfServiceResponse {

        @Element(name = "ELMLicense", required = false)
        String license;

        public String getLicense() {
            return license;
        }
    }
}
