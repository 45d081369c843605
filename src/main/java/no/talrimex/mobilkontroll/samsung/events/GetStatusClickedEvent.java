/*
 * Immutable pair of an int forced value and a short-timeout flag. Both fields are final and set
 * once by the constructor.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class GetStatusClickedEvent {
    private final int forced;
    private final boolean useShortTimeout;

    public GetStatusClickedEvent(int forced, boolean useShortTimeout) {
        this.forced = forced;
        this.useShortTimeout = useShortTimeout;
    }

    public int getForced() {
        return forced;
    }

    public boolean isUseShortTimeout() {
        return useShortTimeout;
    }
}
