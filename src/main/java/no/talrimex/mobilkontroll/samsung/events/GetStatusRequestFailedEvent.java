/*
 * Subclass of RequestFailedEvent adding no state, so only its type sets it apart.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class GetStatusRequestFailedEvent extends RequestFailedEvent {

    public GetStatusRequestFailedEvent() {
    }
}
