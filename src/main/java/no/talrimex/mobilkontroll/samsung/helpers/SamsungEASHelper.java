/*
 * Probes a device for the Samsung enterprise policy service and converts server-side Exchange
 * values into the forms the Samsung account policy takes. The probes catch exceptions and report
 * false or null instead of throwing. isSamsunELMAvailable chains them: service lookup, permission
 * check, then an SDK version query. The schedule map, minute parser and peak-day bitmask are pure
 * conversions that SamsungExchangeHelper applies when it pushes sync schedules and peak timings to
 * an existing account.
 */
package no.talrimex.mobilkontroll.samsung.helpers;

import android.annotation.SuppressLint;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Constants;

public class SamsungEASHelper implements Constants {

	private static final String CLASS_TAG = "SamsungEASHelper: ";

	/**
	 * Keys are server schedule codes 0 to 10 and values are client sync schedule values. Several
	 * codes share a value: 6 and 7 both give 60, and 8 and 9 both give 240. SamsungExchangeHelper
	 * substitutes -2 for any code not in the map.
	 */
	@SuppressLint("UseSparseArrays")
    public static final Map<Integer, Integer> serverToClientValueMappings;
	static
    {
		serverToClientValueMappings = new HashMap<Integer, Integer>();
		// server schedule value -> client sync schedule value
		Integer[][] mappings = {
                {1,-2},
                {0,-1},
                {2,5},
                {3,10},
                {4,15},
                {5,30},
                {6,60},
                {7,60},
                {8,240},
                {9,240},
                {10,720}
            };
		for (Integer[] mapping : mappings)
        {
            serverToClientValueMappings.put(mapping[0], mapping[1]);
        }
    }

	/**
	 * A null manager raises a NullPointerException that the catch turns into false, so callers can
	 * pass the possibly null result of getEnterpriseDeviceManager directly.
	 */
	public static boolean hasSamsungExchangeApi(EnterpriseDeviceManager edm)
	{
		boolean result;
		try
		{
			result = edm.getEnterpriseSdkVer() != null;
		}catch (Exception e)
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Only checks that the "enterprise_policy" service lookup returns something. It never queries
	 * the SDK version, so a device can pass here and still fail hasSamsungExchangeApi.
	 */
	public static boolean hasSamsungApi(Context context)
	{
		boolean result;
		try
		{
			EnterpriseDeviceManager edm = (EnterpriseDeviceManager)context.getSystemService("enterprise_policy");
			result = edm != null;
		} catch (Exception e)
		{
			result = false; 
		}
		return result;
	}
	
	public static boolean isSamsungSigned(Context context, String permission)
	{
		// True only if the caller or this app holds the permission.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Falls back to constructing the manager when the service lookup returns null. Any exception,
	 * including one from that constructor, yields null, so every caller must null-check.
	 */
	public static EnterpriseDeviceManager getEnterpriseDeviceManager()
	{
		EnterpriseDeviceManager edm = null;
		try
		{
			Context context = FMDMApplication.getAppContext();
			edm = (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
			if (edm == null)
				edm = new EnterpriseDeviceManager(context);
		} catch (Exception e)
		{
			edm = null;
		}
		return edm;
	}
	
	/**
	 * Null comes back both for a null manager and for a failed query, so the result cannot tell
	 * those cases apart.
	 */
	public static EnterpriseDeviceManager.EnterpriseSdkVersion getEnterpriseSdkVersion(EnterpriseDeviceManager edm)
	{
		EnterpriseDeviceManager.EnterpriseSdkVersion version = null;
		try
		{
			version = edm.getEnterpriseSdkVer();
		}catch (Exception e)
		{
		}
		return version;
	}
	
	/**
	 * Converts "H:M" into minutes since midnight, counting a missing, empty or non-numeric part as
	 * 0. For example, "08:30" gives 8*60+30 = 510, "9" gives 540 and "x:15" gives 15. A null
	 * string throws on split.
	 */
	public static int getMinuteFromHour(String hourString)
	{
		String[] data = hourString.split(":");
		int hour = 0, min = 0;
		if (data != null && data.length > 0 && data[0] != null && data[0].length() != 0)
		{
			try
			{
				hour = Integer.parseInt(data[0]);
			} catch (Exception e)
			{
			}
		}
		if (data != null && data.length > 1 && data[1] != null && data[1].length() != 0)
		{
			try
			{
				min = Integer.parseInt(data[1]);
			} catch (Exception e)
			{
			}
		}	
		return 60 * hour + min;
	}
	
	/**
	 * Builds a 7-character binary string whose first character is the highest bit, then parses it
	 * in base 2. Digits 1 to 6 set bits 1 to 6 and digit 7 sets bit 0. For example, "1,7" gives
	 * "0000011", which is 3, and "6" gives 64. Null or empty input returns 0.
	 */
	public static int getPeakDaysFromString(String peakDays)
	{
		char[] day = new char[7];
		// init
		for (int i = 0; i < day.length; i++)
		{
			day[i] = '0';
		}
		int result = 0;
		if (peakDays != null && peakDays.length() != 0)
		{
			// contains is used, so separators and digit order do not matter and other characters
			// are ignored.
			if (peakDays.contains("1")) {day[5] = '1';}
			if (peakDays.contains("2")) {day[4] = '1';}
			if (peakDays.contains("3")) {day[3] = '1';}
			if (peakDays.contains("4")) {day[2] = '1';}
			if (peakDays.contains("5")) {day[1] = '1';}
			if (peakDays.contains("6")) {day[0] = '1';}
			if (peakDays.contains("7")) {day[6] = '1';}
			try
			{
				result = Integer.parseInt(String.valueOf(day), 2);
			} catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * True only when all of these hold: the service exists, the package name lacks "samsung", the
	 * app does not hold the Samsung Exchange permission, the platform is at least JELLY_BEAN_MR1,
	 * and the SDK version is known and is not 2, 2.1, 2.2 or 3. Any exception leaves the result
	 * false.
	 */
	public static boolean isSamsunELMAvailable()
	{
		boolean result = false;
		Context context = FMDMApplication.getAppContext();
		if (SamsungEASHelper.hasSamsungApi(context) && !FMDMApplication.getAppContext().getPackageName().contains("samsung"))
		{
			try
			{
				if (!SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), SamsungExchangeHelper.SAMSUNG_EXCHANGE_PERMISSION) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					EnterpriseDeviceManager.EnterpriseSdkVersion ver = SamsungEASHelper.getEnterpriseSdkVersion(SamsungEASHelper.getEnterpriseDeviceManager());
					if (ver != null && !ver.equals(EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2)
						&& !ver.equals(EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1)
						&& !ver.equals(EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2)
						&& !ver.equals(EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3))
					{
						result = true;
					}
				}
			} catch (Exception e)
			{
			}
		}
		return result;
	}
	
}
