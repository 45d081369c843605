package com.obdator.engine;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static registry of ignore entries, persisted as JSON under the private file "UrlIgnoreList".
 * Every public entry point calls initialize first, so the lists are loaded lazily on first use.
 */
public class UrlIgnoreList 
{
	private static Context context;

	// All ignore list items
	private static ArrayList<UrlIgnoreItem> items;
		
	// Items whose URL contains a wildcard
	private static ArrayList<UrlIgnoreItem> wildcardItems;
	
	/**
	 * Not meant to be instantiated.
	 */
	private UrlIgnoreList()
	{
		
	}
	
	/**
	 * Stores the context and loads the list if it has not been loaded yet.
	 * 
	 * @param context				The context
	 */
	private static void initialize(Context context)
	{
		// The context is replaced on every call, so save and load use whichever context arrived
		// most recently.
		UrlIgnoreList.context = context;
		// Attempt to load the list from file
		if (items == null)
		{
			// Loading happens only once per process; later calls never re-read the file, even if
			// it changes on disk.
			loadFromFile();
		}
	}

	/**
	 * Adds an entry to the ignore list, unless it is already present.
	 * 
	 * @param context				The context
	 * @param url					The domain/url to add.  Entries containing "*" are stored as wildcard entries.
	 * @param classification		The URL classification to assign to the item.
	 * @param ignoreDomain			Boolean indicating whether this entry applies only to the url specified or 
	 * 								to all URLs from the same domain.  
	 * @return						True if the item was added, false if not.
	 */
	public static synchronized boolean add(
			Context context, 
			String url,	
			UrlClassificationEnum classification,	
			boolean ignoreDomain)
	{
		initialize(context);

		boolean added = false;
		// Null or empty URLs are rejected before indexOf, which would throw on a null url.
		if ((url == null) || (url.length() < 1)) 
		{
			return added;
		}
		
		// Wild-card entries are stored as-is
		if (url.contains("*"))
		{
			// A wildcard entry goes into wildcardItems before the duplicate check, so adding the
			// same wildcard twice leaves a second copy there even though items keeps only one.
			wildcardItems.add(new UrlIgnoreItem(url, classification, ignoreDomain));
		}
		
		// Normalize and remove trailing '/'
		else
		{
			// Only non-wildcard entries are normalized, so a wildcard must already be in the exact
			// form it will later be compared in.
			url = SecureWebBrowsing.normalizeUrl(url);

			// Strip traling '/', if present
			int len = url.length();
			// The length check covers normalizeUrl returning an empty string; for example
			// "site.com/" is stored as "site.com".
			if ( (len > 0) && (url.charAt(len - 1) == '/') )
			{
				url = url.substring(0, len - 1); 
			}
		}
		Logging.d("adding " + url + " to ignore list - ignore domain: "+ignoreDomain);
		// Don't add duplicates
		if (indexOf(context, url) < 0) 
		{
			items.add(new UrlIgnoreItem(url, classification, ignoreDomain));
			added = true;
			// Every successful add rewrites the whole file.
			save();
		}
		return added;
	}
	
	/**
	 * Removes an ignore list item.  The URL is looked up as given first, then normalized.
	 * 
	 * @param context				The context
	 * @param url					The URL to remove.
	 */
	public static synchronized void remove(Context context, String url)
	{
		initialize(context);

		int index = indexOf(context, url);
		if (index < 0) 
		{
			// A second lookup with the normalized form lets callers pass either the raw or the
			// normalized URL.
			index = indexOf(context, SecureWebBrowsing.normalizeUrl(url)); 
		}

		if (index >= 0)
		{
			items.remove(index);

			// Have to remove from the wildcards list by hand
			for (int i = 0; i < wildcardItems.size(); i++)
			{
				// Wildcards are matched case-insensitively against the URL as passed, not the
				// normalized form.
				if ( wildcardItems.get(i).getUrl().equalsIgnoreCase(url) ) 
				{
					wildcardItems.remove(i);
					break;
				}
			}
			
			save();
		}
	}

