/*
 * Event holding an int visibility set at construction and returned unchanged.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class TriggerMonaStatusVisibilityEvent {
	int visibility;
	
	public TriggerMonaStatusVisibilityEvent(int vis) {
		visibility = vis;
	}
	
	public int getVisibility() {
		return visibility;
	}
}
