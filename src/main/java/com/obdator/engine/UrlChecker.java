/*
 * Classifies a URL for an Android caller by normalizing it, checking local ignore and block lists,
 * and otherwise asking a remote lookup service over HTTP POST. check drives the flow: it strips
 * the scheme, query string and trailing slash, then tries the temporary ignore map, UrlIgnoreList
 * and UrlBlockList, skips a fixed set of hosts, and uses an hour-long shared result cache before
 * calling queryRemote. Each request carries a GMT timestamp, a random nonce and a SHA-1 digest,
 * and a response is accepted only when its digest recomputes and its version matches the request.
 * Caches and counters are static and guarded by their own locks, while the normalized URL and
 * request version live on the instance.
 */
package com.obdator.engine;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UrlChecker 
{
	/**
	 * Maps a normalized URL to the absolute time in milliseconds at which its temporary ignore
	 * expires.
	 */
	private static HashMap<String, Long> temporaryIgnoreList = new HashMap<String, Long>();
	
	/**
	 * Hosts compared by exact string equality with the host part of the URL; a listed host skips
	 * the remote lookup and the cache entirely, but an unlisted subdomain does not match.
	 */
	private static final List<String> trustedDomains = Arrays.asList(
			"downloads.vendor.example",
			"www.vendor.example",
			"vendor.example" );

	/**
	 * Shared source of request versions, starting at 1 and guarded by counterLock, so each remote
	 * query gets a distinct "ver" to match against the response.
	 */
	private static int requestCounter = 1;
	private static Object counterLock = new Object();
	/**
	 * URLs currently being looked up by any instance, used to stop concurrent duplicate queries.
	 */
	private static ArrayList<String> pendingUrls = new ArrayList<String>();
	/**
	 * Last parsed result per normalized URL; resultTimes holds its store time, and both maps are
	 * only touched while holding the resultCache lock.
	 */
	private static HashMap<String, UrlResult> resultCache = new HashMap<String, UrlResult>();
	private static HashMap<String, Long> resultTimes = new HashMap<String, Long>();
	/**
	 * Time of the last cache purge, guarded by purgeLock, so stale entries are swept at most once
	 * an hour.
	 */
	private static Long lastPurgeTime = (new Date()).getTime();
	private static Object purgeLock = new Object();
	
	private static String lookupHost = "lookup.vendor.example";
	
	/**
	 * Per-instance state written by check and read by queryRemote, postRequest and parseResponse;
	 * a second check on the same instance overwrites both.
	 */
	private int requestVersion;
	private String currentUrl;
	
	// Points the URL lookup at another "host[:port]"; null restores the default host
	static void setLookupHost(String hostAndPort) {
		lookupHost = (hostAndPort == null) ? "lookup.vendor.example" : hostAndPort;
	}
	
	class UrlResult
	{
		public int result;
		public ArrayList<UrlCategory> categories;
		public int riskScore;
		public boolean categorized;
		
		public UrlResult()
		{
			// Defaults are result 5, risk score 100, uncategorized and no categories; check
			// returns these unchanged when another caller is already querying the same URL.
			this.result = 5;
			this.categories = new ArrayList<UrlCategory>();
			this.riskScore = 100;
			this.categorized = false;
		}		
	}
	
	public UrlChecker() 
	{
		return;
	}
	
	public UrlResult check(Context context, String url, int timeout)
    { 
    	UrlResult results = new UrlResult();
    	
    	// Strip the scheme from the url
    	if (url.contains("http")) {
			this.currentUrl = url.substring(url.indexOf("://") + 3);
		} else {
			this.currentUrl = url;
		}
		
		// Remove any query string that may be in the url
		int i = this.currentUrl.indexOf('?');
		if (i>=0) {
			this.currentUrl = this.currentUrl.substring(0, i);
		}
		
		// remove the trailing '/' character
		if (this.currentUrl.length() > 0 && this.currentUrl.charAt(this.currentUrl.length()-1) == '/') {
			// Only one trailing slash is removed, matching what addTemporaryIgnore does to its
			// keys.
			this.currentUrl = this.currentUrl.substring(0, this.currentUrl.length()-1);
		}
		
		if (this.currentUrl.length()==0) {
			results.result=0;
		} else {
    		results = checkTemporaryIgnore(this.currentUrl, results); 
    		if (results.result==8) {
    			// the url is ignored, do nothing
    			
    		} else if (UrlIgnoreList.indexOf(context, url)>=0) {
    			results.result=8;					

    		} else if (UrlBlockList.indexOf(context, url)>=0) {
    			results.result=9;
    			
    		} else {
    			String host = this.currentUrl;
    			
    			int domainEnd = this.currentUrl.indexOf('/');
    			if (domainEnd>0) {
    				// The host is everything before the first '/', so "a.com/path" gives "a.com";
    				// a URL with no path is its own host.
    				host = this.currentUrl.substring(0, domainEnd );
    			}

    			if (!trustedDomains.contains(host)) {
    				boolean found=false;
    				
        			// Don't send the same url multiple times from different callers at the same time
        			synchronized(UrlChecker.pendingUrls) {
        			    if (UrlChecker.pendingUrls.indexOf(this.currentUrl)>=0) {
        			    	Logging.d("Already checking: " + this.currentUrl);
        			    	// The default result is returned rather than waiting for the other
        			    	// caller's lookup.
        			    	return results;
        			    }
        			    UrlChecker.pendingUrls.add(this.currentUrl);
        			}
        			
        			try {
        				
		    			synchronized(UrlChecker.resultCache) {
			    			// An entry counts only if stored within the last 3,600,000 ms (one
			    			// hour).
			    			if (UrlChecker.resultCache.containsKey(this.currentUrl) && 
			    					UrlChecker.resultTimes.get(this.currentUrl) >= ((new Date()).getTime() - 60*60*1000)) {
			    						Logging.d("Result for " + this.currentUrl + " found in cache");
			    						results = UrlChecker.resultCache.get(this.currentUrl);
			    						// A cached result of -1 marks a failed or unverified
			    						// lookup, so it is not trusted and the service is queried
			    						// again.
			    						if (results.result!=-1) {
			    							found=true;
			    						}
			    			}
		    			}
			    			        				
        				if (!found) {
	    					results = queryRemote(timeout);
        				}
             			
        			} finally {
        				synchronized(UrlChecker.pendingUrls) {
        					UrlChecker.pendingUrls.remove(this.currentUrl);
        				}
        			}
	    			
	    			Date today = new Date();
	    			
	    			// purgeLock is taken before resultCache, the same order used for both, and the
	    			// purge runs only when the last one was over an hour ago.
	    			synchronized (UrlChecker.purgeLock) {
		    			Long past = today.getTime() - 60*60*1000; // get a timestamp for an hour ago. 
		    			if ( lastPurgeTime < past ) {
		    				Logging.d("purging URL result cache");
		    				synchronized (UrlChecker.resultCache) {
			    				// Keys are collected first and removed afterwards because removing
			    				// from resultTimes while iterating its key set would fail.
			    				ArrayList<String> toRemove = new ArrayList<String>();
			    				for (String url2 : UrlChecker.resultTimes.keySet() ) {
			    					if ( UrlChecker.resultTimes.get(url2) < past ) {
			    						toRemove.add(url2);
			    						Logging.d("purging URL cache result for: " + url2);
			    					}
			    				}
			    				
			    				for (String url2 : toRemove) {
			    					UrlChecker.resultTimes.remove(url2);
				    				UrlChecker.resultCache.remove(url2);
			    				}		
		    				}
		    				
		    				lastPurgeTime = today.getTime();
		    			}
	    			}
	    			
    			} // end skipped domains
    		} // end checked ignore list
		} // end valid url
		
		return results;
    }
    
    // Check to see if the URL is on the temporary ignore list. 
    private UrlResult checkTemporaryIgnore(String url, UrlResult urlResult)
    {
    	synchronized(temporaryIgnoreList) {
    		Long date = temporaryIgnoreList.get(url);
    		long curDate = (new Date()).getTime();
	    	if (date != null ) {
	    		Logging.d("URL present in temporary ignore list");
	    		// An entry stays active while the current time is before its expiry; once reached,
	    		// it is removed and the normal checks run.
	    		if (curDate < date.longValue()) {
	    			Logging.d("url on temporary ignore list.");
	    			urlResult.result=8;
	    			return urlResult;
	    		} else {
	    			Logging.d("temporary ignore expired, remove from list.");
	    			temporaryIgnoreList.remove(url);
	    		}
	    	} else {
	    		Logging.d("URL not in temporary ignore list.");
	    	}
	    	
	    	// Verify no old entries exist in the list. 
	    	Iterator<Map.Entry<String, Long>> temporaryIgnoreListIterator = temporaryIgnoreList.entrySet().iterator();
	    	while (temporaryIgnoreListIterator.hasNext()) {
	    		Map.Entry<String, Long> tmpEntry = temporaryIgnoreListIterator.next();
	    		Long tmpDate = tmpEntry.getValue();
	    		if(curDate > tmpDate) {
	    			temporaryIgnoreListIterator.remove();
	    		}	    		
	    	}
    	}
    	
    	return urlResult;
    }

    private UrlResult queryRemote(int timeout)
    {
    	// Take the next request version
    	synchronized(UrlChecker.counterLock) {
    		// The version is read and incremented under the lock so two concurrent queries never
    		// share a number.
    		this.requestVersion = UrlChecker.requestCounter++;
    	}
    	
    	// Generate the timestamp
   	 	Date now = new Date();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(now);
		// Builds an ISO 8601 UTC time "YYYY-MM-DDTHH:MM:SSZ", 20 characters; Calendar months start
		// at 0, so January becomes "01" through the +1.
		String timestamp = String.format("%d-%02d-%02dT%02d:%02d:%02dZ", 
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH)+1,
				c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND)); 

		// Generate a nonce value
		byte[] nonce = new byte[32];
		Random nonGen = new Random();
		nonGen.nextBytes(nonce);

		// Generate the digest
		String digest = computeDigest(nonce, timestamp);

		// Do the request and parse the response 
	    UrlResult results = postRequest(timestamp, Base64.encodeBytes(nonce), digest, timeout);
	    
		synchronized(UrlChecker.resultCache) {
			// Every outcome is cached, including -1; check later refuses to trust a cached -1.
			UrlChecker.resultCache.put(this.currentUrl, results);
			UrlChecker.resultTimes.put(this.currentUrl, (new Date()).getTime());
		}
		
		return results;
    }
    
    // Compute the digest for the url request
    private String computeDigest(byte[] nonce, String timestamp)
    {
    	String digestString = "";
    	
    	MessageDigest messageDigest;

    	// The digest covers the nonce, the timestamp and a shared secret.
    	
		byte[] digestSource = new byte[nonce.length + "PLACEHOLDER_SECRET".length() + timestamp.length()];
		for(int i=0; i < nonce.length; i++) {
			digestSource[i] = nonce[i];
		}
		for(int i=nonce.length; i < nonce.length + timestamp.length(); i++) {
			digestSource[i] =(byte) timestamp.charAt(i-nonce.length);
		}
		for(int i=nonce.length + timestamp.length(); i < nonce.length + timestamp.length() + "PLACEHOLDER_SECRET".length(); i++) {
			digestSource[i] = (byte) "PLACEHOLDER_SECRET".charAt(i-nonce.length-timestamp.length());
		}
		try {
			messageDigest = MessageDigest.getInstance("SHA1");
			// A SHA-1 digest is 20 bytes, which Base64 encodes to 28 characters.
			digestString = Base64.encodeBytes(messageDigest.digest(digestSource));
		} catch (NoSuchAlgorithmException e) {
			// On this failure the digest stays an empty string.
			Logging.e("No such algorithm SHA1", e);
		}
		return digestString;
    }
    
    // Do the POST request, and parse the response
    private UrlResult postRequest(String timestamp, String nonce, String digest, int timeout)
    {
    	HttpClient httpclient = null;
        HttpPost httppost = null;
		HttpEntity entity = null;
        
		// Setup the request
        String json = String.format("{\"id\":1,\"url\":%s}", JSONObject.quote(this.currentUrl));
        json = String.format("{\"auth\":{\"ts\":\"%s\",\"nonce\":\"%s\",\"digest\":\"%s\"},\"type\":0,\"ver\":%d,\"urls\":[%s]}", 
        		timestamp,
				nonce,
				digest,
				this.requestVersion,
				json);
                
        Logging.d("URL checker request: " + json);   
        
        // Do the request if it is valid
        if (!json.equals("")) {
        
	        // Try to get the URL if everything has been initialized properly
	        BasicHttpParams httpParameters = new BasicHttpParams();
            // The same timeout, in milliseconds, limits both connecting and each wait for data.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            
			httpclient = new DefaultHttpClient(httpParameters);
			
            httppost = new HttpPost("http://" + lookupHost + "/ptc/lookupurl");
			
			httppost.setHeader("Content-type", "application/json");
			httppost.setHeader("Accept", "*/*");
			httppost.setHeader("User-Agent", "ExampleClient/2.0");
			
			try {
				httppost.setEntity(new StringEntity(json));
			} catch (UnsupportedEncodingException e) {
				Logging.e("UnsupportedEncodingException creating POST", e);
			}
	
			try {                
	                HttpResponse response = httpclient.execute(httppost);
	                // Get hold of the response entity
	                entity = response.getEntity();
	                // If the response does not enclose an entity, there is no need
	                // to worry about connection release
	            	if (entity != null) {
	            		String content = readStream(entity.getContent());
	            		// Consuming the entity releases the connection once the body has been
	            		// read.
	            		entity.consumeContent();
	            		return parseResponse(content);
	            	} 
	        } catch (ClientProtocolException e) {
	        	Logging.e("ClientProtocolException checking URL", e);
	        } catch (IOException e) {
	        	Logging.e("IOException checking URL", e);
	        } catch (Exception e) {
				Logging.e("Exception checking URL", e);
	        }
        }
        
        // Any failure, or a response with no body, ends here with result -1, which check treats as
        // not found.
        UrlResult temp = new UrlResult();
        temp.result = -1; // give the benefit of the doubt. 
        return temp;
    }
    
    // Convert a stream into a string
	private String readStream(InputStream in) {
	  BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8192);
	  StringBuilder sb = new StringBuilder();
	  String line = null;
	  try {
	    while ((line = reader.readLine()) != null) {
	      // Each line gets a '\n' back, so the text keeps its line structure for JSON parsing;
	      // after a read error, the lines read so far are returned.
	      sb.append(line + "\n");
	    }
	  } catch (IOException e) {
	    e.printStackTrace();
	    Logging.e("IOException converting stream to string", e);
	  } finally {
	    try {
	      in.close();
	    } catch (IOException e) {
	      e.printStackTrace();
		  Logging.e("IOException closing input stream", e);
	    }
	  }
	  return sb.toString();
	}  
    
	// Parse the JSON returned from the query
	private UrlResult parseResponse(String response)
	{
		UrlResult result = new UrlResult();
		
		// The result stays -1 unless the auth verifies, the version matches and at least one URL
		// entry is present.
		result.result = -1; // default to doubtful
		
		Logging.d("Response: " + response);
		
		try {
			JSONObject response1 = new JSONObject(response);
			JSONObject auth = response1.getJSONObject("auth");
			if (verifyAuth(auth)) {
				if (this.requestVersion == response1.getInt("ver")) {
					JSONArray urls = response1.getJSONArray("urls");
					if(urls.length()>0) {
						// Only the first entry is used, because requests always carry a single
						// URL.
						JSONObject resultJSON = (JSONObject) urls.get(0);
						result.result = resultJSON.getInt("result");
						result.categorized = (resultJSON.getInt("a1cat")==1);
						result.riskScore = resultJSON.getInt("bcri");
						JSONArray urlCategories = resultJSON.getJSONArray("categories");
						for (int j = 0; j < urlCategories.length(); j++) {
							JSONObject categoryJSON;
							try {
								categoryJSON = urlCategories.getJSONObject(j);
								UrlCategory category 
									= new UrlCategory(
											UrlCategoryEnum.values()[categoryJSON.getInt("catid")],
											categoryJSON.getInt("conf"));
								result.categories.add(category);
					       	} catch (JSONException e) {
					       		// A bad category is logged and skipped; the other categories and
					       		// fields are kept.
					       		Logging.e("Invalid category information in UrlChecker response("+j+"): " + response, e);
					       	}
						}
					} else {
						Logging.d("No URL results from URL check, ignoring response");
					}
				} else {
					Logging.d("Version mismatch in URL check, ignoring result");
				}
			} else {
				Logging.d("Invalid auth value from URLCheck, ignoring result");
			}
		} catch (JSONException e) {
			Logging.e("Error processing JSON response from URLCheck", e);
		}
		
		return result;
	}    
	
	// verify the auth in the response
	private boolean verifyAuth(JSONObject auth)
	{
		boolean result = false;
		try {
			String ts = auth.getString("ts");
			String nonce = auth.getString("nonce");
			String digest = auth.getString("digest");	
			// The service's own nonce and timestamp are put through computeDigest, so a valid
			// response must have been built with the same secret; Base64.decode errors surface as
			// IOException.
			if (digest.compareTo(computeDigest(Base64.decode(nonce), ts))==0) {
				result = true;
			}
		} catch (JSONException e) {
			Logging.e("JSONException retrieving URLCheck auth values", e);
		} catch (IOException e) {
			Logging.e("IOException retrieving URLCheck auth values", e);
		}
		return result;
	} 
	
	// Add a url to the temporary ignore list 
	public static void addTemporaryIgnore(String url, Long duration) {
		// Drops one trailing slash so the key matches the form check normalizes to; duration is in
		// milliseconds.
		if(url.charAt(url.length() - 1) == '/') {
			url = url.substring(0, url.length() - 1);
		}
		Logging.d("adding "+ url +" to temporary ignore list");
		synchronized(temporaryIgnoreList) {
			Long date = temporaryIgnoreList.get(url);
			if (date == null) {
				// just add it to the list so it isn't alerted on multiple times
				temporaryIgnoreList.put(url, (new Date()).getTime() + duration);
			} else {
				// the url is already on the list, update it.
				temporaryIgnoreList.put(url, (new Date()).getTime() + duration);
			}
		}
		return;
	}
}
