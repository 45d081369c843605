/*
 * Recomputes a device's risk factors and stores each one on its `RiskFactorTypeEnum` constant as a
 * severity number plus a short detail string. `updateRiskFactors` is the single entry point: it
 * runs the malware, scan-recency and OS-version scorers, then sets the host checks. Most
 * severities are scaled so a value of 1 means half of the factor's range. A detail string is empty
 * whenever its severity is zero.
 */
package com.obdator.engine;

import android.content.Context;
import android.os.Build;

import com.obdator.engine.RiskScore.BandTypeEnum;
import com.obdator.engine.RiskScore.RiskFactorTypeEnum;

import java.util.Date;

class RiskFactorUpdater {

	/**
	 * Every call overwrites all the factors it touches, so the values always reflect the latest
	 * call.
	 */
	public void updateRiskFactors(Context context) {
		updateMalwareFactors(context);
		updateScanRecency(context);
		updateOsVersionFactor();

		// Configure host security details
		// Rooted
		boolean isRooted = HostSecurityChecks.isRooted();
		// Boolean checks map to severity 0 or 1, and only a positive severity gets a detail tag.
		double sev = (isRooted) ? 1 : 0;
		RiskFactorTypeEnum.DeviceRooted.setData(sev, (sev > 0) ? "rooted=1" : "");
		// Debuggable
		boolean isDebuggable = HostSecurityChecks.isDebuggable(context);
		sev = (isDebuggable) ? 1 : 0;
		RiskFactorTypeEnum.HostDebuggable.setData(sev, (sev > 0) ? "debuggable=1" : "");
		// Emulator
		boolean isEmulator = HostSecurityChecks.isEmulator();
		sev = (isEmulator) ? 1 : 0;
		RiskFactorTypeEnum.HostInEmulator.setData(sev, (sev > 0) ? "emulator=1" : "");
		// Unknown sources
		boolean isUnknownSourcesSafe = ActiveProtection.isUnknownSourcesSettingInSafeState(context);
		// The last two checks report a safe state, so the mapping is inverted: safe gives 0,
		// unsafe gives 1.
		sev = (isUnknownSourcesSafe) ? 0 : 1;
		RiskFactorTypeEnum.UnknownSources.setData(sev, (sev > 0) ? "unksrc=1" : "");
		// Usb debugging
		boolean isUsbDebugSafe = ActiveProtection.isUsbDebuggingSettingInSafeState(context);
		sev = (isUsbDebugSafe) ? 0 : 1;
		RiskFactorTypeEnum.UsbDebugging.setData(sev, (sev > 0) ? "usbdbg=1" : "");
	}

	/**
	 * Update malware details
	 */
	private void updateMalwareFactors(Context context) {
		int trojan = 0;
		int unclassified = 0;
		int adware = 0;
		int spyware = 0;
		int keylogger = 0;
		int systemMonitor = 0;
		int rootkit = 0;
		int worm = 0;
		int pua = 0;

		// count found threats in apps by category
		MalwareFoundItem threat;
		// Apps and files are counted into the same totals, so a category's factor is the sum over
		// both lists.
		for (int i = 0; i < MalwareFoundAppList.size(context); i++) {
			threat = (MalwareFoundAppList.get(context, i));

			switch (threat.getDefMetadata(context).getCategory()) {
				case Spyware:
					spyware++;
					break;
				case Trojan:
					trojan++;
					break;
				// PUA and PUAAdSDK are both counted as PUA; categories not listed are ignored.
				case PUA:
					pua++;
					break;
				case Unclassified:
					unclassified++;
					break;
				case Adware:
					adware++;
					break;
				case PUAAdSDK:
					pua++;
					break;
				case Rootkit:
					rootkit++;
					break;
				case SystemMonitor:
					systemMonitor++;
					break;
				case Worm:
					worm++;
					break;
				default:
					break;
			}
		}

		// count found threats in files by category
		for (int i = 0; i < MalwareFoundFileList.size(context); i++) {
			threat = (MalwareFoundFileList.get(context, i));

			switch (threat.getDefMetadata(context).getCategory()) {
				case Spyware:
					spyware++;
					break;
				case Trojan:
					trojan++;
					break;
				case PUA:
					pua++;
					break;
				case Unclassified:
					unclassified++;
					break;
				case Adware:
					adware++;
					break;
				case PUAAdSDK:
					pua++;
					break;
				case Rootkit:
					rootkit++;
					break;
				case SystemMonitor:
					systemMonitor++;
					break;
				case Worm:
					worm++;
					break;
				default:
					break;
			}
		}

		// The raw count is the severity, e.g. 2 adware items give severity 2 and detail
		// `adware=2`.
		RiskFactorTypeEnum.MalwareAdware.setData(adware, formatCount("adware", adware));
		RiskFactorTypeEnum.MalwareKeyLogger.setData(keylogger, formatCount("keylogger", keylogger));
		RiskFactorTypeEnum.MalwarePUA.setData(pua, formatCount("pua", pua));
		RiskFactorTypeEnum.MalwareRootkit.setData(rootkit, formatCount("rootkit", rootkit));
		RiskFactorTypeEnum.MalwareSpyware.setData(spyware, formatCount("spyware", spyware));
		RiskFactorTypeEnum.MalwareSystemMonitor.setData(systemMonitor, formatCount("sysmon", systemMonitor));
		RiskFactorTypeEnum.MalwareTrojan.setData(trojan, formatCount("trojan", trojan));
		RiskFactorTypeEnum.MalwareUnclassified.setData(unclassified, formatCount("unclassified", unclassified));
		RiskFactorTypeEnum.MalwareWorm.setData(worm, formatCount("worm", worm));
	}

