/*
 * Builds the XML body for a "RegisterSecureEmail" action under a TMK root. The constructor injects
 * Config, Functions and DeviceManager through the application. It fills a nested Request element
 * with the given email plus the device key, identifiers, locale, client version, push token, root
 * flag and lock capability. setGlobalSecurityCode may then add an encoded code.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class RegisterSecureEmailRequest
{
	@Inject Config mConfig;
	@Inject Functions mFunctions;
	@Inject DeviceManager mDeviceManager;


	public RegisterSecureEmailRequest(String email)
	{
		((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
		innerRequest = new InnerRequest();

		innerRequest.mClientVersion = mFunctions.getClientVersionFull(FMDMApplication.getAppContext());
		innerRequest.mIMSI = mConfig.getStringValue("key_imsi_v2");
		innerRequest.mICCID = mConfig.getStringValue("key_iccid_v2");
		innerRequest.mIsRooted = mConfig.getBooleanValue("key_isdevice_rooted");
		innerRequest.mGCMToken = mConfig.getStringValue("key_gcm_reg_id");
		innerRequest.mPackageName = FMDMApplication.getAppContext().getPackageName();
		innerRequest.mIsDeviceLockable = mDeviceManager.isDeviceLockable();
		innerRequest.imei = mConfig.getUUID(false);
		innerRequest.deviceKey = mConfig.getStringValue("key_devicekey");
		innerRequest.language = Locale.getDefault().toString();
		// The email is stored as passed, with no check for null or format.
		innerRequest.email = email;
	}
	@Element(name = "Request", required = false)
	InnerRequest innerRequest;

	public void setGlobalSecurityCode(String code) {
		// Unlike the global security code request, no security key is ever used here, and the
		// encoded result is trimmed. The encoding must therefore not return null, since trim is
		// called on it.
		innerRequest.globalSecurityCode = mFunctions.encodeGlobalSecurityCode(code).trim();
	}

	/**
	 * The field names differ from the element names: for example, email is written as SecureEmail
	 * and imei as IMEI. The annotations, not the field names, decide the XML.
	 */
	static class InnerRequest
	{
		@Element(name = "Action", required = false)
		String action = "RegisterSecureEmail";

		@Element(name = "SecureEmail", required = false)
		private String email;

		@Element(name = "IMEI", required = false)
		String imei;

		@Element(name = "DeviceKey", required = false)
		String deviceKey;
		@Element(name = "Language", required = false)
		String language;

		@Element(name = "ClientVersion", required = false)
		private String mClientVersion;
		@Element(name = "IMSI", required = false)
		private String mIMSI;
		@Element(name = "ICCID", required = false)
		private String mICCID;
		@Element(name = "IsRooted", required = false)
		private Boolean mIsRooted;
		@Element(name = "GCMToken", required = false)
		private String mGCMToken;
		@Element(name = "PackageName", required = false)
		private String mPackageName;
		@Element(name = "IsDeviceLockable", required = false)
		private Boolean mIsDeviceLockable;

		@Element(name = "GlobalSecurityCode", required = false)
		String globalSecurityCode;
	}
}
