/*
 * Holds the optional Pin element; getPin returns null when the server omits it.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class LockResponse {

    /** XML Properties */
    @Element(name = "Pin", required = false)
    String mPin;

    public String getPin() {
        return mPin;
    }
}
