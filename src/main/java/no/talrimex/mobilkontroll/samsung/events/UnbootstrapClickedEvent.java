/*
 * Event holding a device id string; it stays null until setDeviceId is called.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class UnbootstrapClickedEvent {
	String deviceId;
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String value) {
		deviceId = value;
	}
}
