/*
 * Carries one int registration-method value, fixed at construction and read back through its
 * getter.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class UpdateRegistrationMethodEvent {
	private final int registationMethod;
	
	public UpdateRegistrationMethodEvent(int registationMethod){
		this.registationMethod = registationMethod;
	}
	
	public int getRegistationMethod(){
		return this.registationMethod;
	}

}
