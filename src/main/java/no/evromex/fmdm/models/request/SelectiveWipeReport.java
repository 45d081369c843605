/*
 * Holds the result of a selective wipe as an object tree that Simple XML serializes, with one
 * optional element for each category: SSID entries, URL entries, APN connections, application uids
 * and account entries. Callers fill it through the setters. Each container category carries either
 * a list of per-item results or, through its Error setter, a single status code in place of that
 * list. Every field is optional, so any category left unset stays null and Simple leaves it out of
 * the written XML.
 */
package no.evromex.fmdm.models.request;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

public class SelectiveWipeReport implements Serializable {

    /**
     * Inline list: each Wifi is written as its own Wifis element directly inside the report, with
     * no wrapper element. The Favorites list below works the same way.
     */
    @ElementList(entry = "Wifis", inline = true, required = false) ArrayList<Wifi> mWifis;
    @ElementList(entry = "Favorites", inline = true, required = false) ArrayList<Favorite> mFavorites;
    /**
     * These three containers are created only by their setters, so each one stays null and is
     * omitted until one of its paired setters runs.
     */
    @Element(name = "Connectivities", required = false) Connections mConnections;
    @Element(name = "Applications", required = false) Applications mApplications;
    @Element(name = "ExchangeAccounts", required = false) ExchangeAccounts mExchangeAccounts;

    public void setFavorites(ArrayList<Favorite> favorites) {
        this.mFavorites = favorites;
    }

    public void setWifis(ArrayList<Wifi> wifis) {
        this.mWifis = wifis;
    }

    /**
     * Stores the caller's list itself in a fresh container and replaces any earlier container,
     * including one set by setConnectionsError. Only Connection and Integer entries have a mapping
     * in the container's union.
     */
    public void setConnections(ArrayList<Object> connections) {
        this.mConnections = new Connections();
        mConnections.mList = connections;
    }

    /**
     * Replaces the container with one whose list holds only the code, which is written as a single
     * Status element instead of Connectivity entries. setApplicationsError and
     * setExchangeAccountsError follow the same pattern.
     */
    public void setConnectionsError(Integer error) {
        this.mConnections = new Connections();
        mConnections.mList.add(error);
    }

    public void setApplications(ArrayList<Object> applications) {
        this.mApplications = new Applications();
        mApplications.mList = applications;
    }

    public void setApplicationsError(Integer error) {
        this.mApplications = new Applications();
        mApplications.mList.add(error);
    }

    public void setExchangeAccounts(ArrayList<Object> exchangeAccounts) {
        this.mExchangeAccounts = new ExchangeAccounts();
        mExchangeAccounts.mList = exchangeAccounts;
    }

    public void setExchangeAccountsError(Integer error) {
        this.mExchangeAccounts = new ExchangeAccounts();
        mExchangeAccounts.mList.add(error);
    }

    @Root
    static class ExchangeAccounts implements Serializable {
        /**
         * Union list: Account entries become Account elements and Integer entries become Status
         * elements, both inline in ExchangeAccounts. The list starts empty so an Error setter can
         * add to it at once.
         */
        @ElementListUnion({
                @ElementList(inline = true, required = false, entry = "Account", type = Account.class),
                @ElementList(inline = true, required = false, entry = "Status", type = Integer.class),
        })
        ArrayList<Object> mList = new ArrayList<Object>();
    }

    @Root
    public static class Account implements Serializable {
        @Element(name = "EmailAddress", required = false) String mEmailAddress;
        @Element(name = "Domain", required = false) String mDomain;
        @Element(name = "Server", required = false) String mServer;
        @Element(name = "Username", required = false) String mUsername;
        @Element(name = "Status", required = false) Integer mStatus;

        /**
         * All values are stored as given, and any null field is left out of the XML because every
         * element is optional.
         */
        public Account(String emailAddress, String domain, String server, String username,
                       Integer status) {
            mEmailAddress = emailAddress;
            mDomain = domain;
            mServer = server;
            mUsername = username;
            mStatus = status;
        }

        /**
         * Overwrites the status passed to the constructor. A null code removes the Status element
         * from this account's output.
         */
        public void setStatusCode(Integer statusCode) {
            this.mStatus = statusCode;
        }
    }

    @Root
    static class Applications implements Serializable {
        @ElementListUnion({
                // Application entries and Integer codes share one list. A code is written as a
                // Status element next to the Application elements.
                @ElementList(inline = true, required = false, entry = "Application", type = Application.class),
                @ElementList(inline = true, required = false, entry = "Status", type = Integer.class),
        })
        ArrayList<Object> mList = new ArrayList<Object>();
    }

    @Root
    public static class Application implements Serializable {
        @Element(name = "uid", required = false) String mUid;
        @Element(name = "Status", required = false) Integer mStatus;

        public Application(String uid, Integer status) {
            mUid = uid;
            mStatus = status;
        }
    }

    @Root
    static class Connections implements Serializable {
        @ElementListUnion({
                // Connection objects are written as Connectivity elements, and Integer codes as
                // Status elements.
                @ElementList(inline = true, required = false, entry = "Connectivity", type = Connection.class),
                @ElementList(inline = true, required = false, entry = "Status", type = Integer.class),
        })
        ArrayList<Object> mList = new ArrayList<Object>();
    }

    @Root
    public static class Connection implements Serializable {
        @Element(name = "Apn", required = false) String mApn;
        @Element(name = "Status", required = false) Integer mStatus;

        public Connection(String apn, Integer status) {
            mApn = apn;
            mStatus = status;
        }
    }

    @Root(name = "Wifi")
    public static class Wifi implements Serializable{
        @Element(name="SSID", required = false) String mSsid;
        @Element(name="Status", required = false) Integer mStatus;

        /**
         * The int status is boxed, so a Wifi always writes a Status element, unlike Application
         * and Connection, whose Integer status may be null.
         */
        public Wifi(String ssid, int status) {
            this.mSsid = ssid;
            mStatus = status;
        }
}

    @Root(name = "Favorite")
    public static class Favorite implements Serializable {
        @Element(name = "URL", required = false) String mUrl;
        @Element(name = "Status", required = false) Integer mStatus;

        /**
         * As with Wifi, the int status code is boxed, so every Favorite carries a Status element.
         */
        public Favorite(String url, int statusCode) {
            mUrl = url;
            mStatus = statusCode;
        }
    }

}
