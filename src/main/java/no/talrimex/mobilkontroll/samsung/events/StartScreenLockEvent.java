package no.talrimex.mobilkontroll.samsung.events;

/***
 * Tells that you should start the screen lock.
 *
 */
public class StartScreenLockEvent {
	/**
	 * Carries no data; posting it starts the screen lock.
	 */
	public StartScreenLockEvent(){}
}
