package no.talrimex.mobilkontroll.samsung.events;

/**
 * Event toggling the progress spinner; text stays null unless set.
 */
public class ShowProgressSpinnerEvent {

	private boolean show;
	
	public ShowProgressSpinnerEvent(boolean show){
		this.show = show;
	}
	
	/***
	 * Returns true if we should show a progress spinner, and false otherwise
	 */
	public boolean shouldShow(){
		return this.show;
	}
	
	private String text;
	
	/***
	 * Set the progress text
	 */
	public void setText(String text){
		this.text = text;
	}
	
	/***
	 * Get the progress text
	 */
	public String getText(){
		return this.text;
	}
	
}
