/*
 * Builds the XML body of an EulaReport request under a TMK root, carrying device identifiers, the
 * default locale, the client version and the location consent status. The constructor has the
 * application inject Config and Functions before it reads them. It then fills everything except
 * the status, which callers set afterwards through setLocationEULAStatus.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class EulaReport {

	@Inject
	Config mConfig;

	@Inject
	Functions mFunctions;

	@Element(name = "Request", required = false)
	Request request;

	static class Request {

		@Element(name = "Action", required = false)
		String action;

		@Element(name = "Language", required = false)
		String language;

		@Element(name = "IMEI", required = false)
		String imei;

		@Element(name = "DeviceKey", required = false)
		String deviceKey;

		/**
		 * Stays null until set, and Simple XML then leaves the LocationEULAStatus element out.
		 */
		@Element(name = "LocationEULAStatus", required = false)
		Integer locationEULAStatus;

		@Element(name = "ClientVersion", required = false)
		String clientVersion;

		public void setLocationEULAStatus(Integer locationEULAStatus) {
			this.locationEULAStatus = locationEULAStatus;
		}

		public Integer getLocationEULAStatus() {
			return locationEULAStatus;
		}

	}

	public EulaReport() {
		((FMDMApplication) FMDMApplication.getAppContext()).inject(this);

		request = new EulaReport.Request();
		request.imei = mConfig.getUUID(false);
		request.deviceKey = mConfig.getStringValue("key_devicekey");
		request.action = "EulaReport";
		request.language = Locale.getDefault().toString();
		request.clientVersion = mFunctions.getClientVersionFull();
	}

	/**
	 * Passes the value straight through; null is accepted and removes the status from the XML
	 * again.
	 */
	public void setLocationEULAStatus(Integer locationEULAStatus) {
		request.setLocationEULAStatus(locationEULAStatus);
	}

	/**
	 * Status of accepting the location service.
	 * 
	 * @return integer representation of status, 0 when not set.
	 * */
	public Integer getLocationEULAStatus() {
		return request.getLocationEULAStatus() == null ? 0 : request
				.getLocationEULAStatus();
	}

}
