/*
 * Marker event type that adds nothing to the request-failure event it extends.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class AppReputationFailedEvent extends RequestFailedEvent {

}
