/*
 * Watches which app is in the foreground on a background thread and reacts when it changes. The
 * constructor starts a loop that waits on monitorLock for a time chosen by computeWaitTime, then
 * reads the top running task. When the "ild" preference is on, the loop reports a lockdown
 * reinstate. Otherwise, if the execution shield is on, it scans a newly seen package. Wakeups come
 * from trigger() below API 16, or from a FileObserver on /proc/loadavg at API 16 and above; both
 * go through wakeMonitor, which sets the static eventPending flag. suspend, resume and stop change
 * the flags that the loop checks under monitorLock.
 */
package com.obdator.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.FileObserver;

import java.io.File;
import java.util.Date;
import java.util.List;

class ForegroundAppMonitor
{
	/**
	 * Static and guarded by observerLock, because the observer callback replaces it from its own
	 * thread while the monitor thread also sets and clears it.
	 */
	private static FileObserver procObserver = null;
	private static final Object observerLock = new Object();
	/**
	 * Set by wakeMonitor. No code here sets it back to false, so after the first wakeup the
	 * event-pending branches of the wait logic stay active.
	 */
	private static boolean eventPending = false;
	
	private String ownPackage;
	private boolean running = false;
	private final Object monitorLock = new Object();
	private boolean suspended = false;
	private String lastPackage = null;
	
	public boolean isRunning()
	{
		synchronized(monitorLock)
		{
			return running;
		}
	}

