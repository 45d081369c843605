/*
 * Unwraps a TMK root whose optional Response element carries a status, a status description, a
 * next-poll value and a session id; the getters return null when Response is missing.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class LocationUpdateResponse {

    @Element(name = "Response", required = false)
    Response response;

    public static class Response {

        @Element(name="Status", required=false)
        Integer status;

        @Element(name="StatusDescription", required=false)
        String statusDescription;

        @Element(name="NextPoll", required=false)
        Long nextPoll;

        @Element(name="SessionId", required=false)
        String sessionId;
    }

    public Integer getStatus() {
        return response == null ? null : response.status;
    }

    public String getStatusDescription() {
        return response == null ? null : response.statusDescription;
    }

    public Long getNextPoll() {
        // A missing Response and a missing NextPoll both give -1, never null.
        return (response == null || response.nextPoll == null ? -1 : response.nextPoll);
    }

    public String getSessionId() {
        return response == null ? null : response.sessionId;
    }
}
