/*
 * Has no fields or logic; an instance only marks that the event occurred.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class DeviceUnbootstrappedEvent {
    public DeviceUnbootstrappedEvent() {
    }
}
