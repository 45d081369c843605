package no.talrimex.mobilkontroll.samsung.events;

/**
 * Carries no data; its arrival alone triggers the spinner.
 */
public class ShowWaitingForGCMStatusEvent {
	/***
	 * When we have this event, we should display a progress spinner instead of the enrollment button 
	 * or anything else.
	 */
	public ShowWaitingForGCMStatusEvent(){}
	
}
