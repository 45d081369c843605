package no.talrimex.mobilkontroll.samsung.events;

import no.talrimex.mobilkontroll.samsung.R;

import retrofit.RetrofitError;

/**
 * Posted when a location request fails; the UI shows the message chosen from the error.
 */
public class LocationFailedEvent {
	private RetrofitError mError;

	public LocationFailedEvent(RetrofitError error) {
		mError = error;
	}

	public int getErrorStringRes() {
		// Only a network error gets its own message; a null error or any other failure shows the
		// locating message.
		return mError != null && mError.isNetworkError() ? R.string.generic_network_error : R.string.locating_failed;
	}
}
