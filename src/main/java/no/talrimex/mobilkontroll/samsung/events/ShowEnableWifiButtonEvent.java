/*
 * Carries one flag telling whether the enable-Wi-Fi button should be visible.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class ShowEnableWifiButtonEvent {
	public ShowEnableWifiButtonEvent(boolean visible){
		this.visible = visible;
	}
	boolean visible;
	public boolean isVisible(){
		return visible;
	}
}
