/*
 * Wraps the Exception passed to the constructor and returns it unchanged through getException.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class GcmRegisteredFailedEvent {
    private Exception mException;

    public Exception getException() {
        return mException;
    }

    public GcmRegisteredFailedEvent(Exception exception) {
        mException = exception;
    }
}
