package com.obdator.engine;

import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.security.SecureRandom;

import org.json.JSONException;

/**
 * This class supports managing the quarantine folder used
 * by the SDK. Using this class an application can list
 * the quarantine files, restore a quarantine file or
 * delete a quarantine file. The application can specify
 * the complete path to the quarantine folder using the
 * {@link #setQuarantinePath(String)} method. The default
 * quarantine path is webroot/quarantine on the external storage
 * 
 */

public class Quarantine
{
	private static QuarantineManager instance = null;
	private static String quarantinePath = Environment.getExternalStorageDirectory().getPath() + "/webroot/quarantine/";

	
	private Quarantine() 
	{
		//do nothing...
	}

		
	/**
	 * Determine if quarantine is in progress
	 * @return true if quarantine is in progress, false otherwise
	 */
	public static boolean quarantineInProgress()
	{
		// The instance is checked directly so that the query does not create a manager and load
		// the folder as a side effect.
		if (instance == null)	return false;	
		return getInstance().quarantineInProgress2();
	}

	/**
	 * Get the registered quarantine delegate or NULL if none is set
	 * @return the current quarantine delegate registered, NULL if none registered
	 */
	public static QuarantineDelegate getQuarantineDelegate()
	{
		if (quarantineInProgress())
		{
			return getInstance().getQuarantineDelegate2();
		}
		return null;
	}
	
	/**
	 * Change the quarantine delegate. If this method is called when quarantine is NOT in progress
	 * the call is ignored
	 * @param delegate The new quarantine delegate to use
	 */
	public static void setQuarantineDelegate(QuarantineDelegate delegate)
	{
		if (quarantineInProgress())
		{
			getInstance().setQuarantineDelegate2(delegate);
		}
	}
	
	public static boolean startQuarantine(Context context, QuarantineDelegate delegate, List<MalwareFoundItem> itemsToQuarantine)
	{
		return getInstance().startQuarantine2(context, delegate, itemsToQuarantine);
	}


	/**
	 * Determine if restore is in progress
	 * @return true if restore is in progress, false otherwise
	 */
	public static boolean restoreInProgress()
	{
		if (instance == null)	return false;
		return getInstance().restoreInProgress2();
	}

	/**
	 * Get the registered restore delegate or NULL if none is set
	 * @return the current restore delegate registered, NULL if none registered
	 */
	public static RestoreDelegate getRestoreDelegate()
	{
		if (restoreInProgress())
		{
			return getInstance().getRestoreDelegate2();
		}
		return null;
	}
	
	/**
	 * Change the restore delegate. If this method is called when restore is NOT in progress
	 * the call is ignored
	 * @param delegate The new restore delegate to use
	 */
	public static void setRestoreDelegate(RestoreDelegate delegate)
	{
		if (restoreInProgress())
		{
			getInstance().setRestoreDelegate2(delegate);
		}
	}
	
	/**
	 * Start restore process
	 * @param context the Application context
	 * @param restoreDelegate delegate that handles interaction with the application UI when items get restored
	 * @param itemsToRestore items to restore
	 * @return true if thread started successfully
	 */
	public static boolean startRestore(Context context, RestoreDelegate restoreDelegate, List<QuarantineItem> itemsToRestore)
	{
		return getInstance().startRestore2(context, restoreDelegate, itemsToRestore);
	}

	
	/**
	 * Get the number of files in the quarantine
	 * @return The number of files in the quarantine folder
	 */
	public static int size()
	{
		return getInstance().size2();
	}

	/**
	 * Get an instance of a QuarantineItem class for the
	 * entry at the given index
	 * @param index The zero based index of the quarantine item
	 * @return Instance of QuarantineItem that represents the file
	 *         in quarantine identified by the index
	 */
	public static QuarantineItem get(int index)
	{
		return getInstance().getItem(index);
	}

