/*
 * Carries a sibling client's enrolment from the handover response to the wizard: the constructor
 * fixes the keys, password policy and interval settings, and only the global security code is
 * added later through its setter. ActivityWizard.onKeysHandedOver reads every getter and stores
 * each value in Config, then marks the enrolment finalized.
 */
package no.talrimex.mobilkontroll.samsung.events;

/**
 * Keys and settings handed over by a trusted sibling client. The interval values are in
 * milliseconds; the global security code is only set when the sibling sent one.
 */
public class KeysHandedOverEvent {
	private String deviceKey;
	private String serverKey;
	private String securityKey;
	private String globalSecurityCode;
	/**
	 * Boxed, so a policy value the creator did not supply can be passed as null rather than a
	 * number; ActivityWizard hands these straight to Config.
	 */
	private Integer passwordQuality;
	private Integer passwordMinimumLength;
	private Integer maximumFailedAttempts;
	private Integer maximumLockTimeout;
	/**
	 * Primitive, unlike the boxed policy fields, so these always hold a number and a flag even
	 * when the sender had no setting to pass.
	 */
	private long roamingInterval;
	private boolean roamingIntervalEnabled;
	private long interval;
	private boolean intervalEnabled;

	/**
	 * dk and sk are the device and server keys, in that order. The global security code is not a
	 * constructor argument and stays null until setGlobalSecurityCode is called.
	 */
	public KeysHandedOverEvent(String dk, String sk, String securityKey, Integer passwordQuality,
			Integer passwordMinimumLength, Integer maximumFailedAttempts, Integer maximumLockTimeout,
			long roamingInterval, boolean roamingIntervalEnabled, long interval, boolean intervalEnabled) {
		this.deviceKey = dk;
		this.serverKey = sk;
		this.securityKey = securityKey;
		this.passwordQuality = passwordQuality;
		this.passwordMinimumLength = passwordMinimumLength;
		this.maximumFailedAttempts = maximumFailedAttempts;
		this.maximumLockTimeout = maximumLockTimeout;
		this.roamingInterval = roamingInterval;
		this.roamingIntervalEnabled = roamingIntervalEnabled;
		this.interval = interval;
		this.intervalEnabled = intervalEnabled;
	}

	/**
	 * Optional; ActivityWizard stores it as the PIN only when it is non-empty.
	 */
	public void setGlobalSecurityCode(String globalSecurityCode) {
		this.globalSecurityCode = globalSecurityCode;
	}

	public String getGlobalSecurityCode() {
		return globalSecurityCode;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public String getServerKey() {
		return serverKey;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public Integer getPasswordQuality() {
		return passwordQuality;
	}

	public Integer getPasswordMinimumLength() {
		return passwordMinimumLength;
	}

	public Integer getMaximumFailedAttempts() {
		return maximumFailedAttempts;
	}

	public Integer getMaximumLockTimeout() {
		return maximumLockTimeout;
	}

	public long getRoamingInterval() {
		return roamingInterval;
	}

	public boolean isRoamingIntervalEnabled() {
		return roamingIntervalEnabled;
	}

	public long getInterval() {
		return interval;
	}

	public boolean isIntervalEnabled() {
		return intervalEnabled;
	}
}
