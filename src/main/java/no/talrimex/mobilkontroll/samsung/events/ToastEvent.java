/*
 * Event carrying a toast text, given either as a literal message or as a string resource id; the
 * unset field stays null.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class ToastEvent {
	private String message;
	private Integer resId;
	
	public ToastEvent(String message) {
		this.message = message;
	}
	
	public ToastEvent(int resId) {
		this.resId = resId;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public Integer getResId() {
		return resId;
	}
}
