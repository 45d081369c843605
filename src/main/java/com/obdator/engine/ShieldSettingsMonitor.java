package com.obdator.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.provider.Browser.BookmarkColumns;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import java.util.Date;

/**
 * Responsible for monitoring settings and generating appropriate events.  
 */
class ShieldSettingsMonitor
{
	/**
	 * The URI for Chrome's bookmark provider, watched only when flag 4 is set.
	 */
	private static final Uri chromeBookmarksUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
	
	private Context context;
	private ContentResolver resolver;
	private boolean prefsEnabled;
	private boolean secureEnabled;
	private boolean chromeEnabled;
	private boolean browserEnabled;
	private PreferenceWatcher preferenceWatcher;
	private ContentObserver settingsObserver;
	private ContentObserver browserObserver; 
	private ContentObserver chromeObserver;
	
	/**
	 * Creates an instance of the settings watcher.  This watcher may be configured to watch 
	 * for different settings.
	 * 
	 * @param context				The context
	 * @param flags					The flags indicating which settings to watch: 1 for shared
	 * 								preferences, 2 for secure settings, 4 for Chrome bookmarks and
	 * 								8 for browser bookmarks.  Flags may be or'ed together.
	 */
	public ShieldSettingsMonitor(Context context, int flags) 
	{
		this.context = context;
		resolver = context.getContentResolver();
		
		// Flag bits: 1 is preferences, 2 is secure settings, 4 is Chrome and 8 is the stock
		// browser. For example, 5 watches preferences and Chrome.
		prefsEnabled = (flags & 1) == 1;
		secureEnabled = (flags & 2) == 2;
		chromeEnabled = (flags & 4) == 4;
		browserEnabled = (flags & 8) == 8;
		
		preferenceWatcher		= null;
		settingsObserver		= null;
		browserObserver 		= null;
		chromeObserver 			= null;
	}
	

	
	/**
	 * Starts the settings watcher.
	 * 
	 * @param handler					The handler to use for processing incoming events.
	 */
	public ShieldSettingsMonitor start2(Handler handler)
	{
		// Just in case
		stop();
		
		// Create the settings objects; add them based on the passed in flags
		if (prefsEnabled)
		{
			preferenceWatcher = new PreferenceWatcher(context).register();
		}
		
		if (secureEnabled)
		{
			settingsObserver = new SystemSettingsObserver(context, handler);
			// With notifyForDescendants set to true, any secure setting change wakes the observer,
			// and it then filters for the two values it tracks.
			resolver.registerContentObserver(Settings.Secure.CONTENT_URI, true, settingsObserver);
		}
			
		if (browserEnabled)
		{
			browserObserver = new BrowserVisitObserver(context, handler, Browser.BOOKMARKS_URI);
			resolver.registerContentObserver(Browser.BOOKMARKS_URI, true, browserObserver);
		}
		
		if (chromeEnabled)
		{
			chromeObserver = new BrowserVisitObserver(context, handler, chromeBookmarksUri);
			resolver.registerContentObserver(chromeBookmarksUri, true, chromeObserver);
		}
		
		return this;
	}
	
	/**
	 * Stops the watcher.
	 */
	public void stop()
	{
		if (preferenceWatcher != null)
		{
			preferenceWatcher.unregister();
			preferenceWatcher = null;
		}
		
		if (settingsObserver != null)
		{
			resolver.unregisterContentObserver(settingsObserver);
			settingsObserver = null;
		}
		
		if (browserObserver != null)
		{
			resolver.unregisterContentObserver(browserObserver);
			browserObserver = null;
		}
		
		if (chromeObserver != null)
		{
			resolver.unregisterContentObserver(chromeObserver);
			chromeObserver = null;
		}
	}
	
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	
	/**
	 * A watcher used to listen for shared preference changes
	 */
	private static final class PreferenceWatcher
		implements OnSharedPreferenceChangeListener
    {
		private Context context;
				
		public PreferenceWatcher(Context context)
		{
			this.context = context;
		}
		
		public PreferenceWatcher register()
		{
			SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(context);;
			prefs.registerOnSharedPreferenceChangeListener(this);
			return this;
		}
		
		public void unregister()
		{
			SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key)
		{
			// Any shield-related key refreshes both shields, since "ild" and the master switch
			// affect both of them.
			if ( (key.compareToIgnoreCase("PREF_ACTIVE_PROTECTION_MASTER_SWITCH") == 0) ||
				 (key.compareToIgnoreCase("PREF_SHIELDS_FILE_SYSTEM") == 0) ||
				 (key.compareToIgnoreCase("PREF_SHIELDS_EXECUTION") == 0) ||
				 (key.compareToIgnoreCase("ild") == 0) )
			{
				ShieldManager.refreshFileSystemShield(context);				
				ShieldManager.refreshExecutionShield(context);				
			}
		}
    }
	
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	
	/**
	 * The system settings observer used to listen for changes to settings
	 */
	private static final class SystemSettingsObserver 
		extends ContentObserver
	{
		private ContentResolver resolver; 
		private Context context;
		
		private boolean adbEnabled;
		private boolean unknownSourcesEnabled;
		
		
		public SystemSettingsObserver(Context context, Handler handler)
		{
			super(handler);
			
			adbEnabled				= false;
			unknownSourcesEnabled	= false;
			
			// Establish a baseline for future changes
			this.context = context;
			resolver = context.getContentResolver();
			try
			{
				// If either setting is missing, the baseline for the later one stays false.
				unknownSourcesEnabled = Settings.Secure.getInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS) != 0;
				adbEnabled = Settings.Secure.getInt(resolver, Settings.Secure.ADB_ENABLED) != 0;
			}
			catch (SettingNotFoundException cause)
			{				
			}
		}
		
