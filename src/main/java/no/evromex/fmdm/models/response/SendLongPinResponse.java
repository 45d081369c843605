/*
 * Maps a TMK root element whose optional Response child is parsed as a SelfServiceResponse. If
 * that child is absent, getInnerResponse returns null.
 */
package no.evromex.fmdm.models.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class SendLongPinResponse implements Serializable {

    @Element(name = "Response", required = false)
    SelfServiceResponse innerResponse;

    public SelfServiceResponse getInnerResponse() {
        return innerResponse;
    }
}
