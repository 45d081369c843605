/*
 * Maps a connectivity settings XML reply onto Java objects through Simple XML. The reply may carry
 * a ClearItems flag and any number of Internet, WAP, MMS and Streaming entries. These entries are
 * written inline with no wrapping element, and all of them land in one untyped list, so callers
 * must check each element's class to tell the kinds apart. The four nested classes bind the same
 * fourteen optional elements. They differ only in that Internet also has setters for name,
 * username and password. Integer flags are read as booleans by comparing with 1.
 */
package no.evromex.fmdm.models.response;

import android.text.TextUtils;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

public class ConnectivityResponse {

    /**
     * Null when the element is absent, which getClearItems treats the same as any value other than
     * 1.
     */
    @Element(name = "ClearItems", required = false)
    Integer clearItems;

    /**
     * The elements are held as Object because the four entry classes share no common supertype in
     * this code.
     */
    @SuppressWarnings("rawtypes")
	@ElementListUnion({
        // Each entry name picks the class to build. inline=true means the entries sit directly
        // under the root rather than inside a list element, and required=false lets a reply carry
        // none of a kind.
        @ElementList(entry = "Internet", type = Internet.class, inline=true, required = false),
        @ElementList(entry = "WAP", type = Wap.class, inline=true, required = false),
        @ElementList(entry = "MMS", type = Mms.class, inline=true, required = false),
        @ElementList(entry = "Streaming", type = Streaming.class, inline=true, required = false) } )
    ArrayList<Object> mList = new ArrayList<Object>();

    /**
     * Simple XML can call a non-public no-argument constructor reflectively, so parsing still
     * works while code outside the package cannot construct a response.
     */
    ConnectivityResponse() {
    }

    /**
     * Only exactly 1 counts as true. Null, 0 or any other number gives false; for example,
     * ClearItems of 2 returns false.
     */
    public boolean getClearItems() {
        if (clearItems != null){
            return clearItems == 1;
        }
        return false;
    }



    /**
     * Returns the live list, not a copy, so changes made by a caller are seen by every other
     * holder of this response. Elements are Internet, Wap, Mms or Streaming instances.
     */
    @SuppressWarnings("rawtypes")
	public ArrayList<Object> getList() {
        return mList;
    }

    /**
     * Binds one WAP entry. The proxy port stays as text until getProxyPort converts it.
     */
    @Root
    public static class Wap {

        @Element(name = "Name", required = false)
        String name;

        @Element(name = "Proxy", required = false)
        String proxy;

        /**
         * Stored as text, so any content parses without error; conversion happens only on read.
         */
        @Element(name = "ProxyPort", required = false)
        String proxyPort;

        @Element(name = "Apn", required = false)
        String apn;

        @Element(name = "Homepage", required = false)
        String homepage;

        @Element(name = "IPAddress", required = false)
        String ipadress;

        @Element(name = "DNS", required = false)
        String dns;

        @Element(name = "UserName", required = false)
        String username;

        @Element(name = "Password", required = false)
        String password;

        /**
         * Integer flag; only 1 reads as true through getPromptPassword.
         */
        @Element(name = "PromptPassword", required = false)
        Integer promptPassword;

        @Element(name = "NetworkType", required = false)
        Integer networkType;

        @Element(name = "Authentication", required = false)
        Integer authentication;

        /**
         * These two element names are lowercase, unlike the rest, and Simple XML matches names
         * exactly, so the XML must use the same case.
         */
        @Element(name = "mcc", required = false)
        String mcc;

        @Element(name = "mnc", required = false)
        String mnc;

        public String getName() { return this.name; }
        public String getApn() { return this.apn; }
        public String getUsername() { return this.username; }
        public String getPassword() { return this.password; }
        /**
         * True only for exactly 1; a missing element or any other number gives false.
         */
        public boolean getPromptPassword() { return (promptPassword !=null && promptPassword == 1); }
        public Integer getNetworkType() { return this.networkType; }
        public Integer getAuthentication() { return this.authentication; }
        public String getHomepage() { return this.homepage; }
        public String getIpadress() { return this.ipadress; }
        public String getDns() { return this.dns; }
        public String getProxy() { return this.proxy; }
        /**
         * Returns the port as a number only when the text is non-empty and all digits, else -1, so
         * callers test for -1 rather than null. For example, "8080" gives 8080, while "80a" or a
         * missing element gives -1. A digit string longer than int can hold still reaches
         * parseInt, which then throws NumberFormatException.
         */
        public Integer getProxyPort() { return (!TextUtils.isEmpty(this.proxyPort) && TextUtils.isDigitsOnly(this.proxyPort)) ? Integer.parseInt(this.proxyPort) : -1; }
        public String getMcc() { return this.mcc; }
        public String getMnc() { return this.mnc; }
    }

    /**
     * Binds one MMS entry with the same elements and read rules as Wap, including the -1 proxy
     * port fallback.
     */
    @Root
    public static class Mms {

        @Element(name = "Name", required = false)
        String name;

        @Element(name = "Proxy", required = false)
        String proxy;

        @Element(name = "ProxyPort", required = false)
        String proxyPort;

        @Element(name = "Apn", required = false)
        String apn;

        @Element(name = "Homepage", required = false)
        String homepage;

        @Element(name = "IPAddress", required = false)
        String ipadress;

        @Element(name = "DNS", required = false)
        String dns;

        @Element(name = "UserName", required = false)
        String username;

