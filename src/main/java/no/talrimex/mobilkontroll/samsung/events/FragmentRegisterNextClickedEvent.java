/*
 * Carries the id passed in as regid and returns it unchanged from getRegistrationId; it has no
 * setter.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class FragmentRegisterNextClickedEvent {
    private String registrationId;

    public FragmentRegisterNextClickedEvent(String regid) {
        this.registrationId = regid;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