	// Matches the domain (for domain entries) or the full URL against the non-wildcard items
	private static synchronized int indexOfMatch(Context context, String cUrl, String urlClean){
		// Wildcard items are skipped here; only exact or domain entries match. Domain entries use
		// a case-sensitive suffix test on the host, for example "sub.site.com" ends with
		// "site.com".
		for (int i = 0; i < items.size(); i++)
		{
			UrlIgnoreItem item = items.get(i);
			if ( !item.getUrl().contains("*") ) 
			{
				if (item.getIgnoreDomain()) 
				{
					if (matchesDomain(cUrl, item.getUrl())) 
					{
						return i;
					}
				} 
				else 
				{
					// A non-domain entry matches the path with or without one trailing slash,
					// ignoring case.
					if ((item.getUrl().compareToIgnoreCase(urlClean) == 0) ||
						(urlClean.compareToIgnoreCase(item.getUrl() + "/") == 0) )
					{
						return i;
					}
				}
			}
		}
		return -1;
	}

	// True if host equals entry or ends with it at a dot boundary
	private static boolean matchesDomain(String host, String entry)
	{
		if (!host.endsWith(entry))
		{
			return false;
		}
		int start = host.length() - entry.length();
		return (start == 0) || entry.startsWith(".") || (host.charAt(start - 1) == '.');
	}

	/**
	 * Always returns -1, so indexOf always falls through to indexOfMatch.
	 */
	private static synchronized int indexOfPending(Context context, String cUrl){
		//NOOP
		return -1;
	}

	/**
	 * Finds the index of the item matching the given url.
	 * 
	 * @param context				The context
	 * @param url					The normalized URL to match
	 * @return						The index of the entry in the list, or -1 if not found
	 */
	public static synchronized int indexOf(Context context, String url)
	{
		initialize(context);

		int index = -1;
		// A URL containing "*" is matched only as literal text against stored entries, never
		// expanded.
		if (url.contains("*"))
		{
			for (int i = 0; i < items.size(); i++)
			{
				if (items.get(i).getUrl().equalsIgnoreCase(url))
				{
					index = i;
					break;
				}
			}
		}
		else
		{
			index = indexOfPending(context, url);
			if(index == -1){
				// Any URL containing "http" is assumed to contain "://"; otherwise indexOf returns
				// -1 and the substring starts at index 2.
				if(url.contains("http")){
					url = url.substring(url.indexOf("://")+3);
				}
				String cUrl = null;
				if(url.contains("/")){
					// cUrl is the host part before the first '/', for example "site.com/a/b" gives
					// "site.com".
					cUrl = url.substring(0, (url.indexOf("/")));
				}
				else{
					cUrl = url;
				}
				index = indexOfMatch(context, cUrl, url);
			}
		}

		return index;
	}
	
	/**
	 * Gets the size of the ignore list.
	 */
	public static synchronized int size(Context context)
	{
		initialize(context);
		return items.size(); 
	}
	
	/**
	 * Get an ignore list item by index.  
	 */
	public static synchronized UrlIgnoreItem get(Context context, int location)
	{
		initialize(context);
		return items.get(location); 
	}
	
	/**
	 * Clears the ignore list.
	 */
	public static synchronized void clear(Context context)
	{
		initialize(context);

		// Only items is cleared; wildcardItems keeps its entries until the process restarts.
		items.clear();
		save();
	}
	
