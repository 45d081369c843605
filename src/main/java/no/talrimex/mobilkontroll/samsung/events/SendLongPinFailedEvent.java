package no.talrimex.mobilkontroll.samsung.events;

/**
 * Posted when sending the long PIN fails
 */
public class SendLongPinFailedEvent extends RequestFailedEvent {

}
