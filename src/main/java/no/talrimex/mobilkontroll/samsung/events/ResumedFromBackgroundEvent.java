/*
 * Immutable event carrying a single timestamp, fixed at construction and read back through its
 * getter.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class ResumedFromBackgroundEvent {
    private final long timestamp;

    public ResumedFromBackgroundEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
