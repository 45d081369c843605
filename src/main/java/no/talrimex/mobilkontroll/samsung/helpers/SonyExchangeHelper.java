/*
 * Adds an Exchange ActiveSync account through the Sony enterprise Configuration API from an
 * ExchangeSettings object. validate only checks that email, server and username are present, and
 * needUserInput asks for a password when none is set. setupAccount fills in SSL and port defaults
 * and then makes a single addEasAccount call. It never looks up or updates an existing account.
 */
package no.talrimex.mobilkontroll.samsung.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sonymobile.enterprise.Configuration;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.global.ExchangeSettings;
import no.talrimex.mobilkontroll.samsung.receiver.DeviceAdmin;

public class SonyExchangeHelper {
	
	ExchangeSettings es; 
	
	private static final String SONY_EXCHANGE_PERMISSION = "com.sonymobile.permission.ENTERPRISE_API";
	
	public static boolean isSonySigned()
	{
		Context context = FMDMApplication.getAppContext();
		return context.checkCallingOrSelfPermission(SONY_EXCHANGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasSonyExchangeApi()
	{
        boolean ret; 
        try
        {
        	Context context = FMDMApplication.getAppContext();
        	Configuration eas = new Configuration(context);
        	ret = eas != null;
        }catch (Exception e)
        {
            ret = false; 	
        }
        return ret;
	}
	
	
	public SonyExchangeHelper(ExchangeSettings _es)
	{
		es = _es;
	}

	public int validate()
	{
		int ret = ErrorCodes.ERROR_EXCHANGE_MISSING_PARAMETERS;
		if (!TextUtils.isEmpty(es.mEmailAddress) && !TextUtils.isEmpty(es.mServer) && !TextUtils.isEmpty(es.mUsername))
		{
			ret = 0;
		} 
		return ret;
	}
	
	public boolean needUserInput()
	{
		return TextUtils.isEmpty(es.mPassword);
	}

	/**
	 * SSL defaults to true, and the port to 443 with SSL or 80 without. Both defaults are written
	 * back into es. Contacts and calendar sync default to on, and sender address sync is always
	 * on. Failures are recorded through setLastErrorCode and also returned.
	 */
	public int setupAccount()
	{
		int ret = 0;
		Context context = FMDMApplication.getAppContext();
		Configuration eas = new Configuration(context);
		if (eas != null)
		{
			if (es.mUseSSL == null)
				es.mUseSSL = true;
		
			if (es.mServerPort == null)
				es.mServerPort = es.mUseSSL ? 443 : 80;
			
			// The account is registered on behalf of this app's DeviceAdmin component.
			ComponentName cmp = new ComponentName(context, DeviceAdmin.class);
			try
			{
				eas.addEasAccount(cmp,
					null,
					es.mEmailAddress,
					es.mUsername,
					es.mPassword,
					es.mDomain,
					es.mServer,
					es.mServerPort,
					es.mUseSSL ? "SSL" : null,
					false, // acceptAllCertificates
					null, // senderName
					true, // senderAddressSync
					es.mContacts != null ? es.mContacts : true, // contactsSync
					es.mCalendar != null ? es.mCalendar : true); // calendarSync
				ret = 0;
			}catch (IllegalArgumentException e)
			{
				ret = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_EXCHANGE_MISSING_PARAMETERS);
			}catch (SecurityException e)
			{
				ret = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_EXCHANGE_PERMISSION_DENIED);
			}catch (IllegalStateException e)
			{
				// not treated as a failure
				ret = 0;
			}
		}else
		{
			ret = ErrorCodes.setLastErrorCode(ErrorCodes.ERROR_EXCHANGE_UNKNOWN_ERROR);
		}
		return ret;
	}
}
