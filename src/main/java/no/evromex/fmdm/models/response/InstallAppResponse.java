/*
 * Maps the TMK reply to an app download request. Its Response element carries only what
 * SelfServiceResponse defines, and the caller can attach the requested application item
 * afterwards.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response received when asking the server to download app
 */
@Root(name = "TMK")
public class InstallAppResponse extends SelfServiceResponse {
    @Element(name = "Response", required = false)
    InnerResponse innerResponse;

    /**
     * Not mapped from XML; it stays null until setElementItem is called.
     */
    GetApplicationsResponse.InnerResponse.ElementItem elementItem;

    public InnerResponse getInnerResponse() {
        return innerResponse;
    }

    public GetApplicationsResponse.InnerResponse.ElementItem getElementItem() {
        return elementItem;
    }

    public void setElementItem(GetApplicationsResponse.InnerResponse.ElementItem elementItem) {
        this.elementItem = elementItem;
    }

    public static class InnerResponse extends SelfServiceResponse {

    }
}
