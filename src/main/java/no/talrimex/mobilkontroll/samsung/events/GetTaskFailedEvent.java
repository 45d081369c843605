/*
 * Stores the RetrofitError given to its constructor in a private field.
 */
package no.talrimex.mobilkontroll.samsung.events;

import retrofit.RetrofitError;

public class GetTaskFailedEvent {
    private RetrofitError mError;

    public GetTaskFailedEvent(RetrofitError error) {
        mError = error;
    }
}
