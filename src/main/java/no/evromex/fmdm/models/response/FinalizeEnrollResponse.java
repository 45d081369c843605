/*
 * Parses the TMK reply that finalizes enrollment into a status code and description, and
 * separately carries a Retrofit network error set by the caller.
 */
package no.evromex.fmdm.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import retrofit.RetrofitError;

@Root(name = "TMK")
public class FinalizeEnrollResponse {
	/**
	 * Not mapped from XML; it stays null until setRetrofitError is called.
	 */
	private RetrofitError mRetrofitError = null;

	public RetrofitError getNetworkError() {
		return mRetrofitError;
	}

	public void setRetrofitError(RetrofitError error) {
		mRetrofitError = error;
	}

	@Element(name = "Response")
	InnerResponse mInnerResponse;

	public int getStatus() {
		return mInnerResponse.mStatus;
	}

	public String getStatusDescription() {
		return mInnerResponse.mStatusDescription;
	}

	static class InnerResponse {
		@Element(name = "StatusDescription")
		private String mStatusDescription;

		@Element(name = "Status")
		private int mStatus = 0;
	}

}
