/*
 * Alert screen for a newly installed app that the scanner flagged, identified by the packageName
 * extra. A static pendingAlerts list, guarded by pendingAlertsSync, holds one registration per
 * flagged app across activity instances: setupAlert registers the app or finishes a duplicate
 * screen, and the buttons and onDestroy remove the entry again. Removal goes through the inherited
 * startQuarantine, while ignoring can add the app to the ignore list. uninstallApp blocks on
 * m_uninstallSignal until onActivityResult reports that the system uninstall screen has closed.
 */
package no.talrimex.mobilkontroll.samsung.webroot;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.MalwareIgnoreList;
import com.obdator.engine.QuarantineItem;
import com.obdator.engine.Scanner;

import java.util.ArrayList;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.R;

public class InstallShieldAlertActivity extends ShieldAlertActivity {
	private static final String TAG = "WebrootSecurity";
	private String m_packageName;
	/**
	 * The item this instance registered in pendingAlerts, so onDestroy removes only its own entry.
	 */
	private MalwareFoundItem m_pendingItem;
	
	/**
	 * Shared by all instances; indexOf and remove match items through their equals.
	 */
	private static ArrayList<MalwareFoundItem> pendingAlerts = new ArrayList<MalwareFoundItem>();
	private static Object pendingAlertsSync = new Object();
	
	private View.OnClickListener quarantineApps = new View.OnClickListener() {

	    public void onClick(View v) {
	        MalwareFoundItemApp appItem = MalwareFoundAppList.getByPackageName(InstallShieldAlertActivity.this, m_packageName);
			if (appItem != null) {
				synchronized(pendingAlertsSync) {
					pendingAlerts.remove(appItem);
				}			
			}

			ArrayList<MalwareFoundItem> itemsToQuarantine = new ArrayList<MalwareFoundItem>();
			itemsToQuarantine.add(appItem);
			
			startQuarantine(itemsToQuarantine);
	    }
	};
	
	private View.OnClickListener ignore = new View.OnClickListener() {

	    public void onClick(View view) {
	    	MalwareFoundItemApp appItem = MalwareFoundAppList.getByPackageName(InstallShieldAlertActivity.this, m_packageName);
	    	if (appItem != null) {
	    		CheckBox cb1 = (CheckBox) findViewById(R.id.Checkbox1); 
	    		// Only a checked box adds the app to the ignore list; either way its pending alert
	    		// is dropped and the screen closes.
	    		if (cb1.isChecked()) {
	    			MalwareIgnoreList.add(getApplicationContext(), appItem);
	    		}
				synchronized(pendingAlertsSync) {
					pendingAlerts.remove(appItem);
				}			
	    	}
			
	    	finish();
	    }
	};
	
	/**
	 * Monitor shared by uninstallApp, which waits on it, and onActivityResult, which wakes it.
	 */
	private Object m_uninstallSignal = new Object();
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one uninstallApp passes to startActivityForResult.
		if (requestCode == 1) {
			// Notifying activity uninstallation completed
			synchronized (m_uninstallSignal) {
				Log.d(TAG, "Sending an uninstall activity signal...");
				m_uninstallSignal.notify();
			}
		}
	}


	@Override
	protected void onDestroy() {
		// Null when this instance finished as a duplicate, which leaves the other instance's entry
		// in place.
		if (m_pendingItem != null) {
			synchronized (pendingAlertsSync) {
				pendingAlerts.remove(m_pendingItem);
			}
			m_pendingItem = null;
		}
		super.onDestroy();
	}

	@Override
	protected void setupAlert() {
		getWindow().setBackgroundDrawableResource( R.drawable.bggradient_red);
		Bundle bundle = getIntent().getExtras();
		m_packageName = bundle.getString("packageName");

		
		TelenorTextView statusText = (TelenorTextView) findViewById(R.id.StatusText);
		statusText.setText("Install Shield Alert");
		
		TelenorTextView statusTextLine1 = (TelenorTextView) findViewById(R.id.StatusLine1Text);
		statusTextLine1.setText("Webroot determined that the application which was just installed is a threat");
		
		Button button1 = (Button) findViewById(R.id.Button1);
		button1.setText("Remove application threat");
		button1.setOnClickListener(quarantineApps);
		button1.setVisibility(View.VISIBLE);
		
		Button button2 = (Button) findViewById(R.id.Button2);
		button2.setText("Ignore");
		button2.setVisibility(View.VISIBLE);
		button2.setOnClickListener(ignore);
		
		CheckBox cb1 = (CheckBox) findViewById(R.id.Checkbox1);
		cb1.setText("  Don't detect this app again");
		cb1.setVisibility(View.VISIBLE);
		cb1.setChecked(false);
		
		// See if this app is still on the malware found list. If not, then (silently) finish the activity.
		MalwareFoundItemApp appItem = MalwareFoundAppList.getByPackageName(InstallShieldAlertActivity.this, m_packageName);
		if (appItem == null) {
			finish();
		} else {
			// See if the activity has alert for this app.
			synchronized (pendingAlertsSync) {
				// An index of 0 or more means another instance already shows this app, so this one
				// closes without registering.
				int index = pendingAlerts.indexOf(appItem);
				if (index >= 0) {
					// If yes, then, finish activity
					this.finish();
				}
				else {
					pendingAlerts.add(appItem);
					m_pendingItem = appItem;
				}
			}
		}
	}

	@Override
	public boolean uninstallApp(MalwareFoundItemApp app, QuarantineItem item) {
		String packageName = app.getPackageName();
		
		    if (Scanner.packageInstalled(this, packageName) ) {
				// Start the android activity to prompt user for app uninstall.
				Intent intent = new Intent(Intent.ACTION_DELETE);
								Uri packageURI = Uri.fromParts("package", packageName, null);
				  intent.setData(packageURI);
	                
	            try {
	            	// The lock is taken before starting the uninstall screen so the notify from
	            	// onActivityResult cannot come before wait(), which releases the lock while
	            	// blocked.
	            	synchronized (m_uninstallSignal) {
						startActivityForResult(intent, 1);//Request id for uninstalling the app. It is used in the on activity result callback
						Log.d(TAG, "Waiting for an uninstall activity signal...");
	            		m_uninstallSignal.wait();
					}
	            } catch (InterruptedException e) {
	            	
	            }
	            Log.d(TAG, "Done waiting for the uninstall activity signal. Continue...");
	        }
	   
	    // Decided by checking the package again, so a cancelled uninstall screen or an interrupted
	    // wait returns false while the app remains installed.
	    boolean bUninstalled = !Scanner.packageInstalled(this, packageName);

	    if (bUninstalled) {
	    	Log.d(TAG, String.format("Uninstall succeeeded for app %s (%s)", app.getDisplayName(), app.getPackageName()));
			return true;
		} else {
			Log.d(TAG, String.format("Uninstall failed (or user cancelled uninstall) for app %s (%s)", app.getDisplayName(), app.getPackageName()));
		}		
		
		return false;
	}
}
