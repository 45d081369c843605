/*
 * Carries a single Wi-Fi enabled flag, set at construction and read through isEnabled.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class WifiConnectionChangedEvent {
	boolean enabled;
	
	public WifiConnectionChangedEvent(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
