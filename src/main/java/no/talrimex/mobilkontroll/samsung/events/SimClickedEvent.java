package no.talrimex.mobilkontroll.samsung.events;

import no.evromex.fmdm.models.response.SIM;

/***
 * Is sent when a SIM card in the list of SIMs seen by the client is clicked
 *
 */
public class SimClickedEvent {

	public SimClickedEvent(SIM sim){
		this.sim = sim;
	}
	
	private final SIM sim;
	
	/***
	 * Returns the SIM card that was clicked on
	 */
	public SIM getSim(){
		return this.sim;
	}
}