	public void stop()
	{
		synchronized(monitorLock)
		{
			if (running)
			{
				running = false;
				monitorLock.notifyAll();
			}
		}
	}
	ForegroundAppMonitor(Context context)
	{
		ownPackage = context.getPackageName();
		
		// Marked running before the thread starts, so isRunning is already true when the loop
		// first checks it.
		running = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				log("run");
				synchronized(observerLock)
				{
					procObserver = startProcObserver();
				}
				while(isRunning() == true)
				{
					log("monitor active");
					synchronized(monitorLock)
					{
						try
						{
							log("waiting...");
							// A wait time of 0 makes Object.wait block until notifyAll, so a
							// suspended monitor sleeps until resume, stop or the next wakeMonitor.
							monitorLock.wait(computeWaitTime(context));
							// Debounces bursts of wakeups. The loop keeps waiting in 100 ms slices
							// until 150 ms have passed: woken at t, it waits until about t+100,
							// then up to t+200, and fires once, since notifications only shorten a
							// slice.
							if (eventPending && !isLockdownEnabled(context))
							{
								long sleepUntil = new Date().getTime() + 150;
								do 
								{
									monitorLock.wait(100);
								} while(new Date().getTime() < sleepUntil);
							}
						}
						catch (InterruptedException ex)
						{
						}
						log("awake");
						// Checked after waking so that stop() ends the loop without one last
						// foreground check.
						if (!isRunning())
						{
							break;
						}
					}
					log("fire");
					// Runs outside monitorLock, so stop, resume and wakeMonitor are not blocked
					// while the top task is queried or a scan is launched.
					handleForegroundChange(context);
				}
				stopProcObserver(procObserver);
				synchronized(observerLock)
				{
					procObserver = null;
				}
				log("Stopped");
			}
		}).start();
	}

	/**
	 * Only acts below API 16, where startProcObserver creates no observer. On newer versions
	 * wakeups come from the /proc/loadavg observer instead.
	 */
	public void trigger(String reason)
	{
		if (Build.VERSION.SDK_INT < 16)
		{
			log("triggering: " + reason);
			wakeMonitor();
		}
	}

	private void wakeMonitor()
	{
		synchronized(monitorLock)
		{
			eventPending = true;
			monitorLock.notifyAll();
		}
	}
	
	public void suspend()
	{
		log("setting suspend flag");
		// Set without the lock. It only takes effect when computeWaitTime next runs, and resume is
		// what wakes the loop afterward.
		suspended = true;
	}
	
	public void resume()
	{
		if (suspended)
		{
			synchronized(monitorLock)
			{
				log("resuming");
				suspended = false;
				monitorLock.notifyAll();
			}
		}
	}
	
	/**
	 * The returned values are: suspended gives 0 (wait for a notify), lockdown gives 100 ms
	 * polling, no pending event gives a 2000 ms poll, and a pending event gives 0, which waits for
	 * the next notify.
	 */
	private long computeWaitTime(Context context)
	{
		if (suspended)
		{
			return 0;
		}
		if (isLockdownEnabled(context))
		{
			return 100;
		}
		
		if (!eventPending)
		{
			return 2000;
		}
		
		return 0;
	}
	
	/**
	 * getTopPackage runs first so that both branches see the same snapshot. A null package (own
	 * app or no task) never triggers lockdown or a scan.
	 */
	private void handleForegroundChange(Context context)
	{
		String packageName = getTopPackage(context);

		if (isLockdownEnabled(context))
		{
			if (packageName != null)
			{
				// In lockdown, any foreground package other than these two triggers a reinstate on
				// every pass. With the 100 ms wait this repeats roughly every tenth of a second.
				if (!packageName.equalsIgnoreCase("com.android.phone") && !packageName.equalsIgnoreCase("com.google.android.googlequicksearchbox"))
				{
					LockdownWatcher.tellListenersAboutLockdownReinstate();
				}
			}
		}
		else if (ActiveProtection.getExecutionShieldEnabled(context))
		{
			if (packageName != null)
			{
				if (!packageName.equalsIgnoreCase(lastPackage))
				{
					ScanLauncher.executionShieldScan(context, packageName);
				}
			}
			// Updated even when the package is null. So switching A, then this app, then A again
			// scans A twice, because the null in between breaks the case-insensitive match.
			lastPackage = packageName;
		}
	}
	
	private ActivityManager.RunningTaskInfo getTopTask(Context context)
	{
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = null;
		try
		{
			// Asks for just one task, the most recent. Any exception, or an empty list, yields
			// null, and the caller treats that as "no foreground app".
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			if (!tasks.isEmpty())
			{
				task = tasks.get(0);
			}
		}
		catch (Exception ex)
		{
			task = null;
		}
		return task;
	}
	
	private String getTopPackage(Context context)
	{
		ActivityManager.RunningTaskInfo task = getTopTask(context);
		String packageName = null;
		if (task != null)
		{
			packageName = task.topActivity.getPackageName();
			// This app's own package is reported as null, so the monitor never scans or locks
			// against itself.
			if (ownPackage.equals(packageName))
			{
				packageName = null;
			}
		}
		return packageName;
	}

	private void log(String msg)
	{
		// Logging is disabled.
	}
	
	private static boolean isLockdownEnabled(Context context)
	{
		return AppPreferencesEngine.getBooleanPreference(context, "ild");
	}
	
	@SuppressWarnings("deprecation")
	private FileObserver startProcObserver()
	{
		FileObserver result = null;
		if (Build.VERSION.SDK_INT >= 16)
		{
			File procFile = new File("/proc/loadavg");
			// If the file is missing, no observer is created, and the loop wakes only on its
			// timeouts, resume or stop.
			if (procFile.exists())
			{
				log("starting file oserver for /proc/loadavg");
				// Both close flags are watched so that a read or a write of the file wakes the
				// monitor.
				result = new FileObserver(procFile.getAbsolutePath(), FileObserver.CLOSE_WRITE | FileObserver.CLOSE_NOWRITE)
				{
					@Override
					public void onEvent(int event, String path)
					{
						log("Event: " + event + " for /proc/loadavg/" + path);
						if (event == 0x8000) // IN_IGNORED
						{
							log("Detected IN_IGNORED event");
							synchronized(observerLock)
							{
								// Replaces the shared field with a freshly started observer. The
								// observer being notified is not stopped here.
								procObserver = startProcObserver();
							}
						}
						wakeMonitor();
					}
				};
				result.startWatching();
			}
		}
		return result;
	}
	
	private void stopProcObserver(FileObserver observer)
	{
		if (observer != null)
		{
			observer.stopWatching();
		}
	}
}
