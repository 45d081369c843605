/*
 * Bus event carrying the id of the device the user clicked.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class DeviceClickedEvent {
	String deviceId;
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String value) {
		deviceId = value;
	}
}
