/*
 * Reads the optional SendReport flag; getShouldSendReport is true only when the flag equals 1.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class RebootResponse  {

    @Element(name="SendReport", required=false)
    Integer mShouldSendReport;

    public boolean getShouldSendReport() {
        return mShouldSendReport != null && mShouldSendReport == 1;
    }

}
