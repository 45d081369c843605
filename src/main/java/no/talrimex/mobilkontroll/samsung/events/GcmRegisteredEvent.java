/*
 * Carries the token given to the constructor; getGcmToken returns it unchanged, and there is no
 * setter.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class GcmRegisteredEvent {

    private String mGcmToken;

    public String getGcmToken() {
        return mGcmToken;
    }

    public GcmRegisteredEvent(String GcmToken) {
        mGcmToken = GcmToken;
    }
}
