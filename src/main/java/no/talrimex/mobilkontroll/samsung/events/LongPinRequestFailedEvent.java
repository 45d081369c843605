package no.talrimex.mobilkontroll.samsung.events;

/**
 * Posted when requesting a long PIN fails
 */
public class LongPinRequestFailedEvent extends RequestFailedEvent {

}
