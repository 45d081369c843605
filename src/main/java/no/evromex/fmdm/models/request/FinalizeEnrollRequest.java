/*
 * Builds the XML body of an AndroidEnrollFinalize request under a TMK root. The constructor has
 * the application inject Config, Functions and DeviceManager, then fills the inner request from
 * stored values and device checks. After that it applies the caller's device key, one-time
 * password, encoded security code and location consent status. Boolean device checks are sent as 1
 * or 0.
 */
package no.evromex.fmdm.models.request;

import android.text.TextUtils;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class FinalizeEnrollRequest {

	@Inject
	Config mConfig;

	@Inject
	Functions mFunctions;

	@Inject
	DeviceManager mDeviceManager;

	@Element(name = "Request", required = false)
	InnerRequest mInnerRequest;

	public FinalizeEnrollRequest(final String devicekey,
								 final String oneTimePassword,
								 final String globalSecurityCode,
								 final Integer locationEULAState) {
		((FMDMApplication) FMDMApplication.getAppContext()).inject(this);

		mInnerRequest = new InnerRequest();

		mInnerRequest.mDeviceKey = mConfig.getStringValue("key_devicekey");
		mInnerRequest.mLanguage = Locale.getDefault().toString();
		mInnerRequest.mIMEI = mConfig.getUUID(false);
		mInnerRequest.mClientVersion = mFunctions.getClientVersionFull(FMDMApplication.getAppContext());
		// Each boolean becomes 1 for true and 0 for false, so a rooted device sends IsRooted 1.
		mInnerRequest.mIsRooted = mConfig.getBooleanValue("key_isdevice_rooted") ? 1 : 0;
		mInnerRequest.mPackageName = FMDMApplication.getAppContext().getPackageName();
		mInnerRequest.mIsDeviceLockable = mDeviceManager.isDeviceLockable() ? 1 : 0;
		mInnerRequest.mIsDeviceAdminEnabled = mConfig.getBooleanValue("keyIsDeviceAdminEnabled") ? 1 : 0;

		// Replaces the device key read from Config above, so only the caller's value is sent; a
		// null argument leaves DeviceKey out.
		mInnerRequest.mDeviceKey = devicekey;
		// TextUtils.isEmpty covers both null and the empty string. Trimming happens after the
		// check, so a password of only spaces, such as " ", is sent as an empty OTP element.
		if (!TextUtils.isEmpty(oneTimePassword)) {
			mInnerRequest.mOtp = oneTimePassword.trim();
		}

		// The raw code goes to Functions for encoding; only a non-empty result is trimmed and
		// sent, otherwise GlobalSecurityCode is omitted.
		final String encodedGlobalSecurityCode = mFunctions.encodeGlobalSecurityCode(globalSecurityCode);
		if (!TextUtils.isEmpty(encodedGlobalSecurityCode)) {
			mInnerRequest.globalSecurityCode = encodedGlobalSecurityCode.trim();
		}

		// A null state leaves LocationEULAStatus out of the XML.
		mInnerRequest.setLocationEULAStatus(locationEULAState);
	}

	static class InnerRequest {

		@Element(name = "Action", required = false)
		private String mAction = "AndroidEnrollFinalize";

		@Element(name = "OTP", required = false)
		private String mOtp;

		@Element(name = "GlobalSecurityCode", required = false)
		private String globalSecurityCode;

		@Element(name = "DeviceKey", required = false)
		private String mDeviceKey;

		@Element(name = "Language", required = false)
		private String mLanguage;

		@Element(name = "IMEI", required = false)
		private String mIMEI;

		@Element(name = "ClientVersion", required = false)
		private String mClientVersion;

		@Element(name = "IsRooted", required = false)
		private Integer mIsRooted;

		@Element(name = "PackageName", required = false)
		private String mPackageName;

		@Element(name = "IsDeviceLockable", required = false)
		private Integer mIsDeviceLockable;

		@Element(name = "DeviceAdminEnabled", required = false)
		private Integer mIsDeviceAdminEnabled;

		@Element(name = "LocationEULAStatus", required = false)
		private Integer locationEULAStatus;

		public void setLocationEULAStatus(Integer locationEULAStatus) {
			this.locationEULAStatus = locationEULAStatus;
		}

	}

}
