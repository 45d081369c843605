package no.talrimex.mobilkontroll.samsung.events;

/**
 * Posted by the device admin receiver when the device password changes.
 */
public class PasswordChangedEvent {
}
