/*
 * Builds the XML body of a GetApplications request under a TMK root. The constructor has the
 * application inject Config and Functions. It then fills the inner request with device
 * identifiers, the stored time of the last app store update and whether a Google account exists.
 * Language, action and the tablet flag come from the inner class's field initializers when it is
 * created.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class GetApplicationsRequest {

	@Inject
	Config mConfig;

	@Inject
	Functions mFunctions;

	@Element(name = "Request", required = false)
	InnerRequest innerRequest;

	public GetApplicationsRequest() {
		((FMDMApplication) FMDMApplication.getAppContext()).inject(this);

		innerRequest = new InnerRequest();
		innerRequest.imei = mConfig.getUUID(false);
		innerRequest.deviceKey = mConfig.getStringValue("key_devicekey");
		innerRequest.lastRequestTimeStamp = mConfig
				.getLongValue("key_lastappstore_update");
		// True gives 1 and false gives 0.
		innerRequest.isGoogleAccountPresent = mFunctions.hasGoogleAccount() ? 1
				: 0;
	}

	static class InnerRequest {

		@Element(name = "Action", required = false)
		String action = Tasks.TaskType.GetApplications.name();

		@Element(name = "Language", required = false)
		String language = Locale.getDefault().toString();

		@Element(name = "IMEI", required = false)
		String imei;

		@Element(name = "DeviceKey", required = false)
		String deviceKey;

		@Element(name = "LastRequestTimeStamp", required = false)
		Long lastRequestTimeStamp;

		@Element(name = "GoogleAccountPresent", required = false)
		Integer isGoogleAccountPresent;

		/**
		 * Compares the screen_type string resource to phone: phone gives 0 and any other value
		 * gives 1.
		 */
		@Element(name = "IsTablet", required = false)
		Integer isTablet = FMDMApplication.getAppContext()
				.getString(R.string.screen_type).equals("phone") ? 0 : 1;

	}

}
