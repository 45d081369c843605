package no.talrimex.mobilkontroll.samsung.events;

/***
 * Should start updating google play services
 *
 */
public class StartUpdateGooglePlayServicesEvent {
	/**
	 * Carries no data; posting it starts the Play Services update.
	 */
	public StartUpdateGooglePlayServicesEvent(){}
}
