package no.talrimex.mobilkontroll.samsung.events;

/**
 * Event telling the UI whether to offer resetting the security code.
 */
public class ShowResetSecurityCodeEvent {

	private final boolean show;
	
	public ShowResetSecurityCodeEvent(boolean show){
		this.show = show;
	}
	
	/***
	 * Return whether or not we should show the reset security code option
	 */
	public boolean shouldShow(){
		return this.show;
	}
}
