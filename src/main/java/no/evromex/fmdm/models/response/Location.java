/*
 * Carries one location fix, either parsed from a Location XML element by Simple XML or built from
 * an Android Location for sending. The Android constructor fills accuracy, coordinates, fix time
 * and age, and the setters change only those same fields. Id, status, status description, source
 * and the radius and degree fields arrive only through parsing. Every element is optional, so the
 * getters return null for absent ones, except getStatus.
 */
package no.evromex.fmdm.models.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Location")
public class Location implements Serializable {

    @Element(name="Id", required=false)
    Integer id;

    @Element(name="Status", required=false)
    Integer status;

    @Element(name="StatusDescription", required=false)
    String statusDescription;

    /**
     * Holds the fix time in milliseconds since the epoch when the object is built from an Android
     * fix.
     */
    @Element(name="TimeStamp", required=false)
    Long timestamp;

    @Element(name="Age", required=false)
    Long age;

    @Element(name="Accuracy", required=false)
    Float accuracy;

    @Element(name="Source", required=false)
    String source;

    @Element(name="Latitude", required=false)
    Double latitude;

    @Element(name="Longitude", required=false)
    Double longitude;

    @Element(name="InnerRadius", required=false)
    Float innerRadius;

    @Element(name="OuterRadius", required=false)
    Float outerRadius;

    @Element(name="StartDegree", required=false)
    Float startDegree;

    @Element(name="StopDegree", required=false)
    Float stopDegree;

    public Location() {
    }

    /**
     * Age is measured once, at construction: a fix taken at 1,000,000 ms and read at 1,004,000 ms
     * gets age 4000, and the value is not updated afterwards.
     */
    public Location(android.location.Location location) {
        this.accuracy = location.getAccuracy();
        this.longitude = location.getLongitude();
        this.latitude = location.getLatitude();
        this.timestamp = location.getTime();
        this.age = System.currentTimeMillis() - this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getId() {
        return id;
    }

    public Integer getStatus() {
        // A missing Status reads as 0 rather than null, so callers can compare it as an int.
        return status == null ? 0 : status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getAge() {
        return age;
    }

    public Float getAccuracy() {
        return accuracy;
    }
    public String getSource() {
        return source;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getInnerRadius() {
        return innerRadius;
    }

    public Float getOuterRadius() {
        return outerRadius;
    }

    public Float getStartDegree() {
        return startDegree;
    }

    public Float getStopDegree() {
        return stopDegree;
    }
}
