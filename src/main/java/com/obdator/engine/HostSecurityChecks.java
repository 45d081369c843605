/*
 * Collects device facts and security signals for the engine and returns them as plain values or
 * JSON strings. Identity and integrity checks are static: the serial number, the licensing ID, and
 * the root, emulator and debuggable flags. Network, storage, location, app and memory queries are
 * instance methods on a lazily created single instance, and each takes a Context per call. The
 * licensing ID is computed once, stored through AppPreferencesEngine and read back on later calls.
 * Most lookups swallow their exceptions and fall back to null, zero, false or an empty JSON object
 * or array.
 */
package com.obdator.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device information and security checks (root, emulator, network, storage).
 */
final class HostSecurityChecks {

    /**
     * Memory figures in kilobytes, filled only by getMemoryInfo; fields stay 0 when parsing fails
     * or a key is absent.
     */
    static class MemoryInfo {
        private int totalKb = 0;
        private int freeKb = 0;
        private int cachedKb = 0;
        /**
         * Free plus cached memory; for example 120000 free and 300000 cached gives 420000 KB
         * available.
         */
        public int getAvailableKb() { return this.freeKb + this.cachedKb; }
        public int getTotalKb() { return this.totalKb; }
    }

    private static HostSecurityChecks instance = null;

    private HostSecurityChecks() {
    }

    /**
     * Reads the ril.serialnumber system property.
     * @return the serial, or null if missing or all zeros
     */
    private static String getRilSerialNumber() {
    	// Stays null if any reflective step throws, so callers see null rather than an exception.
    	String serial = null;
		
    	try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// SystemProperties.get is static, so the Class object passed as receiver is ignored by
			// reflection.
			serial = (String) get.invoke(c, "ril.serialnumber");
        	// A value made only of zeros, or an empty one, is treated as no serial.
        	if (isAllZeros(serial)) {
        		serial = null;
        	}
		} catch (Exception ignored) {
		}
		
