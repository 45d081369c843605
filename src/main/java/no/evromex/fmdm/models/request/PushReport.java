/*
 * Carries a push result as a single Error element holding the code given to the constructor; a
 * null code leaves the element out.
 */
package no.evromex.fmdm.models.request;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class PushReport implements Serializable {
    @Element(name = "Error", required = false)
    Integer mErrorCode;

    PushReport(Integer ErrorCode) {
        mErrorCode = ErrorCode;
    }
}
