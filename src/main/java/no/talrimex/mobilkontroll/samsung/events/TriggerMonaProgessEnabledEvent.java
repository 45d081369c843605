/*
 * Event carrying an int visibility value, which getVisibility returns unchanged.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class TriggerMonaProgessEnabledEvent {
	int visibility;
	
	public TriggerMonaProgessEnabledEvent(int visibility) {
		this.visibility = visibility;
	}
	
	public int getVisibility() {
		return visibility;
	}
}
