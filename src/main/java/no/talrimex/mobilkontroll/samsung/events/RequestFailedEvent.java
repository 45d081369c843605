package no.talrimex.mobilkontroll.samsung.events;

/**
 * Base of the self-service failure events: the server status (or 200700 for no network, 200701
 * for any other network error) and the server's description, which may be null.
 */
public class RequestFailedEvent {
	/**
	 * Stays 0 until setStatus is called, so an unset failure reads as status 0.
	 */
	private int mStatus;
	private String mDescription;

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}
}