	/**
	 * Get the QuarantineItem instance for the quarantined
	 * file identified by the complete path to the file
	 * in the quarantine folder
	 * @param file Full path to the file
	 * @return Instance of QuarantineItem that matches the 
	 *         quarantined file, NULL if none found
	 */
	public static QuarantineItem get(String file)
	{
		return getInstance().getItemByPath(file);
	}

	/**
	 * Set the quarantine path to the specified folder
	 * @param newPath The folder in which to store quarantined files
	 */
	public static void setQuarantinePath(String newPath)
	{
		//Force the singleton to be reloaded on next use
		instance = null;
		
		//Make sure the path ends with a '/'
		if (newPath.endsWith("/") == true)
		{
			quarantinePath = newPath;
		}
		else
		{
			quarantinePath = newPath + "/";
		}		
	}

	/**
	 * Get the quarantine path
	 * @return the full path to the quarantine folder
	 */
	public static String getQuarantinePath()
	{
		return quarantinePath;
	}
	
	/**
	 * Delete a quarantined file
	 * @param item Quarantine item to delete
	 * @return true if deleted, false if failure
	 */
	public static synchronized boolean delete(QuarantineItem item)
	{
		return getInstance().deleteItem(item);
	}
	
	/**
	 * Clear the quarantine and delete all quarantined files
	 * @return true if deleted, false if failure
	 */
	public static synchronized boolean clear()
	{
		return getInstance().deleteAll();
	}
	
	/**
	 * Load/reload the quarantine folder and update the
	 * list of quarantined items.
	 */
	public static synchronized void refresh()
	{
		getInstance().load();
	}
	
	private static QuarantineManager getInstance()
	{
		// Creation is not synchronized. Concurrent first calls can each build and load a separate
		// manager.
		if (instance == null) 	
		{
			instance = new QuarantineManager(quarantinePath);
		}
		return instance;
	}

	
	private static class QuarantineManager
	{
		private final ArrayList<QuarantineItem> items = new ArrayList<QuarantineItem>();
		private final Object lock = new Object();
		private String path = null; 
		private Context context = null;
		private QuarantineThread quarantineThread = null;
		private RestoreThread restoreThread = null;
		
		protected QuarantineManager(String thisPath)
		{
			Logging.d("Creating a QuarantineSingleton for: " + thisPath);
			path = thisPath;
			load();
		}
		
		protected int size2()
		{
			synchronized (lock)
			{
				return items.size();
			}
		}

		
		private void clearItems()
		{
			synchronized (lock)
			{
				items.clear();
			}
		}
		
		private void addItem(QuarantineItem item)
		{
			synchronized (lock)
			{
				items.add(item);
			}
		}
		
		private void removeItem(QuarantineItem item)
		{
			synchronized (lock)
			{
				items.remove(item);
			}
		}

		private void setContext(Context c)
		{
			try
			{
				if (context == null)
				{
					context = c.getApplicationContext();
				}
			}
			catch(Exception e)
			{
				
			}
		}

		protected void load()
		{
			   File[] files;
			   File thisFile;
			   QuarantineItem item;
			   Logging.d("Loading quarantine");
			   clearItems();
			   try
			   {
				   // listFiles returns null when the folder is missing or cannot be read. The list
				   // then stays empty.
				   files = (new File(path)).listFiles();
				   if (files != null)
				   {
					   for (int i = 0, l = files.length; i < l; i++)
					   {
						   thisFile = files[i];
						   // Only ".wqf" files whose metadata loads are listed. Other files in the
						   // folder are ignored.
						   if (thisFile.isFile() == true && thisFile.getName().endsWith(".wqf") == true)
						   {
							   // The context may still be null here when the manager is built
							   // before any quarantine or restore has started.
							   item = new QuarantineItem(context, path, thisFile.getAbsolutePath());
							   if (item.getMetadataLoaded() == true)
							   {
								   addItem(item);
							   }
						   }
					   }
				   }
				   Logging.d(String.format("Quarantine loaded, %d entries found", size2()));
			   }
			   catch (SecurityException e)
			   {
				   //do nothing...
			   }
		}
		
