/*
 * Builds the XML body for a "RegisterGlobalSecuritycode" action, with a nested Request element
 * under a TMK root. The constructor injects Config, Functions and DeviceManager through the
 * application. It then copies the device key, identifiers, locale, client version, push token,
 * root flag and lock capability into the inner request. Callers then set the new and old security
 * codes, which go through Functions encoding. They may also set a security key, and whether that
 * key is empty decides which encoding form the new code uses.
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
public class RegisterGlobalSecurityCodeRequest {

	public boolean isFromSettings() {
		return fromSettings;
	}

	public void setFromSettings(boolean fromSettings) {
		this.fromSettings = fromSettings;
	}

	boolean fromSettings = false;
	@Inject Config mConfig;
	@Inject Functions mFunctions;
	@Inject DeviceManager mDeviceManager;

	public RegisterGlobalSecurityCodeRequest()
	{
		((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
		mInnerRequest = new InnerRequest();

		mConfig.shouldSendSimChange();
		mInnerRequest.mDeviceKey = mConfig.getStringValue("key_devicekey");
		mInnerRequest.mLanguage = Locale.getDefault().toString();
		mInnerRequest.mIMEI = mConfig.getUUID(false);
		mInnerRequest.mClientVersion = mFunctions.getClientVersionFull(FMDMApplication.getAppContext());
		mInnerRequest.mIMSI = mConfig.getStringValue("key_imsi_v2");
		mInnerRequest.mICCID = mConfig.getStringValue("key_iccid_v2");
		mInnerRequest.mIsRooted = mConfig.getBooleanValue("key_isdevice_rooted");
		mInnerRequest.mGCMToken = mConfig.getStringValue("key_gcm_reg_id");
		mInnerRequest.mPackageName = FMDMApplication.getAppContext().getPackageName();
		mInnerRequest.mIsDeviceLockable = mDeviceManager.isDeviceLockable();
	}

	@Element(name = "Request", required = false)
	InnerRequest mInnerRequest;

	/**
	 * If the stored key_sk is missing or empty, a newly generated key replaces any key set earlier
	 * through setSecurityKey. Otherwise the inner key is left as callers set it, so setSecurityKey
	 * must run before this method for that key to be used. A non-empty inner key selects the
	 * two-argument encoding, and a null or empty one selects the one-argument encoding.
	 */
	public void setGlobalSecurityCode(String globalSecurityCode)
	{
		if (!mConfig.hasKey("key_sk") || TextUtils.isEmpty(mConfig.getStringValue("key_sk"))) {
			mInnerRequest.setSecurityKey(mFunctions.generateSK());
		}

		if (!TextUtils.isEmpty(mInnerRequest.getSecurityKey())) {
			// If we have a key, use it to encode the global security code
			mInnerRequest.setGlobalSecurityCode(mFunctions.encodeGlobalSecurityCode(globalSecurityCode, mInnerRequest.getSecurityKey()));
		}
		else {
			// Otherwise use the old way
			mInnerRequest.setGlobalSecurityCode(mFunctions.encodeGlobalSecurityCode(globalSecurityCode));
		}

	}

	/**
	 * The old code is always encoded with the one-argument form, whatever security key is set.
	 */
	public void setOldGlobalSecurityCode(String oldGlobalSecurityCode)
	{
		mInnerRequest.setOldGlobalSecurityCode(mFunctions.encodeGlobalSecurityCode(oldGlobalSecurityCode));
	}

	public void setSecurityKey(String securityKey)
	{
		mInnerRequest.setSecurityKey(securityKey);
	}

	public String getSecurityKey()
	{
		return mInnerRequest.getSecurityKey();
	}

	/**
	 * Maps to the Request element, where each annotated field becomes a child element. None is
	 * required, so fields left null, such as an unset OldGlobalSecurityCode, need no value.
	 */
	static class InnerRequest
	{
		@Element(name = "Action", required = false)
		private String mAction = "RegisterGlobalSecuritycode";
		@Element(name = "DeviceKey", required = false)
		private String mDeviceKey;
		@Element(name = "Language", required = false)
		private String mLanguage;
		@Element(name = "IMEI", required = false)
		private String mIMEI;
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
		private String globalSecurityCode;
		@Element(name = "OldGlobalSecurityCode", required = false)
		private String oldGlobalSecurityCode;
		@Element(name = "SecurityKey", required = false)
		private String securityKey;

		public void setGlobalSecurityCode(String globalSecurityCode)
		{
			this.globalSecurityCode = globalSecurityCode;
		}

		public void setOldGlobalSecurityCode(String oldGlobalSecurityCode)
		{
			this.oldGlobalSecurityCode = oldGlobalSecurityCode;
		}

		public void setSecurityKey(String securityKey)
		{
			this.securityKey = securityKey;
		}

		public String getSecurityKey()
		{
			return  securityKey;
		}
	}
}
