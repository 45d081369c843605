/*
 * Receives the definitions-update alarm and, unless SchedulingEnabled is false in default shared
 * preferences (it defaults to true), runs Definitions.updateDefinitions on a new thread. This
 * keeps an update that can throw HTTP and I/O errors off the receiver's thread. The update runs
 * only while WebRootHelper reports the engine active, and any of its exceptions ends the run with
 * nothing further done.
 */
package no.talrimex.mobilkontroll.samsung.webroot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.obdator.engine.Definitions;

import java.io.IOException;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;

import org.apache.http.client.ClientProtocolException;

public class DefUpdateAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "DefUpdateAlarmReceiver: ";

	private Context mContext;
	
	private Runnable doUpdate = new Runnable() {
		
		@Override
		public void run() {
			if (WebRootHelper.isWebRootActive()) {
				
				try {
					Definitions.updateDefinitions(mContext);
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				} catch (Definitions.WRDefinitionsFileCorrupt e) {
				}
				
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isScheduledScanEnabled = PreferenceManager.getDefaultSharedPreferences(FMDMApplication.getAppContext()).getBoolean("SchedulingEnabled", true);
		
		if (isScheduledScanEnabled){
			// Set before the thread starts so the runnable sees this context.
			mContext = context;
			
			Thread thread = new Thread(doUpdate);
			thread.start();		
		}
	}

}
