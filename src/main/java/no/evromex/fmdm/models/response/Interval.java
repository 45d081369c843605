/*
 * Holds a time interval parsed from XML as separate optional day, hour, minute and second counts
 * plus an enabled flag. The parts are returned as sent, each possibly null, and are not combined
 * here.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class Interval {


    @Element(name = "Enabled", required = false)
    Integer mEnabled;

    @Element(name = "Days", required = false)
    Integer mDays;

    @Element(name = "Hours", required = false)
    Integer mHours;

    @Element(name = "Minutes", required = false)
    Integer mMinutes;

    @Element(name = "Seconds", required = false)
    Integer mSeconds;


    public boolean getEnabled() {
        // An absent Enabled gives false. Any value other than 1 gives false.
        return mEnabled != null && mEnabled == 1;
    }

    public Integer getDays() {
        return mDays;
    }

    public Integer getHours() {
        return mHours;
    }

    public Integer getMinutes() {
        return mMinutes;
    }

    public Integer getSeconds() {
        return mSeconds;
    }
}
