package no.talrimex.mobilkontroll.samsung.events;

/***
 * Should start registration for GCM
 *
 */
public class StartRegisterGcmEvent {
	/**
	 * Carries no data; posting it starts GCM registration.
	 */
	public StartRegisterGcmEvent(){}
}
