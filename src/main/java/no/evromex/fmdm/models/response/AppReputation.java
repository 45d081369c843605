/*
 * Holds one app's reputation entry, bound by Simple XML from an AppReputation element. Every
 * element is optional, so the bundle id, category, name or justification list may each be null
 * after parsing.
 */
package no.evromex.fmdm.models.response;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "AppReputation")
public class AppReputation implements Serializable {

    @Element(name = "BundleId", required = false)
    String bundleId;

    @Element(name = "Category", required = false)
    String category;

    @Element(name = "Name", required = false)
    String name;

    @ElementList(name = "Justifications", required = false)
    ArrayList<Justification> justifications;

    public String getName() { return name; }
    public String getBundleId() { return bundleId; }
    public String getCategory() { return category; }
    public ArrayList<Justification> getJustifications() {return justifications; }

}
