/*
 * Turns enrollment requests posted on the bus into asynchronous Retrofit calls and posts each
 * outcome back on the same bus. On success the response object is posted. On failure each handler
 * posts either a MonaAuthenticationFailed event or an empty response of the expected type that
 * carries the RetrofitError, so a subscriber to a response type sees both outcomes. The MONA flow
 * takes two steps: the authentication response yields a MonaRequestEvent, and this same service
 * picks that event up to fetch the code.
 */
package no.talrimex.mobilkontroll.samsung.eventbus;

import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import no.evromex.fmdm.models.request.EnrollRequest;
import no.evromex.fmdm.models.request.FinalizeEnrollRequest;
import no.evromex.fmdm.models.request.MonaAuthenticationRequest;
import no.evromex.fmdm.models.request.ValidateOTPRequest;
import no.evromex.fmdm.models.response.EnrollResponse;
import no.evromex.fmdm.models.response.FinalizeEnrollResponse;
import no.evromex.fmdm.models.response.MonaAuthenticationsResponse;
import no.evromex.fmdm.models.response.MonaResponse;
import no.evromex.fmdm.models.response.ValidateOTPResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.events.MonaAuthenticationFailed;
import no.talrimex.mobilkontroll.samsung.events.MonaRequestEvent;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.network.ApiManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EnrollService implements Constants {

	@Inject
	ILog mLogger;
	@Inject
	MainThreadBus mBus;

	public EnrollService() {
		((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
		mBus.register(this);
	}

	@Subscribe
	public void onRequestMONACode(MonaRequestEvent request) {
		ApiManager.getMONAWebService(request.getBaseUrl()).requestMONACode(
				request.getLastSegment(), new Callback<MonaResponse>() {

					@Override
					public void success(MonaResponse response, Response rawResponse) {
						// A successful HTTP call whose code is null or empty still counts as a
						// failure, and is posted with no error attached.
						if (TextUtils.isEmpty(response.getCode()))
							mBus.post(new MonaAuthenticationFailed());
						else
							mBus.post(response);
					}

					@Override
					public void failure(RetrofitError error) {
						mBus.post(new MonaAuthenticationFailed(error));
					}
				});

	}

	@Subscribe
	public void onMONAAuthentication(MonaAuthenticationRequest request) {
		ApiManager.getWebService(false).initializeMonaAuthentication(request,
				new Callback<MonaAuthenticationsResponse>() {

					@Override
					public void success(MonaAuthenticationsResponse response,
							Response rawResponse) {
						// The returned URL becomes the next step, which reaches onRequestMONACode
						// through the bus.
						MonaRequestEvent event = new MonaRequestEvent(response
								.getUrl());
						mBus.post(event);
					}

					@Override
					public void failure(RetrofitError error) {
						mBus.post(new MonaAuthenticationFailed(error));
					}
				});
	}

	@Subscribe
	public void onEnroll(EnrollRequest request) {
		ApiManager.getWebService(false).enroll(request,
				new Callback<EnrollResponse>() {

					@Override
					public void success(EnrollResponse response, Response rawResponse) {
						mBus.post(response);
					}

					@Override
					public void failure(RetrofitError error) {
						// An otherwise empty EnrollResponse carries the error, so subscribers to
						// EnrollResponse must check it for an error before using its fields.
						EnrollResponse res = new EnrollResponse();
						res.setRetrofitError(error);
						mBus.post(res);
					}
				});
	}

	@Subscribe
	public void onFinalizeEnroll(FinalizeEnrollRequest request) {
		ApiManager.getWebService(false).finalizeEnroll(request,
				new Callback<FinalizeEnrollResponse>() {

					@Override
					public void success(FinalizeEnrollResponse response,
							Response rawResponse) {
						mBus.post(response);
					}

					@Override
					public void failure(RetrofitError error) {
						// Failures are reported the same way as in onEnroll, inside an empty
						// response of the expected type.
						FinalizeEnrollResponse res = new FinalizeEnrollResponse();
						res.setRetrofitError(error);
						mBus.post(res);
					}
				});
	}

	@Subscribe
	public void onValidateOtp(ValidateOTPRequest request) {
		ApiManager.getWebService(false).validateOTP(request,
				new Callback<ValidateOTPResponse>() {

					@Override
					public void success(ValidateOTPResponse respone,
							Response rawResponse) {
						mBus.post(respone);
					}

					@Override
					public void failure(RetrofitError error) {
						ValidateOTPResponse res = new ValidateOTPResponse();
						// This response type records the failure through setError rather than
						// setRetrofitError.
						res.setError(error);
						mBus.post(res);
					}
				});
	}
}
