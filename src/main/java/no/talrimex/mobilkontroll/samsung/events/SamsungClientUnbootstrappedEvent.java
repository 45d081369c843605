/*
 * Immutable event carrying one boolean flag, fixed at construction, that subscribers read through
 * isUnbootstrapped.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class SamsungClientUnbootstrappedEvent {
    private final boolean unbootstrapped;

    public SamsungClientUnbootstrappedEvent(boolean unbootstrapped) {
        this.unbootstrapped = unbootstrapped;
    }

    public boolean isUnbootstrapped() {
        return unbootstrapped;
    }
}
