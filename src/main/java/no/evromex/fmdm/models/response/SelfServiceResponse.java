/*
 * Holds the Status, StatusDescription, SessionId and NextPoll values that the Simple XML framework
 * reads from child elements. Every element is optional, so any field may stay null after parsing.
 */
package no.evromex.fmdm.models.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class SelfServiceResponse implements Serializable {
    /**
     * Status and its description also have setters, so callers can overwrite the parsed values;
     * SessionId and NextPoll have no setters and can only be read.
     */
    @Element(name = "Status", required = false)
    Integer status;
    @Element(name = "StatusDescription", required = false)
    String statusDescription;
    @Element(name = "SessionId", required = false)
    private String sessionId;
    @Element(name = "NextPoll", required = false)
    private Long nextPoll;

    public Integer getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Long getNextPoll() {
        // -1 when the server sent no poll interval
        return nextPoll == null ? -1L : nextPoll;
    }
}
