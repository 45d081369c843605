/*
 * Carries an isEnrolling flag, which the boolean constructor can set.
 */
package no.talrimex.mobilkontroll.samsung.events;

/***
 * Should start the device admin activity.
 *
 */
public class StartEnableDeviceadminEvent {


	public StartEnableDeviceadminEvent(){}
	public StartEnableDeviceadminEvent(boolean isEnrolling){
		this.isEnrolling = isEnrolling;
	}
	
	/**
	 * Defaults to true, so the no-argument constructor yields an enrolling event.
	 */
	boolean isEnrolling = true;
	
	public boolean isEnrolling(){
		return isEnrolling;
	}
}
