package com.obdator.engine;

import java.util.ArrayList;

/**
 * The event notifier used by the Active protection shields
 */
class ActiveProtectionNotifier 
{
	// The list of event listeners
	private final static ArrayList<ActiveProtectionListener> listeners = new ArrayList<ActiveProtectionListener>();
	
	/**
	 * Adds a new Active protection listener to the list.
	 * 
	 * @param l		The listener to add
	 */
	protected static void addListener(ActiveProtectionListener l)
	{
		synchronized (listeners)
		{
			// Duplicates are ignored, based on equals.
			if (listeners.indexOf(l) < 0)
			{
				listeners.add(l);
			}
		}
	}
	
	/**
	 * Removes an Active protection listener from the list
	 * 
	 * @param l		The listener to remove
	 */
	public static void removeListener(ActiveProtectionListener l)
	{
		synchronized (listeners)
		{
			// Listeners must not register or unregister from another thread while holding their
			// own lock inside a callback, or that thread will block on this lock.
			listeners.remove(l);			
		}
	}
	
	/**
	 * Notifies listeners that an application is being scanned.
	 * 
	 * @param packageName				The package name of the application.
	 * @param cookie					User data
	 */
	protected static void notifyInstallScanning(final String packageName, 
												final String cookie)
	{
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					listeners.get(i).installShieldScanningPackage(packageName, cookie);
				}
				catch (Exception e)
				{
					Logging.e("Bad active protection listener encountered", e);
					// A listener that throws is removed. Because i is not decremented, the
					// listener that moves into that slot is skipped for this event. The same
					// pattern is used in each notify method below.
					listeners.remove(i);
				}
			}
		}
	}
	
	/**
	 * Notifies listeners that scanning an application completed.
	 * 
	 * @param packageName				The package name of the application.
	 * @param cookie					User data
	 */
	protected static void notifyInstallScanComplete(final String packageName,
													final String cookie)
	{
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					listeners.get(i).installShieldScanComplete(packageName, cookie);
				}
				catch (Exception e)
				{
					Logging.e("Bad active protection listener encountered", e);
					listeners.remove(i);
				}
			}
		}
	}
	
    /**
     * Notifies listeners of an install time scan/detection event
     * 
     * @param packageName			The package name of the app being installed
     * @param cookie				User data
     * @param md					Threat metadata
     */
    protected static void notifyInstallDetection(final String packageName,
													final String cookie,
													final DefinitionMetadata md)
    {
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					listeners.get(i).installShieldDetection(packageName, cookie, md);
				}
				catch (Exception e)
				{
					Logging.e("Bad active protection listener encountered", e);
					listeners.remove(i);
				}
			}
		}
    }

	/**
	 * Notifies listeners that the memory card is being scanned.
	 * 
	 * @param cookie								User data
	 */
	protected static void notifyMemoryCardScanning(final String cookie)
	{
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					listeners.get(i).fileSystemShieldScanningMemoryCard(cookie);
				}
				catch (Exception e)
				{
					Logging.e("Bad active protection listener encountered", e);
					listeners.remove(i);
				}
			}
		}
	}
	
	/**
	 * Notifies listeners that a memory card scan completed.
	 * 
	 * @param cookie								User data
	 */
	protected static void notifyMemoryCardScanComplete(final String cookie)
	{
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					listeners.get(i).fileSystemShieldScanningMemoryCardComplete(cookie);
				}
				catch (Exception e)
				{
					Logging.e("Bad active protection listener encountered", e);
					listeners.remove(i);
				}
			}
		}
	}
	
	/**
     * Notifies listeners of a file system shield scan/detection event(s)
     * 
     * @param items								The list of files detected by this event.
     */
    protected static void notifyFileSystemDetection(final MalwareFoundItemFile[] items)
    {
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					listeners.get(i).fileSystemShieldDetection(items);
				}
				catch (Exception e)
				{
					Logging.e("Bad active protection listener encountered", e);
					listeners.remove(i);
				}
			}
		}
    }

	/**
     * Notifies listeners of an execute time scan/detection event
     * 
     * @param filePath				The path to the malware that was detected
     * @param cookie				User data
     * @param md					Threat metadata
     */
    protected static void notifyExecutionDetection(final String filePath,
												   final String cookie,
												   final DefinitionMetadata md)
    {
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					listeners.get(i).executionShieldDetection(filePath, cookie, md);
				}
				catch (Exception e)
				{
					Logging.e("Bad active protection listener encountered", e);
					listeners.remove(i);
				}
			}
		}
    }

	/**
     * Notifies listeners of a dialer shield detection
     * 
     * @param phoneNumber 	The detected number
     */
    protected static void notifyDialerDetection(final String phoneNumber)
    {
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					listeners.get(i).dialerShieldDetection(phoneNumber);
				}
				catch (Exception e)
				{
					Logging.e("Bad active protection listener encountered", e);
					listeners.remove(i);
				}
			}
		}
    }


	/**
     * Notifies the USB Debugging setting item changed
     * 
     * @param enabled Indicates whether USB Debugging setting item is enabled
     */
    protected static void notifyUsbDebugChanged(final boolean enabled)
    {
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					listeners.get(i).usbDebugShieldSettingChanged(enabled);
				}
				catch (Exception e)
				{
					Logging.e("Bad active protection listener encountered", e);
					listeners.remove(i);
				}
			}
		}
    }

	/**
     * Notifies the Unknown Sources setting item changed
     * 
     * @param enabled Indicates whether Unknown Sources setting item is enabled
     */
    protected static void notifyUnknownSourcesChanged(final boolean enabled)
    {
		synchronized (listeners)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					listeners.get(i).unknownSourcesShieldSettingChanged(enabled);
				}
				catch (Exception e)
				{
					Logging.e("Bad active protection listener encountered", e);
					listeners.remove(i);
				}
			}
		}
    }
}
