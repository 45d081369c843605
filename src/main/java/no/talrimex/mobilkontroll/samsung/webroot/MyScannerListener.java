/*
 * Scanner listener that forwards scan progress to an ActivityAntiVirus.CallbackHandler and reports
 * results. Each callback sends a Message whose what code names the stage: 0 on start, 1 on
 * progress with a Bundle, and 4 on completion. It sends nothing when no handler was given. On
 * completion it records LastScan and posts a WebrootReportRequest of all found malware when
 * threats exist. Without a handler it shows a notification instead of sending a message.
 */
package no.talrimex.mobilkontroll.samsung.webroot;

import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;

import com.obdator.engine.ScannerListener;

import javax.inject.Inject;

import no.evromex.fmdm.models.request.WebrootReportRequest;
import no.talrimex.mobilkontroll.samsung.ActivityAntiVirus;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.helpers.NotificationHelper;
import no.talrimex.mobilkontroll.samsung.webroot.models.MalwareFound;

public class MyScannerListener implements ScannerListener, Constants {
	private static final String CLASS_TAG = "MyScannerListener: ";
	
	ActivityAntiVirus.CallbackHandler mCallbackHandler;
	
	@Inject MainThreadBus mBus;
	
	/**
	 * Leaves mBus unset; the injection adapter uses this constructor and then injects mBus itself.
	 */
	public MyScannerListener(){
		
	}
	
	/**
	 * Injects mBus through the application's object graph before storing the handler, so
	 * scanComplete can post reports.
	 */
	public MyScannerListener(ActivityAntiVirus.CallbackHandler callbackHandler){
		((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
		
		mCallbackHandler  = callbackHandler;
	}

	@Override
	public void scanStarting() {
		if (mCallbackHandler != null){
			Message message = new Message();
			message.what = 0;
			mCallbackHandler.sendMessage(message);
		}
	}

	@Override
	public void scanProgressUpdate(ScanProgressEventType arg0, int arg1, String itemToScan) {
		if (mCallbackHandler != null){
			Message message = new Message();
			message.what = 1;
			
			Bundle bundle = new Bundle();
			// The percentage goes in key_percent_complete; key_show_string is set only for the
			// four stages below, so any other stage sends the percentage alone.
			bundle.putInt("key_percent_complete", arg1);
			
			switch (arg0){
				case UpdatingDefs:
					bundle.putString("key_show_string",  FMDMApplication.getAppContext().getString(R.string.updating_defs));
					break;
				case ScanningFiles:
					// The scanned file or app name is formatted into the resource string.
					bundle.putString("key_show_string",  String.format(FMDMApplication.getAppContext().getString(R.string.scanning_file), itemToScan));
					break;
				case ScanningInstalledApps:
					bundle.putString("key_show_string",  String.format(FMDMApplication.getAppContext().getString(R.string.scanning_app), itemToScan));
					break;
				case ScanCanceled:
					bundle.putString("key_show_string",  FMDMApplication.getAppContext().getString(R.string.cancel_scan));
					break;
			}
			
			message.setData(bundle);
			mCallbackHandler.sendMessage(message);
		}
	}

	@Override
	public void packageScanned(String arg0, boolean arg1, String arg2) {}

	@Override
	public void scanComplete(int arg0, int arg1, int arg2) {
		// Recorded before either reporting path runs, whatever the threat count.
		PreferenceManager.getDefaultSharedPreferences(FMDMApplication.getAppContext()).edit().putLong("LastScan", System.currentTimeMillis()).commit();
		
		// Push threats found to backend
		if (arg0 > 0){
			mBus.post(new WebrootReportRequest(MalwareFound.allMalwareFound()));
		}
		
		if (mCallbackHandler != null){
			Message message = new Message();
			message.what = 4;
			mCallbackHandler.sendMessage(message);
		} else {
			if (arg0 > 0){
				NotificationHelper.pushMalwareFoundNotification();
			}
		}
	}

	@Override
	public boolean defUpdateFailed(Exception arg0) {
		return true;
	}

	@Override
	public void fileScanned(String arg0, boolean arg1, String arg2) {}
}
