package no.talrimex.mobilkontroll.samsung.events;

/**
 * Result of an ELM licence activation, as broadcast by the device-policy SDK.
 */
public class LicenseActivatedEvent {
	private boolean success;
	/**
	 * Stays 0 unless setErrorCode is called after construction.
	 */
	private int errorCode;

	public LicenseActivatedEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