		protected QuarantineItem getItem(int index)
		{
			synchronized (lock)
			{
				return items.get(index);
			}
		}
		
		protected QuarantineItem getItemByPath(String file)
		{
			synchronized (lock)
			{
				for (int i = 0; i < items.size(); i++)
				{
					// Paths are matched without regard to case, and the first match wins.
					if (items.get(i).getQuarantineFilePath().compareToIgnoreCase(file) == 0)
					{
						return items.get(i);
					}

				}
				return null;
			}
		}
		
		protected boolean deleteItem(QuarantineItem item)
		{
			boolean retVal = false;
			// The item leaves the list only when its file was deleted. If the delete fails, the
			// entry stays listed.
			if (item.delete() == true)
			{
				removeItem(item);
				retVal = true;
			}
			return retVal;
		}
		
		protected boolean deleteAll()
		{
			synchronized (lock)
			{
				// Results of the individual deletes are ignored. The list is always cleared, so
				// this always returns true, even when files remain on disk.
				for (int i = 0; i < items.size(); i++)
				{
					items.get(i).delete();
				}
				items.clear();
				return (items.size() == 0);
			}
		}
		
		// ------------------[ Quarantine specific methods ]----------------------------
		/**
		 * Start quarantine process
		 * @param context the Application context
		 * @param delegate delegate that handles interaction with the application UI when items get quarantined
		 * @param itemsToQuarantine items to quarantine
		 * @return true if thread started successfully
		 */
		protected boolean startQuarantine2(Context context, QuarantineDelegate delegate, List<MalwareFoundItem> itemsToQuarantine)
		{
			boolean retVal = false;
			
			setContext(context);
			if (quarantineThread == null)
			{
				// Only one quarantine run can be active at a time. A second call while one is
				// running returns false and its items are ignored.
				quarantineThread = new QuarantineThread(this, context, delegate, itemsToQuarantine);
				quarantineThread.start();
				retVal = true;
			}
			return retVal;
		}
		
		/**
		 * Determine if quarantine process is running
		 * @return true if quarantine process is running, false otherwise
		 */
		protected boolean quarantineInProgress2()
		{
			return (quarantineThread != null);
		}

		/**
		 * Get the current delegate
		 * @return the current quarantine delegate, may be null
		 * if none is set
		 */
		protected QuarantineDelegate getQuarantineDelegate2()
		{
			if (quarantineInProgress2())
			{
				return quarantineThread.getDelegate();
			}
			return null;
		}

		
		/**
		 * Set the delegate to be used when prompt user
		 * @param delegate The quarantine delegate to register
		 */
		protected void setQuarantineDelegate2(QuarantineDelegate delegate)
		{
			if (quarantineInProgress2())
			{
				quarantineThread.setDelegate(delegate);
			}
		}
				
		
		// ----------------------[ Restore specific methods ]-----------------------------------------	
		/**
		 * Start restore process
		 * @param context the Application context
		 * @param delegate delegate that handles interaction with the application UI when items get restored
		 * @param itemsToRestore items to restore
		 * @return true if thread started successfully
		 */
		protected boolean startRestore2(Context context, RestoreDelegate delegate, List<QuarantineItem> itemsToRestore)
		{
			boolean retVal = false;
			
			setContext(context);
			// Only one restore run can be active at a time, but a restore may run alongside a
			// quarantine.
			if (restoreThread == null)
			{
				restoreThread = new RestoreThread(this, context, delegate, itemsToRestore);
				restoreThread.start();
				retVal = true;
			}
			return retVal;
		}
		
		/**
		 * Determine if restore is in progress
		 * @return true if restore process is running, false otherwise
		 */
		protected boolean restoreInProgress2()
		{
			return (restoreThread != null);
		}

