/*
 * Unwraps a TMK root whose Response element is a SelfServiceResponse extended with a welcome
 * subject, a welcome body and a long PIN; getInnerResponse returns null when Response is absent.
 */
package no.evromex.fmdm.models.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class LongPINResponse implements Serializable {

    @Element(name="Response", required=false)
    InnerResponse innerResponse;

    public InnerResponse getInnerResponse() {
        return innerResponse;
    }

    public static class InnerResponse extends SelfServiceResponse {

        @Element(name="WelcomeSubject", required=false)
        String welcomeSubject;

        @Element(name="WelcomeBody", required=false)
        String welcomeBody;

        @Element(name="LongPIN", required=false)
        String longPin;

        /**
         * Returns null when the LongPIN element is missing.
         */
        public String getLongPin() {
            return longPin;
        }

    }

}