	/**
	 * Returns an empty string for zero or negative counts, matching the empty detail used
	 * elsewhere.
	 */
	private String formatCount(String name, int value) {
		String data = "";
		if (value > 0) {
			data = name + "=" + value;
		}
		return data;
	}

	/**
	 * Score the recent scan window
	 */
	private void updateScanRecency(Context context) {
		// Taken as a timestamp in milliseconds, compared against the current time.
		long localScanDate = AppPreferencesEngine.getLongPreference(context, "last_scan");
		// compute the number of hours since last scan
		Date today = new Date();
		long msecs = today.getTime();
		// Clamped at zero, so a last-scan time in the future counts as 0 hours.
		long msecSinceLastScan = Math.max(0L, msecs - localScanDate);
		// get seconds since last scan
		long secRSinceLastScan = msecSinceLastScan / 1000;
		// get hours there were since last scan
		long hrsSinceLastScan = secRSinceLastScan / 60 / 60;

		/* Configure RiskFactors */
		// verify we have a scan within 8 hours
		if (hrsSinceLastScan < 8) {
			// Hours are truncated, so 7h59m counts as 7; 5 hours gives 5/8/0.5 = 1.25, and 0 hours
			// gives 0 with an empty detail.
			double data = getDataFromTime(hrsSinceLastScan, 8);
			RiskFactorTypeEnum.ScanUpToDate.setData(data, (data > 0) ? "hrsSinceScan=" + hrsSinceLastScan + ";green;data=" + data
					: "");
			RiskFactorTypeEnum.ScanUpToDate.setBandBase(BandTypeEnum.GREEN);
		} else if (hrsSinceLastScan < 24 * 7) {
			// within a week
			double data = hrsSinceLastScan / 24.0 / 7.0 / 0.5;
			// From 8 to 167 hours the severity is hours/84, e.g. 42 hours gives 0.5 in the yellow
			// band.
			RiskFactorTypeEnum.ScanUpToDate.setData(data, "hrsSinceScan=" + hrsSinceLastScan + ";yellow;data=" + data);
			RiskFactorTypeEnum.ScanUpToDate.setBandBase(BandTypeEnum.YELLOW);
		} else {
			// max severity
			double data = getDataFromTime(-1, 0);
			// From 168 hours (one week) on, `getDataFromTime(-1, 0)` takes its zero-range branch
			// and returns the fixed severity 1, in the red band.
			RiskFactorTypeEnum.ScanUpToDate.setData(data, "hrsSinceScan=" + hrsSinceLastScan + ";red;data=" + data);
			RiskFactorTypeEnum.ScanUpToDate.setBandBase(BandTypeEnum.RED);
		}
	}

	/**
	 * Scale a time against half of a time range
	 *
	 * @param hrs
	 *            hours passed
	 * @param maxHrs
	 *            max number of hours in this time unit
	 * @return hrs / maxHrs / 0.5, or 1 if maxHrs is 0
	 */
	private double getDataFromTime(long hrs, long maxHrs) {
		double data = 0;
		// A zero range returns 1 whatever `hrs` is, which avoids dividing by zero.
		if (maxHrs == 0) {
			data = 1;
		} else {
			data = ((double) hrs / (double) maxHrs) / 0.5;
		}
		return data;
	}

	/**
	 * Score the android OS version
	 */
	private void updateOsVersionFactor() {
		BandTypeEnum band;
		double data;

		int currentAndroidApiLevel = Build.VERSION.SDK_INT;
		// The reference level is 19 or the device's own level, whichever is higher.
		int androidApiLevelToTest = 19;

		if (androidApiLevelToTest < currentAndroidApiLevel) {
			androidApiLevelToTest = currentAndroidApiLevel;
		}

		// Below API 14 the severity grows by 1/3 per level, e.g. level 10 gives 4/6/0.5 ≈ 1.33, in
		// the yellow band.
		if (currentAndroidApiLevel < 14) {
			final double maxSeverity = 6;
			// scale severity on a range
			data = ((14 - currentAndroidApiLevel) * 1d / maxSeverity / 0.5);
			band = BandTypeEnum.YELLOW;
			RiskFactorTypeEnum.OsVersionUpToDate.setBandBase(band);
			RiskFactorTypeEnum.OsVersionUpToDate.setData(data, "apiLevel=" + currentAndroidApiLevel + ";yellow;data=" + data);
		} else {
			// At API 19 or above the reference equals the device level, so severity is 0; at 16 it
			// is (19-16)/5/0.5 = 1.2.
			final double maxSeverity = androidApiLevelToTest - 14;
			// scale severity on a range
			data = ((androidApiLevelToTest * 1d - currentAndroidApiLevel) / maxSeverity / 0.5);

			// Every level from 14 up is placed in the green band, whatever its severity.
			band = BandTypeEnum.GREEN;

			RiskFactorTypeEnum.OsVersionUpToDate.setBandBase(band);
			RiskFactorTypeEnum.OsVersionUpToDate.setData(data, (data > 0) ? "apiLevel=" + currentAndroidApiLevel + ";green;data=" + data : "");
		}
	}
}