		/**
		 * Get the current delegate
		 * @return the current restore delegate, may be null
		 * if none is set
		 */
		protected RestoreDelegate getRestoreDelegate2()
		{
			if (restoreInProgress2())
			{
				return restoreThread.getDelegate();
			}
			return null;
		}

		
		/**
		 * Set the delegate to be used when prompt user
		 * @param delegate The restore delegate to register
		 */
		protected void setRestoreDelegate2(RestoreDelegate delegate)
		{
			if (restoreInProgress2())
			{
				restoreThread.setDelegate(delegate);
			}
		}
		
		//-----------------------------------------------------------------------------------------
		// private interface to handle threading, this is the thread worker
		//-----------------------------------------------------------------------------------------
		private static class QuarantineThread extends Thread
		{
	        private Object lock = new Object();
	        private QuarantineDelegate delegate;
	        private Context context;
	        private List<MalwareFoundItem> items;
	        private QuarantineManager manager;
	        
	        QuarantineThread(QuarantineManager queue, Context context, QuarantineDelegate delegate, List<MalwareFoundItem> items)
	        {
	            this.manager = queue;
	        	this.delegate = delegate;
	            this.context = context;
	            this.items = items;
	            
	        }
	        
	        @Override
	        public void run()
	        {
	            PowerManager.WakeLock lock = null;	
	    		int failures = 0;
	            QuarantineItem quarantineItem;
	            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WebrootSecurity");
	            lock.acquire();

	            try
	            {
	            	// beginUpdate is always paired with endUpdate in the finally block, even when
	            	// the loop throws.
	            	MalwareFoundFileList.beginUpdate(context);
	            	MalwareFoundAppList.beginUpdate(context);
	            	// The delegate is read and called under the thread lock, because setDelegate
	            	// may swap it from another thread.
	            	synchronized (this.lock)
	            	{
	            		if (delegate != null)
	            		{
	            			delegate.quarantineStart();
	            		}
	            	}
	    	    	Logging.d("Quarantine process initiated");
	            	for (int i = 0; i < items.size(); i++)
	            	{
	            		MalwareFoundItem item = items.get(i);
	            		if (item instanceof MalwareFoundItemApp)
	            		{
	            			boolean uninstalled;
	            			MalwareFoundItemApp app = (MalwareFoundItemApp)item;
	            			reportProgress(MalwareFoundType.InstalledApp, app.getDisplayName(), i);
	            			if (EngineLicenseManager.isInitOptionSet(context, InitOptionsEnum.OPTION_QRESTORE))
	            			{
	            				try
	            				{
	            					uninstalled = quarantineApp(app);
	            					if (uninstalled == true)
	            					{
	            						MalwareFoundAppList.removePackage(context, app.getPackageName());
	            					}
	            				}
	            				catch(Exception e)
	            				{
	            					//notify the caller if quarantine failed
	            					if (IOException.class.isInstance(e) == true)
	            					{
	            						if (delegate != null && delegate.quarantineFailure(item, e) == true)
	            						{
	            							//fall back to a plain uninstall, ignoring any failure
	            							try
	            							{
	            								if (delegate.uninstallApp(app, null) == true)
	            								{
	            									MalwareFoundAppList.removePackage(context, app.getPackageName());
	            								}
	            							}
	            							catch(Exception e2)
	            							{
	            								
	            							}
	            						}
	            					}
	            					else failures++;
	            				}
	            			}
	            			else
	            			{
	            				try
	            				{
	            					if (delegate != null && delegate.uninstallApp(app, null) == true)
	            					{
	            						MalwareFoundAppList.removePackage(context, app.getPackageName());
	            					}
	            				}
	            				catch(Exception e)
	            				{
	            					failures++;
	            				}
	            			}
	            		}
	            		else if (item instanceof MalwareFoundItemFile)
		            	{
	            			MalwareFoundItemFile file = (MalwareFoundItemFile)item;
			            	reportProgress(MalwareFoundType.File, file.getFilePath(), i);
			            	if (EngineLicenseManager.isInitOptionSet(context, InitOptionsEnum.OPTION_QRESTORE))
		        			{
		        				try
		        				{
		        					quarantineItem = quarantineItem(file);
		        					if (quarantineItem != null)
		        					{
			            	        	MalwareFoundFileList.removeFile(context, file.getFilePath());
			                			quarantineItem.postQuarantine();
		        					}
				        		}
		        				catch(FileNotFoundException e)
				        		{
		            	        	MalwareFoundFileList.removeFile(context, file.getFilePath());
				        		}
		        				catch (Exception e)
		        				{
		        					//notify the caller if quarantine failed
		        					if (IOException.class.isInstance(e) == true)
		        					{
		        						// When the delegate accepts a failed quarantine, the file
		        						// is deleted without a saved copy.
		        						if (delegate != null && delegate.quarantineFailure(item, e) == true)
		        						{
		        							//delete the file since it is not saved in quarantine
		        							File thisFile = new File(file.getFilePath());
		        							if (thisFile.exists() == true) thisFile.delete();
		        	        	        	MalwareFoundFileList.removeFile(context, file.getFilePath());
		        						}
		        					}
		        					else failures++;
		        				}
		        			}
			            	else
			            	{
        						//delete the file since the quarantine option is NOT set
        						File thisFile = new File(file.getFilePath());
        						if (thisFile.exists() == true) thisFile.delete();
        	        			MalwareFoundFileList.removeFile(context, file.getFilePath());
			            	}
		            	}
	            	}
	            	Logging.d("Quarantine process finished");
	            }
	            finally
	            {
					try
					{
						MalwareFoundFileList.endUpdate(context);
		            	MalwareFoundAppList.endUpdate(context);
					}
					finally
					{
						try
						{
							// The manager field is cleared before quarantineComplete is called, so
							// the delegate can start a new quarantine from inside that callback.
							manager.quarantineThread = null;
			            	synchronized(this.lock)
			            	{
			            		if (delegate != null)
			            		{
			            			delegate.quarantineComplete(failures);
			            		}
			            		// The delegate is cleared under the thread lock, so a getDelegate
			            		// or setDelegate that races with the end of the run sees null
			            		// afterwards.
			            		delegate = null;
			            	}
						}
						finally
						{
							// The wake lock is released in the innermost finally, so it is freed
							// even when endUpdate or the complete callback throws.
							if (lock != null)
							{
							    if (lock.isHeld() == true) lock.release();
							}
						}
					}
				}
	        }
	        
