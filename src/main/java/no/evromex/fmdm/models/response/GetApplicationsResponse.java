/*
 * Parses a list of applications, each with order, name, icon, source, package and version, along
 * with header, ingress and footer texts, from an XML Response element. Items can also be built
 * from a key/value map. Each item carries a presentOnDevice flag that is never read from XML but
 * set later through its setter or the map. getSortedElements orders the parsed list by OrderId.
 */
package no.evromex.fmdm.models.response;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class GetApplicationsResponse implements Serializable {

    @Element(name = "Response", required = false)
    InnerResponse innerResponse;

    public InnerResponse getInnerResponse() {
        return innerResponse;
    }

    public static class InnerResponse extends SelfServiceResponse {

        @ElementList(name = "Elements", required = false)
        List<ElementItem> elements;

        @Element(name = "Footer", required = false)
        private String footer;

        @Element(name = "Header", required = false)
        private String header;

        @Element(name = "Ingress", required = false)
        private String ingress;


        public List<ElementItem> getElements() {
            return elements;
        }

        /**
         * Sorts the stored list itself rather than a copy, so getElements also returns the sorted
         * order afterwards. The Elements list must be present and every OrderId must be non-null,
         * since compareTo is called on them directly. Equal ids keep their parsed order because
         * Collections.sort is stable. Example: ids 3, 1, 2 end up as 1, 2, 3.
         */
        public List<ElementItem> getSortedElements() {
            Collections.sort(elements, new Comparator<ElementItem>() {
                @Override
                public int compare(ElementItem lhs, ElementItem rhs) {
                    return lhs.getOrderId().compareTo(rhs.getOrderId());
                }
            });
            return elements;
        }

        public String getHeader() {
            return header;
        }

        public String getIngress() {
            return ingress;
        }

        public String getFooter() {
            return footer;
        }

        @Root(name = "Element")
        public static class ElementItem implements Serializable {

            @Element(name = "OrderId", required = false)
            private Integer orderId;

            @Element(name = "VersionName", required = false)
            private String versionName;

            /**
             * Has no XML annotation, so parsing leaves it at false; only the setter or the map
             * constructor change it.
             */
            private Boolean presentOnDevice = false;

            @Element(name = "IconURL", required = false)
            private String iconURL;

            @Element(name = "AppName", required = false)
            private String appName;

            @Element(name = "AppDescription", required = false)
            private String appDescription;

            @Element(name = "Source", required = false)
            private String source;

            @Element(name = "PackageName", required = false)
            private String packageName;

            @Element(name = "SoftwareId", required = false)
            private Integer softwareId;

            /**
             * Needed so the XML framework can create items before filling the annotated fields.
             */
            public ElementItem() {
            }

            /**
             * Each value is cast to its field type, so a value of another type throws
             * ClassCastException. A missing key leaves the field null, and that includes
             * isPresent, which overrides the false default. orderId and versionName are not set
             * here and stay null.
             */
            public ElementItem(Map<String, Object> data) {
                this.iconURL = (String)data.get("icon");
                this.appName = (String)data.get("name");
                this.appDescription = (String)data.get("description");
                this.source = (String)data.get("source");
                this.packageName = (String)data.get("packagename");
                this.softwareId = (Integer)data.get("softwareid");
                this.presentOnDevice = (Boolean)data.get("isPresent");
            }

            public void setPresentOnDevice(Boolean presentOnDevice) {
                this.presentOnDevice = presentOnDevice;
            }

            public Boolean getPresentOnDevice() {
                return presentOnDevice;
            }

            public String getSource() {
                return source;
            }

            public String getPackageName() {
                return packageName;
            }

            public Integer getSoftwareId() {
                return softwareId;
            }

            public String getAppName() {
                return appName;
            }

            public String getAppDescription() {
                return appDescription;
            }

            public String getIconURL() {
                return iconURL;
            }

            public Integer getOrderId() {
                return orderId;
            }

            public String getVersionName() {
                return versionName;
            }
        }
    }
}
