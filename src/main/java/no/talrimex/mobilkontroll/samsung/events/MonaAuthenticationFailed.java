package no.talrimex.mobilkontroll.samsung.events;

import retrofit.RetrofitError;

/**
 * Posted when MONA authentication fails; the error is null when the server answered without a
 * code.
 */
public class MonaAuthenticationFailed {
	/**
	 * Null unless the RetrofitError constructor was used.
	 */
	private RetrofitError mError;

	public MonaAuthenticationFailed() {
	}

	public MonaAuthenticationFailed(RetrofitError error) {
		mError = error;
	}

	public RetrofitError getError() {
		return mError;
	}
}