	        private QuarantineDelegate getDelegate()
	        {
	        	synchronized (lock)
	        	{
	        		return delegate;
	        	}
	        }

	        private void setDelegate(QuarantineDelegate delegate)
	        {
	        	synchronized (lock)
	        	{
	        		this.delegate = delegate;
	        	}
	        }

	        private QuarantineItem quarantineItem(MalwareFoundItem item) throws JSONException, IOException
	        {
				// The item is added to the manager list as soon as its file is written, before the
				// uninstall result is known. If the uninstall fails, item.delete() removes the
				// file but the list entry stays until the next load.
				QuarantineItem retVal = new QuarantineItem(context, manager.path, item);
				manager.addItem(retVal);
				return retVal;
	        }
	        
	        private boolean quarantineApp(MalwareFoundItemApp app) throws JSONException, IOException
	        {
				boolean retVal = false;
				// With no delegate the app cannot be uninstalled, so nothing is written to
				// quarantine and false is returned. The caller does not count this as a failure.
				if (delegate == null)
				{
					Logging.w("Called quarantineApp with delegate set to NULL");
				}
				else
				{
					QuarantineItem item = quarantineItem(app);
					if (item != null)
					{
						
						delegate.uninstallApp(app, item);
						try 
						{
							Thread.sleep(1000);
						}
						catch (Exception e)
						{
							
						}
						// The result is judged by whether the package is still installed after a
						// one second wait, not by what uninstallApp returns. A slow uninstall
						// therefore ends with the quarantine copy deleted.
						if (Scanner.packageInstalled(context, app.getPackageName()) == false)
						{
							retVal = true;
						}
						if (retVal == true)
						{
							item.postQuarantine();
						}
						else item.delete();
					}						
				}
				return retVal;
	        }
	                
	        
			private void reportProgress(MalwareFoundType type, String path, int itemNum)
			{
				// The value is the share of items already done before this one, so it never
				// reaches 100. For example, with 4 items, item index 3 reports 75.
				double progress = ((1.0 * itemNum) / items.size()) * 100;
				int percentage = (int)Math.round(progress);
				synchronized (lock)
            	{
					if (delegate != null) delegate.quarantineProgressUpdate(type, path, percentage);
            	}
			}
		}

