package no.talrimex.mobilkontroll.samsung.events;

/***
 * When we have signalled that we should register the device, we should start the registration wizard prompting the user
 * for organization and username info.
 *
 */
public class StartRegistrationWizardEvent {

	/***
	 * Simple constructor
	 */
	public StartRegistrationWizardEvent(){
		
	}
	
}
