/*
 * Mutable carrier of a message and a UserFeedbackEvent type. The type defaults to INFORMATION
 * until setType is called.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class EulaReportFailed {
	private String message;
	private UserFeedbackEvent.Type type = UserFeedbackEvent.Type.INFORMATION;
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public UserFeedbackEvent.Type getType() {
		return type;
	}
	public void setType(UserFeedbackEvent.Type type) {
		this.type = type;
	}
}