		//-----------------------------------------------------------------------------------------
		// private interface to handle threading, this is the thread worker
		//-----------------------------------------------------------------------------------------
		private static class RestoreThread extends Thread
		{
	        private Object lock = new Object();
	        private RestoreDelegate delegate;
	        private Context context;
	        private List<QuarantineItem> items;
	        private QuarantineManager manager;
	        
	        RestoreThread(QuarantineManager queue, Context context, RestoreDelegate delegate, List<QuarantineItem> items)
	        {
	            this.manager = queue;
	        	this.delegate = delegate;
	            this.context = context;
	            this.items = items;
	        }
	        
	        @Override
	        public void run()
	        {
	            PowerManager.WakeLock lock = null;	

	            try
	            {
		    		int failures = 0;
		            QuarantineItem quarantineItem;
		            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WebrootSecurity");
		            lock.acquire();
	            	
	            	try
	            	{
	            		synchronized (this.lock)
	            		{
	            			if (delegate != null)
	            			{
	            				delegate.restoreStart();
	            			}
	            		}
	            		Logging.d("Restore process initiated");
	            		for (int i = 0; i < items.size(); i++)
	            		{
	            			quarantineItem = items.get(i);
	            			if (quarantineItem.getMalwareFoundType() == MalwareFoundType.InstalledApp)
	            			{
	            				reportProgress(MalwareFoundType.InstalledApp, quarantineItem.getPackageDisplayName(), i);
	            				try
	            				{
	            					if (restoreItem(quarantineItem) == false) failures++;
	            				}	            				
	            				catch(Exception e)
	            				{
	            					failures++;
	            				}
	            			}
	            			else
	            			{
	            				reportProgress(MalwareFoundType.File, quarantineItem.getOriginalFilePath(), i);
	            				try
	            				{
	            					restoreFileItem(quarantineItem);
	            				}
	            				catch(Exception e)
	            				{
	            					//count the failed restore
	            					failures++;
	            				}
	            			}
		            	}
		            	Logging.d("Restore process finished");
	            	}
	            	finally
	            	{
		            	try
		            	{
			            	synchronized(this.lock)
			            	{
			            		if (delegate != null)
			            		{
			            			delegate.restoreComplete(failures);
			            		}
			            		delegate = null;
			            	}
		            	}
		            	finally
		            	{
	            			// The field is cleared only after restoreComplete returns, so a new
	            			// restore started inside that callback is refused and startRestore
	            			// returns false.
	            			manager.restoreThread = null;
		            	}
	            	}
	            }
	            finally
	            {
					if (lock != null)
					{
					    if (lock.isHeld() == true) lock.release();
					}
				}
	        }
	        
	        private RestoreDelegate getDelegate()
	        {
	        	synchronized (lock)
	        	{
	        		return delegate;
	        	}
	        }

