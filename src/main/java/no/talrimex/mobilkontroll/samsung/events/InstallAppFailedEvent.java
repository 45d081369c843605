/*
 * Subclass of RequestFailedEvent with no added state, identified only by its type.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class InstallAppFailedEvent extends RequestFailedEvent {

    public InstallAppFailedEvent() {
    }
}
