/*
 * Reacts to Wi-Fi state broadcasts with two independent checks. The first runs when the config
 * flag key_dis_wif_mon says a disconnect is awaited and the broadcast reports DISCONNECTED: a
 * worker thread then confirms the Wi-Fi state and posts a WifiConnectionChangedEvent. The second
 * posts a GetTaskRequest to start a sync once the active interval has passed since key_lastsync
 * and the network is connected.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import no.evromex.fmdm.models.request.GetTaskRequest;
import no.talrimex.mobilkontroll.samsung.events.WifiConnectionChangedEvent;
import no.talrimex.mobilkontroll.samsung.helpers.NetworkHelper;

public class WifiReceiver extends BaseBroadcastReceiver {
	Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		// Kept for doCheckWifiConnection, which reads it later on its own thread.
		mContext = context;
		
		if (mLogger != null){
			mLogger.log(getClass(), "onReceive()");
		}
		
		NetworkInfo networkInfo = null;
		
		// Are we expecting disconnect from wifi network
		boolean isWaitingForDisconnect = mConfig.getBooleanValue("key_dis_wif_mon");
		if (isWaitingForDisconnect){			
			networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)){
				Thread thread = new Thread(doCheckWifiConnection);
				thread.start();
			}
		}
		
		// Check if sync conditions are met
		long lastsync = mConfig.getLongValue("key_lastsync");
		// A lastsync of -1 disables this check. Example: an interval of 3,600,000 ms and a
		// lastsync at 10:00 make any broadcast after 11:00 qualify; the interval depends on
		// roaming.
		if (lastsync != -1 && mScheduleHelper.getActiveInterval(NetworkHelper.isRoaming()) + lastsync < System.currentTimeMillis()){			
			if (networkInfo == null){
				networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			}
			
			if (networkInfo != null && networkInfo.isConnected()){
				if (mLogger != null){
					mLogger.log(getClass(), "onReceive(): Sync time is passed and we're connected to Wifi network, lets try to sync");
				}
				
				mBus.post(new GetTaskRequest());
			}
		}
	}
	
	private Runnable doCheckWifiConnection = new Runnable() {

		@Override
		public void run() {
			// Only a confirmed disconnect clears the waiting flag; otherwise it stays set for the
			// next broadcast.
			if (!NetworkHelper.isConnectedToWifi(mContext)){
				mConfig.setValue("key_dis_wif_mon", false);
				mBus.post(new WifiConnectionChangedEvent(false));
			} else {
				mBus.post(new WifiConnectionChangedEvent(true));
			}			
		}
	};
}
