package no.talrimex.mobilkontroll.samsung.events;

/**
 * Defines the event of wanting to push register
 */
public class RegisterGcmEvent {

    public RegisterGcmEvent() {

    }
}
