/*
 * Marker subtype of RequestFailedEvent, adding no state or behaviour.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class PerformActionFailedEvent extends RequestFailedEvent {
}