	        private void setDelegate(RestoreDelegate delegate)
	        {
	        	synchronized (lock)
	        	{
	        		this.delegate = delegate;
	        	}
	        }

	        
        	private static String getRelativePath(QuarantineItem item)
	        {
        		String retVal;
        		// The original path is assumed non-null. The result always starts with a
        		// separator, so appending it to a folder path needs no separator of its own; e.g.
        		// "/sdcard/app.apk" gives "/app.apk", and "app.apk" gives "/app.apk".
        		String itemOriginalPath = item.getOriginalFilePath();
        		if (itemOriginalPath.indexOf(File.separator) >= 0)
        		{
        			retVal = itemOriginalPath.substring(itemOriginalPath.lastIndexOf(File.separator));
        		}
        		else retVal = File.separator + itemOriginalPath;
        		return retVal;
	        }

        	
	        private boolean restoreItem(QuarantineItem item) throws IOException
	        {
	        	boolean retVal;
	        	
        		//Get the path to the downloads folder and create random folder in downloads to store the file
        		//Create a new random file name in the random folder to extract the file to
        		String randomFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "q" + new SecureRandom().nextInt(Integer.MAX_VALUE);
        		String randomFileName = randomFolderPath + getRelativePath(item);
        		boolean addedToIgnoreList = false;

        		//read the file from the quarantine to the new path
        		item.restoreFile(randomFileName);
	        	
	        	//add the package name to the app ignore list, so scanned do not re-detect it
        		if (MalwareIgnoreList.indexOfApp(context, item.getPackageName()) == -1)
        		{
        			MalwareIgnoreList.add(context, item);
        			addedToIgnoreList = true;
        		}

        		//Delegate call to the callers UI to install the file
	            if (delegate == null)
	            {
					Logging.w("Called restoreApp with delegate set to NULL");
	            }
	            else
	            {
					// The three preferences are written before installApp so that, if the process
					// stops while the installer is showing, the pending restore can be found
					// again. The success path clears all three values, but the failure path leaves
					// the temp name set.
					if (Scanner.packageInstalled(context, item.getPackageName()) == false)
                	{
						AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_PACKAGE_NAME", item.getPackageName());
						AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_QRT_FILEPATH", item.getQuarantineFilePath());
    					AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_QRT_TEMPNAME", randomFileName);
						//call delegate
						delegate.installApp(randomFileName, item);
                	}
					try 
					{
						// The wait gives the installer a moment before the install check below. If
						// the install takes longer, the check sees the package as missing, the
						// restore counts as a failure and the quarantine file is kept.
						Thread.sleep(500);
					}
					catch (Exception e)
					{
						
					}
	            }

	            //Validate that the package was installed
	            retVal = Scanner.packageInstalled(context, item.getPackageName());
	            
	            //delete the temporary random file
	            new File(randomFileName).delete();
	            // File.delete on a folder only succeeds when the folder is empty, so the temp file
	            // must be deleted first.
	            new File(randomFolderPath).delete();

	            //if the package was installed, delete the supporting quarantine file
	            //if the package was not installed, then remove it from the ignore list
	            if (retVal == true)
	            {
					AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_PACKAGE_NAME", "");
					AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_QRT_FILEPATH", "");
					AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_QRT_TEMPNAME", "");
	            	
            		manager.deleteItem(item);
	            }
	            else
	            {
	            	Logging.d("Package was not installed");
					AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_PACKAGE_NAME", "");
					AppPreferencesEngine.setStringPreference(context, "PREF_RESTORE_QRT_FILEPATH", "");
            		//remove it from the ignore list
	            	if (addedToIgnoreList == true)
	            	{
	            		MalwareIgnoreList.removeApp(context, item.getPackageName());
	            	}	            	
	            }
	            return retVal;
	        }
	        
	        private void restoreFileItem(QuarantineItem item) throws IOException
	        {
	        	// The file goes back to its original path and is added to the ignore list before
	        	// the quarantine entry is deleted. If restoreFile throws, nothing else runs and
	        	// the item stays in quarantine.
	        	item.restoreFile(item.getOriginalFilePath());
    			MalwareIgnoreList.add(context, item);
	            manager.deleteItem(item);
	        }
	        	        
			private void reportProgress(MalwareFoundType type, String path, int itemNum)
			{
				double progress = ((1.0 * itemNum) / items.size()) * 100;
				int percentage = (int)Math.round(progress);
				synchronized (lock)
            	{
					if (delegate != null) delegate.restoreProgressUpdate(type, path, percentage);
            	}
			}
		}
	}	
}
