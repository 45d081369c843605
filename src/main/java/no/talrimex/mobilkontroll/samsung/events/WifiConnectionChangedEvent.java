package no.talrimex.mobilkontroll.samsung.events;

/**
 * Event for a change in Wi-Fi connection state.
 */
public class WifiConnectionChangedEvent {
	boolean enabled;
	
	public WifiConnectionChangedEvent(boolean disabled) {
		// the argument is not stored; enabled keeps its default value
		enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
