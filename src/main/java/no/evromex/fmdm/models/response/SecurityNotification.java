/*
 * Holds one security notification parsed from XML, with a title, descriptions, a severity, a
 * numeric type and a data string. The type integer is turned into the Type enum, and getData uses
 * the same integer to decide whether to return the data as text or as a number.
 */
package no.evromex.fmdm.models.response;

import android.text.TextUtils;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SecurityNotification")
public class SecurityNotification implements Serializable {

    @Element(name="Title", required=false)
    String title;

    @Element(name="Description", required=false)
    String description;

    @Element(name="Severity", required=false)
    Integer severity;

    @Element(name="ShortDescription", required=false)
    String shortDescription;

    @Element(name="Type", required=false)
    Integer type;

    @Element(name="Data", required=false)
    String data;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Integer getSeverity() {
        return severity;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public Type getType() {
        // Type is an ordinal into the enum, e.g. 1 is LAST_CONTACT; values outside 0 to 3 map to
        // GENERIC.
        return type == null || type < 0 || type >= Type.values().length
                ? Type.GENERIC : Type.values()[type];
    }

    public Object getData() {
        // Null or empty data is returned unchanged, and so is data that has no type.
        if (TextUtils.isEmpty(data))
            return data;

        if (type == null)
            return data;

        // For LAST_CONTACT the data is parsed as a Long, e.g. "1500" gives 1500 and "abc" gives
        // null; callers must cast the Object result.
        if (type == Type.LAST_CONTACT.ordinal()) {
            try {
                return Long.valueOf(data);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        return data;
    }

    /**
     * Order matters: the server's Type number is the ordinal, so reordering or inserting constants
     * changes how every code is read.
     */
    public enum Type {
        GENERIC,
        LAST_CONTACT,
        VIRUS,
        APP_REPUTATION
    }

}
