/*
 * Unwraps a TMK root whose optional Response element holds a status, a status description, a
 * next-poll value and a list of Location entries. Each getter reads through the nested Response
 * and returns null when that element is absent.
 */
package no.evromex.fmdm.models.response;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class LocationResponse {

    @Element(name="Response", required=false)
    Response response;

    public static class Response {

        @Element(name="Status", required=false)
        Integer status;

        @Element(name="StatusDescription", required=false)
        String statusDescription;

        @Element(name="NextPoll", required=false)
        Long nextPoll;

        @ElementList(name="Locations", required=false)
        List<Location> locations;
    }

    public Integer getStatus() {
        return response == null ? null : response.status;
    }

    public String getStatusDescription() {
        return response == null ? null : response.statusDescription;
    }

    public Long getNextPoll() {
        // Yields -1 when either Response or NextPoll is missing, so callers always get a number
        // instead of null.
        return (response == null || response.nextPoll == null ? -1 : response.nextPoll);
    }

    public List<Location> getLocations() {
        return response == null ? null : response.locations;
    }
}
