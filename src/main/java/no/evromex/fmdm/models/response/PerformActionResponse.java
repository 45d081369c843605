/*
 * Unwraps a TMK root into its optional SelfServiceResponse; getInnerResponse returns null when
 * Response is absent.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class PerformActionResponse {

    @Element(name="Response", required = false)
    SelfServiceResponse innerResponse;

    public SelfServiceResponse getInnerResponse() {
        return innerResponse;
    }

}
