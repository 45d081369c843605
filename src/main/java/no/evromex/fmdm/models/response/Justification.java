/*
 * Holds one Justification element read by Simple XML, with a title, a text and a priority; each
 * element is optional, so any getter may return null.
 */
package no.evromex.fmdm.models.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Justification")
public class Justification implements Serializable {

    @Element(name="Title", required=false)
    String title;

    @Element(name="Text", required=false)
    String text;

    @Element(name="Priority", required=false)
    Integer priority;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Integer getPriority() {
        return priority;
    }
}
