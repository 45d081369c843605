/*
 * Holds a date and time sent as separate optional integer elements, plus a time zone value. Every
 * getter returns its value as parsed, except the month, which is shifted down by one.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;

public class TimeResponse {
    @Element(name = "Year", required = false)
    Integer mYear;

    @Element(name = "Month", required = false)
    Integer mMonth;

    @Element(name = "Day", required = false)
    Integer mDays;

    @Element(name = "Hour", required = false)
    Integer mHours;

    @Element(name = "Minute", required = false)
    Integer mMinutes;

    @Element(name = "Second", required = false)
    Integer mSeconds;

    @Element(name = "TimeZone", required = false)
    Integer mTimezone;

    public Integer getYear() {
        return mYear;
    }

    // Month 1-12, needs to be 0-11
    public Integer getMonth() {
        // Example: a parsed Month of 12 gives 11, and 1 gives 0. The other fields are returned
        // unchanged, so Day stays one-based.
        return mMonth-1;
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

    public Integer getTimezone() {
        return mTimezone;
    }
}