        @Element(name = "Password", required = false)
        String password;

        @Element(name = "PromptPassword", required = false)
        Integer promptPassword;

        @Element(name = "NetworkType", required = false)
        Integer networkType;

        @Element(name = "Authentication", required = false)
        Integer authentication;

        @Element(name = "mcc", required = false)
        String mcc;

        @Element(name = "mnc", required = false)
        String mnc;

        public String getName() { return this.name; }
        public String getApn() { return this.apn; }
        public String getUsername() { return this.username; }
        public String getPassword() { return this.password; }
        public boolean getPromptPassword() { return (promptPassword !=null && promptPassword == 1); }
        public Integer getNetworkType() { return this.networkType; }
        public Integer getAuthentication() { return this.authentication; }
        public String getHomepage() { return this.homepage; }
        public String getIpadress() { return this.ipadress; }
        public String getDns() { return this.dns; }
        public String getProxy() { return this.proxy; }
        public Integer getProxyPort() { return (!TextUtils.isEmpty(this.proxyPort) && TextUtils.isDigitsOnly(this.proxyPort)) ? Integer.parseInt(this.proxyPort) : -1; }
        public String getMcc() { return this.mcc; }
        public String getMnc() { return this.mnc; }
    }

    /**
     * Binds one Internet entry. Unlike the other three kinds it has setters for name, username and
     * password.
     */
    @Root
    public static class Internet {

        @Element(name = "Name", required = false)
        String name;

        @Element(name = "Proxy", required = false)
        String proxy;

        @Element(name = "ProxyPort", required = false)
        String proxyPort;

        @Element(name = "Apn", required = false)
        String apn;

        @Element(name = "Homepage", required = false)
        String homepage;

        @Element(name = "IPAddress", required = false)
        String ipadress;

        @Element(name = "DNS", required = false)
        String dns;

        @Element(name = "UserName", required = false)
        String username;

        @Element(name = "Password", required = false)
        String password;

        @Element(name = "PromptPassword", required = false)
        Integer promptPassword;

        @Element(name = "NetworkType", required = false)
        Integer networkType;

        @Element(name = "Authentication", required = false)
        Integer authentication;

        @Element(name = "mcc", required = false)
        String mcc;

        @Element(name = "mnc", required = false)
        String mnc;

        /**
         * The setters overwrite the parsed values in place, so the change is seen through any
         * reference to this object, including the one held in the response's list.
         */
        public void setName(String name) { this.name = name; };
        public void setUsername(String username) { this.username = username; };

        public void setPassword(String pass) { this.password = pass; };

        public String getName() { return this.name; }
        public String getApn() { return this.apn; }
        public String getUsername() { return this.username; }
        public String getPassword() { return this.password; }
        public boolean getPromptPassword() { return (promptPassword !=null && promptPassword == 1); }
        public Integer getNetworkType() { return this.networkType; }
        public Integer getAuthentication() { return this.authentication; }
        public String getHomepage() { return this.homepage; }
        public String getIpadress() { return this.ipadress; }
        public String getDns() { return this.dns; }
        public String getProxy() { return this.proxy; }
        /**
         * Same conversion as the Wap getter: -1 unless the text is non-empty and all digits.
         */
        public Integer getProxyPort() { return (!TextUtils.isEmpty(this.proxyPort) && TextUtils.isDigitsOnly(this.proxyPort)) ? Integer.parseInt(this.proxyPort) : -1; }
        public String getMcc() { return this.mcc; }
        public String getMnc() { return this.mnc; }
    }

    /**
     * Binds one Streaming entry; it is read-only after parsing, like Wap and Mms.
     */
    @Root
    public static class Streaming {

        @Element(name = "Name", required = false)
        String name;

        @Element(name = "Proxy", required = false)
        String proxy;

        @Element(name = "ProxyPort", required = false)
        String proxyPort;

        @Element(name = "Apn", required = false)
        String apn;

        @Element(name = "Homepage", required = false)
        String homepage;

        @Element(name = "IPAddress", required = false)
        String ipadress;

        @Element(name = "DNS", required = false)
        String dns;

        @Element(name = "UserName", required = false)
        String username;

        @Element(name = "Password", required = false)
        String password;

        @Element(name = "PromptPassword", required = false)
        Integer promptPassword;

        @Element(name = "NetworkType", required = false)
        Integer networkType;

        @Element(name = "Authentication", required = false)
        Integer authentication;

        @Element(name = "mcc", required = false)
        String mcc;

        @Element(name = "mnc", required = false)
        String mnc;

        public String getName() { return this.name; }
        public String getApn() { return this.apn; }
        public String getUsername() { return this.username; }
        public String getPassword() { return this.password; }
        public boolean getPromptPassword() { return (promptPassword !=null && promptPassword == 1); }
        public Integer getNetworkType() { return this.networkType; }
        public Integer getAuthentication() { return this.authentication; }
        public String getHomepage() { return this.homepage; }
        public String getIpadress() { return this.ipadress; }
        public String getDns() { return this.dns; }
        public String getProxy() { return this.proxy; }
        public Integer getProxyPort() { return (!TextUtils.isEmpty(this.proxyPort) && TextUtils.isDigitsOnly(this.proxyPort)) ? Integer.parseInt(this.proxyPort) : -1; }
        public String getMcc() { return this.mcc; }
        public String getMnc() { return this.mnc; }
    }

}
