/*
 * Subclass of RequestFailedEvent with no added fields, so only its type sets it apart.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class GetApplicationsFailedEvent extends RequestFailedEvent {

    public GetApplicationsFailedEvent() {
    }
}
