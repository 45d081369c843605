/*
 * Keeps the Active Protection shields alive as a started, sticky background service that other
 * engine code drives only through the static start, shutDown, recycle and isRunning methods. start
 * packs the client's handler class name and an optional ongoing notification into an intent, and
 * onStartCommand stores that name in preferences and posts the notification or leaves the
 * foreground state. onCreate brings up the engine receiver, the shields and the settings monitor,
 * and onDestroy tears all of them down in turn. The static fields carry state between the static
 * callers and the live instance, and shutDown must set its flag before stopping the service so
 * onDestroy knows not to call startProtectionService.
 */
package com.obdator.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

/**
 * Background service that hosts the Active Protection shields. 
 */
public final class ActiveProtectionService extends Service {

	/**
	 * Created in onCreate and handed out by getHandler, so it is null until the service has been
	 * created once.
	 */
	private static Handler handler;
	private static boolean running = false;
	private static boolean shuttingDown = false;
	private String logTag;
	private ShieldSettingsMonitor monitor = null;
	private LogcatScanner logScanner = null;
	/**
	 * Starts at 123987; a positive id from start replaces it and stays in use until the process
	 * ends, so onDestroy cancels the latest id that was set.
	 */
	private static int foregroundNotificationId = 123987;  
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logging.d(logTag + "received start id " + startId);

		// The intent can be set to null when the service is being restarted.
		if (intent != null) {
			// Remember the client's event handler class.
			if (intent.hasExtra("hcEHClassName")) {
				String className = intent.getStringExtra("hcEHClassName");
				if (className != null) {
					AppPreferencesEngine.setStringPreference(this, "hcEHClassName", className);
				}
			}

			int ongoingNotificationId = 0;
			if (intent.hasExtra("ongoingNotificationId")) {
				ongoingNotificationId = intent.getExtras().getInt("ongoingNotificationId");
			}
			// An id of -1 comes from clearOngoingNotification: it drops the foreground state and
			// clears the saved notification settings. An id of 0 means no id was sent, so the
			// current one is kept. For example, setOngoingNotification(ctx, 42, n) sets the id to
			// 42, then posts n and goes to the foreground under 42.
			if (ongoingNotificationId == -1) {
				stopForeground(true);
				ShieldManager.clearSavedOnId(this);
			} else if (intent.hasExtra("ongoingNotification")) {
				if (ongoingNotificationId > 0) {
					foregroundNotificationId = ongoingNotificationId;
				}
				// The notification object is created by the client.
				Notification notification = (Notification)intent.getExtras().getParcelable("ongoingNotification");
				// Cannot be swiped away
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				// Replaces whatever contentIntent the client set with one for an intent that names
				// only this package; on API 23 and later it must be marked immutable.
				notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent().setPackage(getPackageName()),
						Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
				NotificationManager notificationManager = (NotificationManager) 
			      getSystemService(Context.NOTIFICATION_SERVICE); 
				notificationManager.notify(foregroundNotificationId, 
					    notification);
				// Put in foreground state 
				startForeground(foregroundNotificationId, notification); 
			}
		}
		
		running = true;
		// If we are killed, restart so that we can continue to work. 
		return START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		// The space between the tag and the message is to make long trace viewing easier.
		logTag = getClass().getSimpleName() + " ";
		running = false;
		shuttingDown = false;

		Logging.d(logTag + "onCreate");
		
		EngineReceiver.startEngineReceiver(this);
		
		// Devices below API 16 get a logcat tail running on its own thread.
		if (Build.VERSION.SDK_INT < 16) {
			// Setup Logcat tailer for API levels below 16
			if (logScanner == null) {
				Logging.d(logTag + "creating logscanner");
				logScanner = new LogcatScanner(this, new Handler());
				new Thread(logScanner).start();
			}
		}
		
		ShieldManager.refreshExecutionShield(this);
		ShieldManager.refreshFileSystemShield(this);
		
		// Create our new monitor class and start the settings monitor; the options are monitor flags
		int monitorOptions = EngineLicenseManager.isInitOptionSet(this, InitOptionsEnum.OPTION_SECUREWEB) ?
				15 : 3;
		monitor = new ShieldSettingsMonitor(this, monitorOptions).start2(handler);
	}

	@Override
	public void onDestroy() {
		Logging.d(logTag + "being destroyed");
		running = false;
		// Kill the notification manager and remove the service from foreground 
		stopForeground(true);
		NotificationManager notificationManager 
		  = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(foregroundNotificationId);
		EngineReceiver.shutdownEngineReceiver(this);
		if (monitor != null) {
			monitor.stop();
			monitor = null;
		}
		if (logScanner != null) {
			Logging.d(logTag + "freeing log scanner");
			logScanner.stop();
			logScanner = null;
		}
		ShieldManager.stopFileSystemShield();
		ShieldManager.stopExecutionShield();
		
	    // Only shutDown sets this flag, so recycle or a stop by the system leads to
	    // startProtectionService being called; the flag is cleared so the next destroy acts the
	    // same way again.
	    if (shuttingDown) {
	      shuttingDown = false;
	    } else {
	      ShieldManager.startProtectionService(this, true);
	    }

		super.onDestroy();
	}
	
	protected final static Handler getHandler() {
		return handler;
	}
	
	protected final static void recycle(Context context) {
		Logging.d("ActiveProtectionService received a RECYCLE command");
	    Intent service = new Intent(context,ActiveProtectionService.class);
	    context.stopService(service);
	}
	
	protected final static void shutDown(Context context) {
		Logging.d("ActiveProtectionService received a SHUTDOWN command");
		shuttingDown = true;
	    Intent service = new Intent(context,ActiveProtectionService.class);
	    context.stopService(service);
	}

	protected final static void start(Context context, 
			Class<? extends ActiveProtection> clientEventHandlerClass,
			Notification ongoingNotification, int id) {
		
		Logging.d("ActiveProtectionService START: " + id);
	    Intent service = new Intent(context,ActiveProtectionService.class);
	    if (clientEventHandlerClass != null) {
	    	service.putExtra("hcEHClassName", clientEventHandlerClass.getName());
	    }
	    if (ongoingNotification != null) {
	    	service.putExtra("ongoingNotification", ongoingNotification);
	    }
	    if (id != 0) {
	    	service.putExtra("ongoingNotificationId", (id == -1) ? -1 : id);
	    }
	    
	    context.startService(service);
	    
	    // Set as soon as the request is sent, so isRunning can report true before onStartCommand
	    // has run.
	    running = true;
	    
	}

	protected final static boolean isRunning() {
	  Logging.d("ActiveProtectionService isRunning=" + running);
	  return running;
	}

}
