/*
 * Carries no data; its type alone signals that adding an account should start.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class StartAddAccountEvent {
	public StartAddAccountEvent(){}
}
