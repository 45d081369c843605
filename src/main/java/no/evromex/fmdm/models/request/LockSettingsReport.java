/*
 * Reports whether four lock settings were applied, derived entirely from a single error code.
 */
package no.evromex.fmdm.models.request;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * Class that represent locks settings report XML document
 */
public class LockSettingsReport implements Serializable {

    @Element(name = "PasswordStyleSet", required = false)
    Integer mIsPasswordStyleSet;

    @Element(name = "LockTimeoutSet", required = false)
    Integer mIsLockTimeoutSet;

    @Element(name = "WipeTresholdSet", required = false)
    Integer mIsWipeTresholdSet;

    @Element(name = "MinLengthSet", required = false)
    Integer mIsMinLengthSet;

    @Element(name = "Error", required = false)
    Integer mStatusCode;

    /**
     * All four flags follow the code: errorCode 0 gives 1 for each, while any other value, say 5,
     * gives 0 for each and writes 5 as Error.
     */
    LockSettingsReport(int errorCode) {
        mStatusCode = errorCode;
        mIsPasswordStyleSet = mStatusCode == 0 ? 1 : 0;
        mIsLockTimeoutSet = mStatusCode == 0 ? 1 : 0;
        mIsWipeTresholdSet = mStatusCode == 0 ? 1 : 0;
        mIsMinLengthSet = mStatusCode == 0 ? 1 : 0;
    }
}
