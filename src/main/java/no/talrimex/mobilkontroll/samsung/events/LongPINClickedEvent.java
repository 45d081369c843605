package no.talrimex.mobilkontroll.samsung.events;

/**
 * Posted when the user asks for a long PIN to add a device.
 */
public class LongPINClickedEvent {
}
