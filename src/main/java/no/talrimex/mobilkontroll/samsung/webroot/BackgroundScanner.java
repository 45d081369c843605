/*
 * Scanner callback that acts only when a scan finishes. It stores the completion time under
 * LastScan in default shared preferences and shows a malware notification when any threat was
 * found. Every other callback is empty, and a failed definitions update is always answered with
 * true.
 */
package no.talrimex.mobilkontroll.samsung.webroot;

import android.preference.PreferenceManager;

import com.obdator.engine.ScannerListener;

import java.util.Date;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.helpers.NotificationHelper;

public class BackgroundScanner implements ScannerListener, Constants {
	@Override
	public void fileScanned(String arg0, boolean arg1, String arg2) {

	}

	@Override
	public void packageScanned(String arg0, boolean arg1, String arg2) {

	}

	@Override
	public void scanComplete(int threatsFound, int appsScanned, int filesScanned) {
		PreferenceManager.getDefaultSharedPreferences(FMDMApplication.getAppContext()).edit().putLong("LastScan", new Date().getTime()).commit();
		
		if (threatsFound > 0) {
			NotificationHelper.pushMalwareFoundNotification();
		}

	}

	@Override
	public void scanProgressUpdate(ScanProgressEventType arg0, int arg1, String arg2) {

	}

	@Override
	public void scanStarting() {

	}

	@Override
	public boolean defUpdateFailed(Exception ex) {
		return true;

	}
}
