package no.talrimex.mobilkontroll.samsung.events;

/**
 * Posted when the server has stored the location EULA answer.
 */
public class LocationEulaUpdatedEvent {
	/**
	 * True when the stored answer accepts the EULA.
	 */
	private boolean accepted;

	public LocationEulaUpdatedEvent(boolean accepted) {
		this.accepted = accepted;
	}

	public boolean isAccepted() {
		return accepted;
	}
}
