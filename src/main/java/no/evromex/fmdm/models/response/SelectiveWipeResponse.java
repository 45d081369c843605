/*
 * Describes what a selective wipe targets: favorites, Wi-Fi networks, APNs, applications and
 * Exchange accounts, each under an optional wrapper element. Simple XML fills each wrapper's list
 * with entries of the class named in its annotation, and the top-level getters hand back those
 * lists. A getter returns null when its wrapper element is absent. Otherwise it returns the list,
 * which starts empty, so a wrapper present without entries gives an empty list. Account adds
 * matching by email address and a completeness check.
 */
package no.evromex.fmdm.models.response;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class SelectiveWipeResponse {

    @Element(name="Favorites", required=false)
    Favorites favorites;

    @Element(name="Wifis", required=false)
    Wifis wifis;

    @Element(name="Connectivities", required=false)
    Connectivities connectivities;

    @Element(name="Applications", required=false)
    Applications applications;

    @Element(name="ExchangeAccounts", required=false)
    ExchangeAccounts exchangeAccounts;

    @Root
    static class Favorites implements Serializable {

        /**
         * With inline=true, each Favorite entry sits directly under the Favorites element with no
         * extra list element, and type makes this Object list hold Favorite instances.
         */
        @ElementList(entry="Favorite", type=Favorite.class, inline=true, required=false)
        ArrayList<Object> list = new ArrayList<Object>();

        public ArrayList<Object> getList() {
            return list;
        }
    }

    @Root
    public static class Favorite {

        /**
         * URL is required, so a Favorite without it makes parsing fail.
         */
        @Element(name="URL")
        String url;

        public String getUrl() {
            return url;
        }
    }

    @Root
    static class Wifis implements Serializable {

        @ElementList(entry="Wifi", type=Wifi.class, inline=true, required=false)
        ArrayList<Object> list = new ArrayList<Object>();

        public ArrayList<Object> getList() {
            return list;
        }
    }

    @Root
    public static class Wifi {

        @Element(name="SSID")
        String ssid;

        public String getSsid() {
            return ssid;
        }

    }

    @Root
    static class Connectivities implements Serializable {

        @ElementList(entry="Apn", type=Apn.class, inline=true, required=false)
        ArrayList<Object> list = new ArrayList<Object>();

        public ArrayList<Object> getList() {
            return list;
        }
    }

    @Root
    public static class Apn {

        /**
         * Each Apn entry holds a nested element, also named Apn, that carries the name.
         */
        @Element(name="Apn")
        String apn;

        public String getApnName() {
            return apn;
        }

    }

    @Root
    public static class Applications implements Serializable {

        /**
         * The entries are Application instances even though the list is declared as Object, so
         * callers cast each item.
         */
        @ElementList(entry="Application", type=Application.class, inline=true, required=false)
        ArrayList<Object> list = new ArrayList<Object>();

        Applications() {
        }

        public ArrayList<Object> getList() {
            return list;
        }

    }

    @Root
    public static class Application {

        @Element(name="uid")
        String uid;

        public String getUid() {
            return uid;
        }

    }

    @Root
    static class ExchangeAccounts implements Serializable {

        /**
         * The entries are Account objects, which can be matched against each other with equals.
         */
        @ElementList(entry="Account", type=Account.class, inline=true, required=false)
        ArrayList<Object> list = new ArrayList<Object>();

        public ArrayList<Object> getList() {
            return list;
        }

    }

    @Root
    public static class Account {

        /**
         * Status is the only field with a setter, so a caller can record a per-account result on a
         * parsed entry.
         */
        @Element(name="Status", required=false)
        private Integer mStatusCode;

        @Element(name="Domain", required=false)
        String mDomain;

        @Element(name="Username", required=false)
        String mUsername;

        @Element(name="Server", required=false)
        String mServer;

        @Element(name="EmailAddress", required=false)
        String mEmailAddress;

        /**
         * Matches by email address alone; domain, user name, server and status are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Account) {
                Account otherAccount = (Account) o;
                // An account without an email address equals no account.
                if (otherAccount.mEmailAddress != null && otherAccount.mEmailAddress.equals(this.mEmailAddress))
                    return true;
            }
            return false;
        }

        /**
         * With no prLevel, all four of domain, user name, server and email address must be
         * non-empty; with any prLevel, even an empty string, only the email address is checked.
         * For example, an account holding just an email address passes with prLevel "x" but fails
         * with null.
         */
        public boolean verify(String prLevel) {
            if (prLevel == null) {
                if (TextUtils.isEmpty(mDomain) || TextUtils.isEmpty(mUsername) ||
                        TextUtils.isEmpty(mServer) || TextUtils.isEmpty(mEmailAddress))
                    return false;
                else
                    return true;
            } else {
                if (TextUtils.isEmpty(mEmailAddress))
                    return false;
                else
                    return true;
            }
        }

        public String getEmailAddress() {
            return mEmailAddress;
        }

        public String getDomain() {
            return mDomain;
        }

        public String getUsername() {
            return mUsername;
        }

        public String getServer() {
            return mServer;
        }

        public Integer getStatus() {
            return mStatusCode;
        }

        public void setStatus(Integer status) {
            mStatusCode = status;
        }
    }

    /**
     * Null means the Favorites element was absent; an empty list means it was present without
     * entries.
     */
    public ArrayList<Object> getFavorites() {
        return favorites == null ? null : favorites.getList();
    }

    public ArrayList<Object> getWifis() {
        return wifis == null ? null : wifis.getList();
    }

    public ArrayList<Object> getConnections() {
        return connectivities == null ? null : connectivities.getList();
    }

    public ArrayList<Object> getApplications() {
        return applications == null ? null : applications.getList();
    }

    public ArrayList<Object> getExchangeAccounts() {
        return exchangeAccounts == null ? null : exchangeAccounts.getList();
    }

}
