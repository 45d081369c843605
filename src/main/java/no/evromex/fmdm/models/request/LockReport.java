/*
 * Carries a lock status as Locked, PinSet and Error elements, turning booleans into 1 or 0.
 */
package no.evromex.fmdm.models.request;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/** Class that represent lock report XML document */
public class LockReport implements Serializable {

    @Element(name = "Locked", required = false)
    Integer mIsLocked;


    @Element(name = "PinSet", required = false)
    Integer mIsPinSet;

    @Element(name = "Error", required = false)
    Integer mError;

    /**
     * Each field stays null, and so absent from the XML, until its setter runs; setIsLocked(true)
     * stores 1 and false stores 0.
     */
    public void setIsLocked(boolean isLocked) {
        mIsLocked = isLocked ? 1 : 0;
    }

    public void setPinSet(boolean isPinSet) {
        mIsPinSet = isPinSet ? 1 : 0;
    }

    public void setError(int error) {
        mError = error;
    }
}
