/*
 * Builds the XML body of a DownloadFile request: a TMK root wraps one Request element holding
 * device and session identifiers read from Config and the client version from Functions. The
 * constructor first has the application inject Config and Functions and only then reads them, so
 * moving any read above that call leaves the fields null. The file name, location and download
 * page are kept only for callers.
 */
package no.evromex.fmdm.models.request;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class DownloadFileRequest {

	private static final String ACTION = "DownloadFile";

	@Inject
	Config mConfig;

	@Inject
	Functions mFunctions;

	@Element(name = "Request")
	InnerRequest mInnerRequest;

	/**
	 * Has no Simple XML annotation, so it is not written into the request body; the same holds for
	 * the location and download page.
	 */
	private String mFilename;

	private String mLocation;

	private String mDownloadPage;

	public DownloadFileRequest(final String filename,
			final String location, final String downloadPage) {

		((FMDMApplication) FMDMApplication.getAppContext()).inject(this);

		mFilename = filename;
		mLocation = location;
		mDownloadPage = downloadPage;

		mInnerRequest = new InnerRequest();

		mInnerRequest.mClientVersion = mFunctions.getClientVersionFull();
		mInnerRequest.mImei = mConfig.getUUID(true);
		mInnerRequest.mImsi = mConfig.getStringValue("key_imsi_v2");
		mInnerRequest.mIccid = mConfig.getStringValue("key_iccid_v2");
		mInnerRequest.mDeviceKey = mConfig.getStringValue("key_devicekey");
		mInnerRequest.mSessionKey = mConfig.getStringValue("key_sessionkey");
	}

	static class InnerRequest {

		/**
		 * Every inner element is optional, so a null value is left out of the XML instead of
		 * making serialization fail.
		 */
		@Element(name = "Action", required = false)
		String mAction = ACTION;

		@Element(name = "ClientVersion", required = false)
		String mClientVersion;

		@Element(name = "IMEI", required = false)
		String mImei;

		@Element(name = "IMSI", required = false)
		String mImsi;

		@Element(name = "ICCID", required = false)
		String mIccid;

		@Element(name = "DeviceKey", required = false)
		String mDeviceKey;

		@Element(name = "SessionKey", required = false)
		String mSessionKey;

	}

	public String getFilename() {
		return mFilename;
	}

	public String getLocation() {
		return mLocation;
	}

	public String getDownloadPage() {
		return mDownloadPage;
	}

}
