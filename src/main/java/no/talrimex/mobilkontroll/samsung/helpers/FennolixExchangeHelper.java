package no.talrimex.mobilkontroll.samsung.helpers;

import android.text.TextUtils;

import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.TDCommunicationService;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.global.ExchangeSettings;

public class FennolixExchangeHelper {

	private final ExchangeSettings es;

	/**
	 * Constructor requiring exchange settings
	 * @param exchangeSettings settings record for this instance
	 */
	public FennolixExchangeHelper(ExchangeSettings exchangeSettings) {
		this.es = exchangeSettings;
	}

	/**
	 * Helper to find out if Fennolix TouchDown is available at the device
	 * @return true if Touchdown is installed, otherwise false
	 */
	public static boolean isFennoLixInstalled(){
		RegisterRequest req = new RegisterRequest();
		// Installed means the TouchDown package name lookup returned non-null.
		req.agentPackageName = TDCommunicationService.getTDPackageName(FMDMApplication.getAppContext());
		return req.agentPackageName != null;
	}



	/**
	 * Validates the exchange settings.
	 * RegisterRequest.clientConfiguration is not validated
	 * @return 0 if all is ok, otherwise error code
	 */
	public int validate() {
		// Validate email address and licence
		if (!validateFennoLixExchangeSetup() && !validateFennoLixLicenceSetup()) {
			// Error is raised only when both checks fail; a licence key alone, or full server
			// settings alone, passes.
			return ErrorCodes.ERROR_EXCHANGE_MISSING_PARAMETERS;
		}
		return 0;
	}

	/**
	 * Verify required exchange settings are present
	 * @return true if settings are set, else false
	 */
	private boolean validateFennoLixExchangeSetup(){
		// Server, email address and username must all be non-empty.
		return !(TextUtils.isEmpty(es.mServer) ||
				TextUtils.isEmpty(es.mEmailAddress) ||
				TextUtils.isEmpty(es.mUsername));
	}
	
	/**
	 * Verify the required licence settings are present
	 * @return true if settings are set, else false
	 */
	private boolean validateFennoLixLicenceSetup(){
		return !TextUtils.isEmpty(es.mLicenceKey);
	}

	/**
	 * Method to find is if client must provide further user input
	 * @return true if further input is needed
	 */
	public boolean needUserInput() {
		return TextUtils.isEmpty(es.mPassword);
	}

	/**
	 * Sets up the exchange account through TouchDown. Without complete exchange
	 * settings only the licence key is sent; otherwise the full settings are sent
	 * if a password is present.
	 * @return 0 if ok, otherwise error code
	 */
	public int setupAccount() {
		int retval = 0;

		
		// Without full exchange settings only the licence key is registered and the password is
		// not checked.
		if (!validateFennoLixExchangeSetup()) {
			RegisterRequest req = new RegisterRequest();
			req.agentPackageName = TDCommunicationService.getTDPackageName(FMDMApplication.getAppContext());
			req.agentServiceClassName = "com.garravel.android.aidl.MDMAgentService";
			req.clientPackageName = FMDMApplication.getAppContext().getPackageName();
			req.clientServiceClassName = "com.garravel.android.aidl.TDCommunicationService";
			req.isResponse = 0;
			// Both branches build the same request; they differ only in sending the licence key or
			// the full settings.
			req.clientName = "EXAMPLECO";

			TDCommunicationService.sendRegistrationCommand(FMDMApplication.getAppContext(),
					req, es.mLicenceKey);
		} else {
			if (!TextUtils.isEmpty(es.mPassword)) {
				
				
				RegisterRequest req = new RegisterRequest();
				req.agentPackageName = TDCommunicationService.getTDPackageName(FMDMApplication.getAppContext());
				req.agentServiceClassName = "com.garravel.android.aidl.MDMAgentService";
				req.clientPackageName = FMDMApplication.getAppContext().getPackageName();
				req.clientServiceClassName = "com.garravel.android.aidl.TDCommunicationService";
				req.isResponse = 0;
				req.clientName = "EXAMPLECO";

				TDCommunicationService.sendRegistrationCommand(FMDMApplication.getAppContext(),
						req, es);

			} else {
				// Full settings but no password; needUserInput reports the same condition.
				retval = ErrorCodes.ERROR_EXCHANGE_ADDED;
			}
		}
		return retval;
	}

}