		return serial;
    }
    
    /**
     * Check for string of all zeros (null counts as all zeros)
     */
    private static boolean isAllZeros(String value) {
    	// Starts true so that null and the empty string both count as all zeros; for example "000"
    	// gives true and "0a0" gives false at its second character.
    	boolean result = true;
    	int i;
    	
    	if (value != null) {
	    	for (i = 0; i < value.length(); i++) {
	    		if (value.charAt(i) != '0') {
	    			result = false;
	    			break; 
	    		}
	    	}
    	}

    	return result;
    }
    
    /** Returns a best effort serial number, no guarantees. 
     * 
     * @return The serial number of the device, or null if it can't be loaded.
     */
    public static String getSerialNumber() {
    	// Tried in order: ril property on Samsung, then Build.SERIAL, then ro.serialno, then the
    	// ril property again; the first non-empty value wins.
    	String serial = null;

		// Samsung devices expose the serial through ril.serialnumber
		if ((android.os.Build.MANUFACTURER != null) && (android.os.Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("samsung"))) {
			serial = getRilSerialNumber();
		}
			
		// Check for other methods
		if (EmptyChecks.isNullOrEmpty(serial)) {

			try {
				// Read through reflection so a missing SERIAL field is caught instead of failing
				// at link time.
				serial = (String) android.os.Build.class.getField("SERIAL").get(null);
			} catch (Exception ignored) {
			}
			
			// Fall back to the ro.serialno system property
			if (EmptyChecks.isNullOrEmpty(serial)) {
				try { 
		            Class<?> c = Class.forName("android.os.SystemProperties");
		            Method get = c.getMethod("get", String.class);
		            serial = (String) get.invoke(c, "ro.serialno");
		            // Only a null ro.serialno falls back to the ril property; an empty string is
		            // returned as it is.
		            if (serial == null) {
		            	serial = getRilSerialNumber();
		            }
		        } catch (Exception ignored) {
		        }
			}			
		}
		
		// All done
        return serial;
    }

    /**
     * Loads a local copy of the licensing device ID (a hash of the device id, SIM serial and Android ID).
     */
	public static String getLicenseDeviceId(Context context) {
		
		// Gen and save it if not yet done
		String result = AppPreferencesEngine.getStringPreference(context, "PREF_LICENSE_DEVICE_ID");
		// An empty stored value means no ID has been generated yet; once one is saved, later calls
		// return it unchanged.
		if (result.equals("")) {
			
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        String tmDevice = null;
	        String tmSerial;
	        // If reading the device ID throws SecurityException, tmDevice stays null and the
	        // hardware serial replaces the SIM serial in the hash.
	        try {
		        tmDevice = tm.getDeviceId();
		        tmSerial = tm.getSimSerialNumber();
	        } catch (SecurityException e) {
	        	// READ_PHONE_STATE not granted, fall back to the hardware serial
	        	tmSerial = getSerialNumber();
	        }
	        final String androidId = android.provider.Settings.Secure.getString(
	        		context.getContentResolver(), 
	                android.provider.Settings.Secure.ANDROID_ID); 
	
	        // Most significant 64 bits come from the Android ID hash; least significant bits
	        // combine the device ID hash, shifted into the upper 32 bits, with the serial hash.
	        UUID deviceUuid = new UUID(
	            ((androidId == null) ? "" : androidId).hashCode(),
            	  ((long) ((tmDevice == null) ? "" : tmDevice).hashCode() << 32) 
            	| ((tmSerial == null) ? "" : tmSerial).hashCode());
	        result = deviceUuid.toString();
	    	// If the hashes combine to the all-zero UUID, a random UUID is used instead, so that
	    	// value is never stored as the ID.
	    	if (result.equals("00000000-0000-0000-0000-000000000000")) {
	    		result = UUID.randomUUID().toString();
	    	}
			
			// Save for later
			saveLicenseDeviceId(context, result);
		}

    	
		return result;
	}

	/**
	 * The device ID used for licensing and as a source for tokens.
	 */
	public static void saveLicenseDeviceId(Context context, String value) {
		// Overwrites any earlier ID; getLicenseDeviceId returns this value on its next call.
		AppPreferencesEngine.setStringPreference(context, "PREF_LICENSE_DEVICE_ID", value);
	}

	/**
	 * Finds out if the device is rooted or not.
	 *
	 * @return true if the device is rooted
	 */
	public static boolean isRooted() {
		boolean result;

		// Checks run from cheapest to most intrusive and return true at the first hit; an
		// exception anywhere in this block skips to the Superuser.apk check.
		try {
			final String[] locations = new String[] {
					"/sbin/",
					"/system/bin/",
					"/system/xbin/",
					"/data/local/xbin/",
					"/data/local/bin/",
					"/system/sd/xbin/",
					"/system/bin/failsafe/",
					"/data/local/"
				};

			// Builds signed with test keys
			String tags = android.os.Build.TAGS;
			// Builds signed with test keys are reported as rooted without probing the file system.
			if ((tags != null) && (tags.contains("test-keys"))) {
				return true;
			}

			// Look for an su binary
			for (String where : locations) {
				try {
					if (new File(where + "su").exists()) {
						return true;
					}
				} catch (Exception ignored) {
				}
			}
			
			// Check whether system locations are writable
			for (String where : locations) {
				// Creating a file in a system directory should fail on an unmodified device, so
				// success counts as root; the probe file is deleted right away.
				File working = new File(where + "rj_nonexistingname");
				try {
					if (working.createNewFile()) {
						working.delete();
						return true;
					}
				} catch (Exception ignored) {
				}
			}

			// Look for su in the path
			if (canRunCommand("su")) {
				return true;
			}
		} catch (Exception ignored) {
		}

		// Look for super user
		result = false;
		try {
			// Last fallback, reached only when no earlier check returned true.
			result = new File("/system/app/Superuser.apk").exists();
		} catch (Exception e) {
		}
		
		return result; 
	}

	private static boolean canRunCommand(String command) {
		boolean result;
		try {
			// A successful exec means the command was found and started; the process is destroyed
			// at once because only its launch matters.
			Runtime.getRuntime().exec(command).destroy();
			result = true;
		} catch (Exception e) {
			// Any failure to launch, such as the binary not being on the path, counts as
			// unavailable.
			result = false;
		}
		
		return result;
	}

	/**
	 * Attempts to determine if the device is a VM emulator or not.
	 *
	 * @return True if the build info indicates an emulator.
	 */
	public static boolean isEmulator() {
		// Matches a model of "sdk" in any case, or one starting with "Android SDK".
		return ((android.os.Build.MODEL.equalsIgnoreCase("sdk")) ||
        	(android.os.Build.MODEL.startsWith("Android SDK")));
	}

	/**
	 * Finds if the APK was marked debuggable.
	 */
	public static boolean isDebuggable(Context context){
		// True when the FLAG_DEBUGGABLE bit is set in the application's flags.
		return(0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static HostSecurityChecks getInstance() {
        if (instance == null) {
            instance = new HostSecurityChecks();
        }
        
        return instance;
    }
 
	/**
	 * Gets if the device has a keyboard used for input or not.
	 *
	 * @param context Calling application context
	 * @return True if the device has a keyboard as an input device
	 */
	public boolean hasKeyboard(Context context) {
		// Any keyboard type other than KEYBOARD_NOKEYS counts.
		return (context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
	}
	
    /**
     * Gets if the device has a trackball used for input or not.
     *
     * @param context Calling application context
     * @return True if the device has a trackball as an input device
     */
	public boolean hasTrackball(Context context) {
		return (context.getResources().getConfiguration().navigation == Configuration.NAVIGATION_TRACKBALL);
	}

	public String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Null when the Wi-Fi manager reports no connection info.
		return (((wifiInfo == null) ? null : wifiInfo.getMacAddress()));
	}
	
	/**
	 * Returns null when Wi-Fi is disabled.
	 */
	public String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String wifi = null;
        
        // Get the SSID if Wi-fi is enabled
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

	        // Get the SSID and strip start/end quotes
	        wifi = stripQuotes(wifiInfo.getSSID());
        }

        return wifi;
	}
	
	private String stripQuotes(String target) {
        // Removes one pair of surrounding quotes; "\"Home\"" becomes "Home", and an unquoted or
        // null value is returned unchanged.
        return ((target != null) && (target.startsWith("\"")) && (target.endsWith("\"")) ?
        	target.substring(1, target.length() - 1) :
        	target);		
	}

	public String getWifiSecurityType(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String securityType = null;
        
        // Look up the security type of the current network if Wi-fi is enabled
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        // The configured network whose networkId matches the current connection supplies the
	        // security type; when Wi-Fi is off, there is no list or nothing matches, the result
	        // stays null.
	        int netId = wifiInfo.getNetworkId();
	        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
	        if (configs != null) {
		        for (WifiConfiguration config : configs) {
		        	if (config.networkId == netId) {
		                securityType = getSecurityType(config);
		        		break;
		        	}
		        }
	        }
        }

        return securityType;
	}

	private String getSecurityType(WifiConfiguration config) {
        String result, ra = "";

        // Checks run in priority order, so a network allowing both WPA_PSK and WPA_EAP reports
        // SECURITY_PSK; WEP is assumed only when key slot 0 is set.
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) { 
            ra += "SECURITY_PSK"; 
        } else if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {   
            ra += "SECURITY_EAP"; 
        } else if (config.wepKeys[0] != null) { 
            ra += "SECURITY_WEP"; 
        } else { 
            ra += "SECURITY_NONE"; 
        }
        
        result = ra; 
        return result; 
    } 

	public String getWifiBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String wifi = null;
        
        // Get the BSSID if Wi-fi is enabled
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

	        // Null when Wi-Fi is disabled.
	        wifi = wifiInfo.getBSSID();
        }

        return wifi;
	}

	public int getWifiRssi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 0 is returned when Wi-Fi is disabled, so 0 cannot be told apart from a real reading of
        // 0.
        int rssi = 0;
        
        // Get the RSSI if Wi-fi is enabled
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        rssi = wifiInfo.getRssi();
        }

        return rssi;
	}
	
	public long getExternalStorageTotal() {
	    StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    long blockSize = stats.getBlockSize();

	    // blockSize is a long, so the product is computed in long; 1,000,000 blocks of 4096 bytes
	    // gives 4,096,000,000 bytes, beyond the int range.
	    return stats.getBlockCount() * blockSize;
	}

	@SuppressWarnings("deprecation")
	public long getExternalStorageAvailable() {
	    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    long blockSize = stat.getBlockSize();
	    // Counts only blocks available to the app, not all free blocks, multiplied by block size
	    // in long arithmetic.
	    return stat.getAvailableBlocks() * blockSize;
	}
	
	public long getInternalStorageTotal() {
	    // Measures the data partition instead of external storage, using the same block-count
	    // times block-size formula.
	    StatFs stats = new StatFs(Environment.getDataDirectory().getPath());

	    long blockSize = stats.getBlockSize();

	    return stats.getBlockCount() * blockSize;
	}

	public long getInternalStorageAvailable() {
	    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

	    long blockSize = stat.getBlockSize();
	    // Available bytes on the data partition, computed in long like the other storage figures.
	    return stat.getAvailableBlocks() * blockSize; 
	}

	public String getIpAddresses() {
		JSONArray jsonIps = new JSONArray();
		

		try {
		    // Walks every address on every interface; any exception stops the walk, is printed,
		    // and the addresses gathered so far are still returned.
		    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		            
		            // Filter out loopback and link-local, keep ipv4 and ipv6
		            if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
		                if ((inetAddress instanceof Inet4Address) || (inetAddress instanceof Inet6Address)) {
		                	jsonIps.put(inetAddress.getHostAddress());
		                }
		            }
		        }
		    }
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		
		// All done
		return jsonIps.toString();
	}

	public String getDeviceModel() {
		// Uses the same model test as isEmulator, reporting a fixed emulator name instead of the
		// raw model.
		return ((android.os.Build.MODEL.equalsIgnoreCase("sdk")) ||
        	(android.os.Build.MODEL.startsWith("Android SDK")) ? "Android SDK Emulator" : android.os.Build.MODEL);
	}

	public String getAndroidRelease() {
		return android.os.Build.VERSION.RELEASE;
	}

    public String getAndroidCodename() {
    	String result;
    	
        String pretty = "";
        // Codenames are known only for SDK levels 1 to 19; any other level leaves pretty empty and
        // drops the name from the result.
        switch (android.os.Build.VERSION.SDK_INT) {
          case 1:
        	  pretty = "Base";
        	  break;
          case 2:
        	  pretty = "Base";
        	  break;
          case 3:
        	  pretty = "Cupcake";
        	  break;
          case 4:
        	  pretty = "Donut";
        	  break;
          case 5:
        	  pretty = "Eclair";
        	  break;
          case 6:
        	  pretty = "Eclair";
        	  break;
          case 7:
        	  pretty = "Eclair";
        	  break;
          case 8:
        	  pretty = "Froyo";
        	  break;
          case 9:
        	  pretty = "Gingerbread";
        	  break;
          case 10:
        	  pretty = "Gingerbread";
        	  break;
          case 11:
        	  pretty = "Honeycomb";
        	  break;
          case 12:
        	  pretty = "Honeycomb";
        	  break;
          case 13:
        	  pretty = "Honeycomb";
        	  break;
          case 14:
        	  pretty = "Ice Cream Sandwich";
        	  break;
          case 15:
        	  pretty = "Ice Cream Sandwich";
        	  break;
          case 16:
        	  pretty = "Jelly Bean";
        	  break;
          case 17:
        	  pretty = "Jelly Bean";
        	  break;
          case 18:
        	  pretty = "Jelly Bean";
        	  break;
          case 19:
        	  pretty = "KitKat";
        	  break;
          default:
        	  break;
        }
        
        // For SDK 19 with release 4.4.2 this gives "Android 4.4.2 [SDK19-KitKat-<brand>]"; with no
        // codename and an empty brand it is just "Android <release> [SDK<n>]".
        result = 
        	"Android " + android.os.Build.VERSION.RELEASE + 
        		" [" +
        			(pretty.length() > 0 ? 
        				"SDK" + android.os.Build.VERSION.SDK_INT + "-" + pretty : 
        				"SDK" + android.os.Build.VERSION.SDK_INT) +
        			(android.os.Build.BRAND.length() > 0 ?	
        				"-" + android.os.Build.BRAND :
        				"") +
        		"]";
        
        
    	return result;
    }

	public String getActiveNetworkJson(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which yields "{}".
		NetworkInfo info = manager.getActiveNetworkInfo();	
		JSONObject jsonResult = new JSONObject();
		
		// No active network leaves the result empty
		if (info != null) {
			try {
				jsonResult.put("typeName", info.getTypeName());
				jsonResult.put("subtypeName", info.getSubtypeName());
				jsonResult.put("extraInfo", info.getExtraInfo());
				jsonResult.put("available", info.isAvailable());
				jsonResult.put("connected", info.isConnected());
				jsonResult.put("roaming", info.isRoaming());
				// A JSONException stops filling, so the result may hold only the keys put before
				// it.
				jsonResult.put("state", info.getState());
			} catch (JSONException e) {
			}
		}

		// All done
		return jsonResult.toString();
	}
	
	public String getLocationJson(Context context) {
		JSONObject jsonResult = new JSONObject();
		
		try {
			
			// Get the last known
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	        // Only enabled providers are considered; when none is found the result is "{}".
	        String provider = locationManager.getBestProvider(new Criteria(), true);
	        if (provider != null) {
				// Any exception while reading the fix is swallowed, leaving the keys already put.
				Location location = locationManager.getLastKnownLocation(provider);	
				jsonResult.put("accuracy", location.getAccuracy());
				jsonResult.put("altitude", location.getAltitude());
				jsonResult.put("latitude", location.getLatitude());
				jsonResult.put("longitude", location.getLongitude());
				jsonResult.put("provider", location.getProvider());
				jsonResult.put("time", location.getTime());
	        }
		} catch (Exception e) {
		}

		// All done
		return jsonResult.toString();
	}

    public int getInstalledAppCount(Context context) {
		// Flags of 0 request basic application info for every installed package.
		PackageManager manager = context.getPackageManager();
		
		// Get the app count
		return manager.getInstalledApplications(0).size();
    }

    public int getRunningPackageCount(Context context) {
    	// A set counts each package name once, even when it appears in several running processes.
    	HashSet<String> result = new HashSet<String>();
    	
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
			
		for (int i = 0; i < procInfos.size(); i++) {
		    String[] pkgList = procInfos.get(i).pkgList;
		    for (String aPkgList : pkgList) {
		        result.add(aPkgList);
		    }
		}

    	return result.size();
    }

	public boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or Wi-Fi NetworkInfo both report not connected.
		NetworkInfo info = manager != null ? manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
		return info != null && info.isConnected();
	}

	public MemoryInfo getMemoryInfo() {
		MemoryInfo result = new MemoryInfo();

		try {
			// Values come from ProcStats as JSON; optInt gives 0 for any missing key, and a parse
			// failure leaves all three fields at 0.
			JSONObject json = new JSONObject(ProcStats.getMemInfoJson());
			result.cachedKb = json.optInt("cachedKb");
			result.freeKb = json.optInt("freeKb");
			result.totalKb = json.optInt("totalKb");
		} catch (JSONException e) {
		}
		
		// All done
		return result;
	}

	public String getSdkVersion() {
		// Returns the SDK level as a string, unlike the integer SDK_INT used by
		// getAndroidCodename.
		return android.os.Build.VERSION.SDK; 
	}

	public String getKernelVersion() {
		// The JVM's os.version property, which on Android carries the kernel version string.
		return System.getProperty("os.version"); 
	}

} // class
