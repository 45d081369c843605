package no.talrimex.mobilkontroll.samsung.events;

/**
 * Posted when the user toggles the location EULA.
 */
public class OnLocationEulaCheckedEvent {
	/**
	 * Carries the checkbox state at the moment it was toggled.
	 */
	public OnLocationEulaCheckedEvent(boolean checked){
		this.checked = checked;
	}
	boolean checked;
	public boolean isChecked(){
		return checked;
	}
}
