package no.talrimex.mobilkontroll.samsung.events;

/**
 * Event telling a wizard step whether its Next button is enabled.
 */
public class NextButtonEnableEvent {
	/**
	 * Posted with true after an OTP network error so the user can retry.
	 */
	public NextButtonEnableEvent(boolean enable){
		this.enable = enable;
	}
	boolean enable;
	public boolean isEnable(){
		return enable;
	}
}
