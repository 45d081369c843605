package no.talrimex.mobilkontroll.samsung.events;

/**
 * Defines the event of failing to register the global security code
 */
public class RegisterGlobalSecurityCodeFailed {

    public RegisterGlobalSecurityCodeFailed() {

    }
}
