/*
 * Describes one scan finding as a Result XML element. Its display name, package name, category,
 * path and found type are all optional and are set through setters.
 */
package no.evromex.fmdm.models.request;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Result")
public class ScanResult implements Serializable {

    @Element(name = "DisplayName", required = false)
    private String displayName;

    @Element(name = "PackageName", required = false)
    private String packageName;

    /**
     * Boxed, so an unset category stays null instead of becoming zero.
     */
    @Element(name = "Category", required = false)
    private Integer category;

    @Element(name = "Path", required = false)
    private String path;

    /**
     * Written as the MalwareFoundType element even though the field is named type; it stays null
     * until setType is called.
     */
    @Element(name = "MalwareFoundType", required = false)
    private Integer type;

    public void setType(Integer type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
