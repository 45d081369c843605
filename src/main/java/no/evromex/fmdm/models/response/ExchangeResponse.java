/*
 * Holds the Exchange mail account settings that arrive as child elements of an XML message, mapped
 * by the Simple XML framework. Every element is optional, so any field may stay null. Switch-like
 * settings come as integers where only 1 means on, and they are read two ways. The getters ending
 * in _deprecated turn an absent value into false or 0, while the plain getters return null so a
 * caller can tell "not sent" from "off". Text fields and the preferred client are returned as
 * parsed, and the server port gets a default from the SSL flag.
 */
package no.evromex.fmdm.models.response;

import no.talrimex.mobilkontroll.samsung.global.ExchangeSettings;

import org.simpleframework.xml.Element;

public class ExchangeResponse {

    @Element(name = "Reconfigure", required = false)
    Integer reconfigure;

    @Element(name = "Email", required = false)
    Integer email;

    @Element(name = "Calendar", required = false)
    Integer calendar;

    @Element(name = "Contacts", required = false)
    Integer contacts;

    @Element(name = "Tasks", required = false)
    Integer tasks;

    @Element(name = "PeakStart", required = false)
    String peakStart;

    @Element(name = "PeakEnd", required = false)
    String peakEnd;

    @Element(name = "PeakDays", required = false)
    String peakDays;

    @Element(name = "PeakSchedule", required = false)
    Integer peakSchedule;

    @Element(name = "Roaming", required = false)
    Integer roaming;

    @Element(name = "PingInterval", required = false)
    String pingInterval;

    @Element(name = "UseSSL", required = false)
    Integer useSSL;

    @Element(name = "EmailAddress", required = false)
    String emailAddress;

    @Element(name = "Server", required = false)
    String server;

    @Element(name = "Username", required = false)
    String username;

    @Element(name = "Password", required = false)
    String password;

    @Element(name = "Domain", required = false)
    String domain;

    @Element(name = "OffPeakSchedule", required = false)
    Integer offPeakSchedule;

    @Element(name = "FennoLixLicenceKey", required = false)
    String fennoLixLicenceKey;

    @Element(name = "PreferredExchangeClient", required = false)
    ExchangeSettings.PreferredExchangeClient preferredExchangeClient;

    @Element(name = "ServerPort", required = false)
    Integer serverport;

    /**
     * Only the value 1 gives true; null, 0 or any other number such as 2 gives false.
     */
    public boolean getReconfigure() {
        return reconfigure != null && reconfigure == 1;
    }

    public Integer getServerport() {
        // A null or 0 port falls back by SSL flag, for example UseSSL 1 gives 443 and UseSSL 0
        // gives 80. A missing UseSSL counts as off here, so it also gives 80.
        return serverport == null || serverport == 0 ? ( getUseSSL_deprecated() ? 443 : 80 ) : serverport;
    }

    public boolean getUseSSL_deprecated() {
        return useSSL != null && useSSL == 1;
    }

    /**
     * Gives three results: null when UseSSL was not sent, true for 1, and false for any other
     * number. getServerport uses the _deprecated form, not this one.
     */
    public Boolean getUseSSL() {
        return useSSL == null ? null : useSSL == 1;
    }

    /**
     * An absent Roaming becomes 0 here, while getRoaming below returns null in that case; other
     * values pass through unchanged.
     */
    public int getRoaming_deprecated() {
        return roaming == null ? 0 : roaming;
    }

    public Integer getRoaming() {
        return roaming;
    }

    public Integer getPeakSchedule() {
        return peakSchedule;
    }

    public Integer getOffPeakSchedule() {
        return offPeakSchedule;
    }

    public String getPeakStart() {
        return peakStart;
    }

    public String getPeakEnd() {
        return peakEnd;
    }

    public String getPeakDays() {
        return peakDays;
    }

    public String getPingInterval() {
        return pingInterval;
    }

    /**
     * Uses the same rule as getReconfigure, where only 1 is true. The Calendar, Tasks and Email
     * pairs below follow the same pattern: a primitive _deprecated getter next to a nullable
     * Boolean getter.
     */
    public boolean getContacts_deprecated() {
        return contacts != null && contacts == 1;
    }

    public Boolean getContacts() {
        return contacts == null ? null : contacts == 1;
    }

    public boolean getCalendar_deprecated() {
        return calendar != null && calendar == 1;
    }

    public Boolean getCalendar() {
        return calendar == null ? null : calendar == 1;
    }

    public boolean getTasks_deprecated() {
        return tasks != null && tasks == 1;
    }

    public Boolean getTasks() {
        return tasks == null ? null : tasks == 1;
    }

    public boolean getEmail_deprecated() {
        return email != null && email == 1;
    }

    public Boolean getEmail() {
        return email == null ? null : email == 1;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFennoLixLicenceKey() {
        return fennoLixLicenceKey;
    }

    public ExchangeSettings.PreferredExchangeClient getPreferredExchangeClient() {
        return preferredExchangeClient;
    }

    public String getServer() {
        return server;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

}