		@Override
		public void onChange(boolean selfChange) 
		{
			super.onChange(selfChange);
			
			// Check the settings for these items - they map directly to triggers we
			// want to notify on
			try
			{
				// Baselines are updated even when the shield is off, so enabling it later does not
				// fire an event for an old change.
				boolean unknownSources = (Settings.Secure.getInt(context.getContentResolver(), 
						Settings.Secure.INSTALL_NON_MARKET_APPS) != 0);
				boolean adbEnabled = (Settings.Secure.getInt(context.getContentResolver(), 
						Settings.Secure.ADB_ENABLED) != 0);

				// A change in the Unknown source setting triggers an event
				if (unknownSourcesEnabled != unknownSources)
				{
					unknownSourcesEnabled = unknownSources;
					
					// Let's only notify if we are in control 
					if (ActiveProtection.getUnknownSourcesShieldEnabled(context))
					{
						Logging.d("Received unk src setting change");
						// The flag passed is the negated setting, so enabling the setting sends
						// false.
						ActiveProtectionIntents.notifyUnknownSourceDetection(context, !unknownSources);
					}						
				}
				
				// A change in the ADB setting triggers an event 
				if (this.adbEnabled != adbEnabled)
				{
					this.adbEnabled = adbEnabled;

					// Let's only notify if we are in control 
					if (ActiveProtection.getUsbDebugShieldEnabled(context))
					{
						Logging.d("Received usb dbg setting change");
						ActiveProtectionIntents.notifyUsbDebugDetection(context, !adbEnabled);
					}
				}
			}
			catch (SettingNotFoundException cause)
			{				
			}
		}

		@Override
		public boolean deliverSelfNotifications() 
		{				
			return false;
		}
	}

	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	
	/**
	 * An observer used to watch changes to the browser bookmarks database
	 */
	private static final class BrowserVisitObserver
		extends ContentObserver
	{
		private static final String[] queryColumns =
        {
            BookmarkColumns._ID,
            BookmarkColumns.URL,
            BookmarkColumns.DATE
        };
		
		private Context context;
		private Handler handler;
		private Uri uri;

		private Date lastVisit;

		
		public BrowserVisitObserver(Context context, Handler handler, Uri uri)
		{
			super(handler);
			this.context = context;
			this.handler = handler;
			this.uri = uri;
			lastVisit = null;
		}

		@Override
		public boolean deliverSelfNotifications() 
		{				
			return false;
		}

		@Override
		public void onChange(boolean selfChange) 
		{
			super.onChange(selfChange);
			
			// Check on new visits
			checkNewVisits();
		}
		
		/**
		 * Checks for new visits.  When new visits are found, secure web browsing (if enabled)
		 * will scan the URL
		 */
		private void checkNewVisits()
		{
			if ( SecureWebBrowsing.getEnabled(context) )
			{
				// The timestamp is concatenated into SQL, which excludes entries dated in the
				// future.
				final String where = "visits > 0 and date < '" + System.currentTimeMillis() + "'";
				final Cursor c = context.getContentResolver().query(uri, queryColumns,
	                        where, null, BookmarkColumns.DATE + " DESC");
				if (c == null) return;
				
		        if (c.moveToFirst())
		        {
		        	long createdTime;
		        	Date date;
		        	String url;
		        	int count = 0;
		        	
		        	// Check only the most recent visit
		        	while ( !c.isAfterLast() && (count < 1) )
		        	{
		        		// Check the date
		        		createdTime = c.getLong(c.getColumnIndex(BookmarkColumns.DATE));
		        		date = new Date(createdTime);
		        		// Only the newest row is examined. A lastVisit that lies ahead of the
		        		// current clock, for example after a clock change, is treated as invalid
		        		// so that scanning resumes.
		        		if ( (lastVisit == null) || (lastVisit.getTime() > (new Date()).getTime()) || date.after(lastVisit) )
		        		{
			        		url = c.getString(c.getColumnIndex(BookmarkColumns.URL));
			        		
			        		lastVisit = date;
			        		
			        		// Scan on a worker thread
							Logging.d("Checking url: " + url);
			        		(new Thread(new UrlScanTask(url, context, handler, false))).start();
		        		}
		        		
			        	count++;
		        		c.moveToNext();
		        	}
		        }
		        
				// Cleanup
		        c.close();
			}
		}
	}
}
