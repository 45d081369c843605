/*
 * Holds one MainThreadBus, created when the class loads, and returns that same instance to every
 * caller.
 */
package no.talrimex.mobilkontroll.samsung.eventbus;

public class BusProvider {

	private static final MainThreadBus BUS = new MainThreadBus();

	public static MainThreadBus getInstance() {
		return BUS;
	}
}
