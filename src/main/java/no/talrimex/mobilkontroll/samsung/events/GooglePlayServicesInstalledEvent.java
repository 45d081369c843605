/*
 * Carries no data: an empty public constructor, with only its type to mark the event.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class GooglePlayServicesInstalledEvent {
    public GooglePlayServicesInstalledEvent() {
    }
}