	/**
	 * Loads list from the private file system
	 */
	private static synchronized void loadFromFile()
	{
		// Guarded again because loadFromFile is also synchronized and may be reached while the
		// lists already exist.
		if (items == null)
		{
			items = new ArrayList<UrlIgnoreItem>();
			wildcardItems = new ArrayList<UrlIgnoreItem>();
		}

		try 
		{
			FileInputStream fis = context.openFileInput("UrlIgnoreList");
			// available() is used as the file size, and one read() call is expected to fill the
			// buffer.
			byte[] data = new byte[fis.available()];
			fis.read(data);
			fis.close();
			String fromFile = new String(data);

			try
			{
				// The current format is an object {"array":[item objects]}; a corrupt item is
				// logged and skipped without stopping the rest of the load.
				JSONObject reader = new JSONObject(fromFile);
				JSONArray array = reader.getJSONArray("array");
				for (int i = 0; i < array.length(); i++)
				{
					try
					{
						JSONObject obj = array.getJSONObject(i);
						UrlIgnoreItem item = new UrlIgnoreItem(obj);
						items.add(item);

						// Save wildcard items separately for easier post-processing
						if ( item.getUrl().contains("*") ) 
						{
							wildcardItems.add(item);
						}
					}
					catch (JSONException cause)
					{
						Logging.e("Corrupt item found in UrlIgnoreList array", cause);
					}
				}
			}

			// Try to load it if it's in the old style
			catch (JSONException cause)
			{
				Logging.e("Corrupt Ignore list found, try old style", cause);
				try
				{
					// The fallback format is a bare JSON array of URL strings.
					JSONArray array = new JSONArray(fromFile);
					for (int i = 0; i < array.length(); i++)
					{
						try
						{
							UrlIgnoreItem item = new UrlIgnoreItem(array.getString(i));
							items.add(item);

							// Save wildcard items separately for easier post-processing
							if ( item.getUrl().contains("*") ) 
							{
								wildcardItems.add(item);
							}
						}
						catch (JSONException cause2)
						{
							Logging.e("Corrupt item found in url ignore array", cause);
						}
					}
				}
				catch (JSONException cause2)
				{
					Logging.e("Corrupt url ignore array found", cause);
				}
			}
		} 
		catch (FileNotFoundException fileNotFound)
		{
		} 
		catch (IOException cause)
		{
			Logging.e("IOException loading Ignore list", cause);
		}
	}

	/**
	 * Saves to the local file system
	 */
	protected static synchronized void save()
	{
		JSONArray array = new JSONArray();
		for (int i = 0; i < items.size(); i++)
		{
			array.put(items.get(i).toJSON());
		}

		JSONObject obj = new JSONObject();
		try 
		{
			// A put failure is swallowed, and the empty object is still written, replacing the
			// file.
			obj.put("array", array);
		}
		catch (JSONException e)	
		{		
		}
		try 
		{
			FileOutputStream fos = context.openFileOutput("UrlIgnoreList", Context.MODE_PRIVATE);
			fos.write(obj.toString().getBytes());
			fos.close();
		}
		catch (FileNotFoundException cause) 
		{
			Logging.e("FileNotFoundException writing UrlIgnoreList", cause);
		} 
		catch (IOException cause) 
		{
			Logging.e("IOException writing UrlIgnoreList", cause);
		}
	}
	
	/**
	 * Checks if a domain (or url w/o protocol) should be blocked.
	 * 
	 * @param domain			The domain to check
	 * @return					True if the domain should be blocked, false if it should not
	 */
	protected static boolean canDomainBeBlocked(Context context, String domain)
	{
		// Only domain entries are consulted; the domain is tested by a case-sensitive suffix
		// match.
		initialize(context);	
		boolean canBlock = true;
		for (int i = 0; i < items.size(); i++)
		{
			UrlIgnoreItem item = items.get(i);
			if (item.getIgnoreDomain()) 
			{
				if (matchesDomain(domain, item.getUrl())) 
				{
					canBlock = false;
					break;
				}
			} 
		}
		return canBlock;
	}
	
	/**
	 * Checks if a URL (w/o leading protocol, but open for other interpretations)
	 * should be blocked.
	 * 
	 * @param url				The URL to check
	 * @return					True if the URL can be blocked, false if not
	 */
	protected static boolean canUrlBeBlocked(Context context, String url)
	{
		initialize(context);	
		boolean canBlock = true;
		for (int i = 0; i < items.size(); i++)
		{
			UrlIgnoreItem item = items.get(i);
			if (item.getIgnoreDomain()) 
			{
				String test;
				// Domain entries compare against the host part before the first '/', and other
				// entries compare against the whole URL, with an optional trailing slash.
				int slash = url.indexOf("/");
				if ( slash != -1 ) 
				{
					test = url.substring(0, slash);
				}
				else
				{
					test = url;
				}
				
				if (matchesDomain(test, item.getUrl())) 
				{
					canBlock = false;
					break;
				}
			} 
			else 
			{
				if ((item.getUrl().compareToIgnoreCase(url) == 0) ||
					(url.compareToIgnoreCase(item.getUrl() + "/") == 0) )
				{
					canBlock = false;
					break;
				}
			}
		}
		return canBlock;
	}
}
