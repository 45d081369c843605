/*
 * Sets up an Exchange ActiveSync account through the Samsung ExchangeAccountPolicy from the
 * ExchangeSettings given at construction. validate looks for an existing account with the same
 * email and records it. needUserInput relies on that record, so it gives a meaningful answer only
 * after validate. setupAccount then either adds a new account or changes only the settings of the
 * found account that are supplied. The manager, the policy and the matched account are cached in
 * fields and carried from validate into setupAccount.
 */
package no.talrimex.mobilkontroll.samsung.helpers;

import android.app.enterprise.Account;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.text.TextUtils;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.global.ExchangeSettings;

public class SamsungExchangeHelper {
	
	/**
	 * setupAccount writes the existing account's values back into this object for sync flags and
	 * roaming when they are unset, so callers see it modified afterwards.
	 */
	ExchangeSettings es; 
	
	public static final String SAMSUNG_EXCHANGE_PERMISSION = "android.permission.sec.MDM_EXCHANGE";
	
	private EnterpriseDeviceManager mEDM;
	private ExchangeAccountPolicy mEAP;
	/**
	 * Set only by validate, and only on an exact email match. It lets needUserInput skip the
	 * password prompt.
	 */
	private boolean mIsUpdatingSamsungClient;
	/**
	 * Null means setupAccount will add a new account. Otherwise it names the account whose id
	 * every policy call targets.
	 */
	private Account mSetupAccount;
	
	public static boolean isSamsungSigned()
	{
		return SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), SAMSUNG_EXCHANGE_PERMISSION);
	}

	public static boolean hasSamsungExchangeApi()
	{
		EnterpriseDeviceManager edm = SamsungEASHelper.getEnterpriseDeviceManager();
		return SamsungEASHelper.hasSamsungExchangeApi(edm);
	}
	
	public static boolean isSamsungELMAvailable()
	{
		return SamsungEASHelper.isSamsunELMAvailable();
	}

	public SamsungExchangeHelper(ExchangeSettings _es)
	{
		es = _es;
	}

	/**
	 * Returns 0 when an account with exactly the same email exists, or when both server and
	 * username are given. A missing email gives MISSING_PARAMETERS, and no manager or policy gives
	 * PREFERRED_CLIENT_NOT_FOUND. A SecurityException while listing accounts is swallowed, and the
	 * server and username check decides instead.
	 */
	public int validate()
	{
		int ret = ErrorCodes.ERROR_EXCHANGE_MISSING_PARAMETERS;
		if (!TextUtils.isEmpty(es.mEmailAddress))
		{
			if (mEDM == null)
				mEDM = SamsungEASHelper.getEnterpriseDeviceManager();
			if (mEDM == null)
			{
				ret = ErrorCodes.ERROR_EXCHANGE_PREFERRED_CLIENT_NOT_FOUND;
			}else
			{
				if (mEAP == null)
					mEAP = mEDM.getExchangeAccountPolicy();
				if (mEAP == null)
				{
					ret = ErrorCodes.ERROR_EXCHANGE_PREFERRED_CLIENT_NOT_FOUND;
				}else
				{
					try
					{
						Account[] accounts = mEAP.getAllEASAccounts();
						if (accounts != null)
						{
							for (int i = 0; i < accounts.length; i++)
							{
								if (es.mEmailAddress.equals(accounts[i].mEmailAddress))
								{
									mIsUpdatingSamsungClient = true;
									mSetupAccount = accounts[i];
									// The existing account already holds server and username, so
									// that check is skipped.
									return 0;
								}
							}
						}
					} catch (java.lang.SecurityException e)
					{
					}
					if (!TextUtils.isEmpty(es.mServer) && !TextUtils.isEmpty(es.mUsername))
					{
						ret = 0;
					} else
					{
						ret = ErrorCodes.ERROR_EXCHANGE_MISSING_PARAMETERS;
					}	
				}
			}
		}
		return ret;
	}
	
	/**
	 * True only when validate found no existing account and no password was supplied.
	 */
	public boolean needUserInput()
	{
		if (mIsUpdatingSamsungClient || !TextUtils.isEmpty(es.mPassword))
			return false;
		else
			return true;
	}

	/**
	 * Fails with UNKNOWN_ERROR without a manager or policy. When validate found nothing, this
	 * search ignores case, so "User@X" matches "user@x" here even though validate's equals would
	 * not. A new account returns ERROR_EXCHANGE_ADDED for a non-negative id and UNKNOWN_ERROR
	 * otherwise. An update returns 0.
	 */
	public int setupAccount()
	{
		int ret = 0;
		if (mEDM == null)
			mEDM = SamsungEASHelper.getEnterpriseDeviceManager();
		if (mEDM == null)
			return ErrorCodes.ERROR_EXCHANGE_UNKNOWN_ERROR;
		if (mEAP == null)
			mEAP = mEDM.getExchangeAccountPolicy();
		if (mEAP == null)
			return ErrorCodes.ERROR_EXCHANGE_UNKNOWN_ERROR;
		if (mSetupAccount == null)
		{
			Account[] accounts = mEAP.getAllEASAccounts();
			if (accounts != null)
			{
				for (int i = 0; i < accounts.length; i++)
				{
					if (accounts[i] != null && es.mEmailAddress.equalsIgnoreCase(accounts[i].mEmailAddress))
					{
						mSetupAccount = accounts[i];
						break;
					}
				}
			}
		}
		if (mSetupAccount == null)
		{
			//Add New account
			long emailId = mEAP.addNewAccount(es.mEmailAddress, es.mUsername, es.mDomain, es.mServer, es.mPassword);
			if (emailId < 0L)
			{
				ret = ErrorCodes.ERROR_EXCHANGE_UNKNOWN_ERROR;
			}else
			{
				ret = ErrorCodes.ERROR_EXCHANGE_ADDED;
			}
		} else
		{
			// When any sync flag is given, the missing ones are filled from the account, so
			// setDataSyncs keeps them unchanged. Notes sync is always kept.
			if (es.mCalendar != null || es.mContacts != null || es.mTasks != null)
			{
				if (es.mCalendar == null)
					es.mCalendar = mSetupAccount.mSyncCalendar;
				if (es.mContacts == null)
					es.mContacts = mSetupAccount.mSyncContacts;
				if (es.mTasks == null)
					es.mTasks = mSetupAccount.mSyncTasks;
				mEAP.setDataSyncs(es.mCalendar, es.mContacts, es.mTasks, mSetupAccount.mSyncNotes, mSetupAccount.mId);
			}
			if (es.mUseSSL != null)
			{
				mEAP.setSSL(es.mUseSSL, mSetupAccount.mId);
			}
			// Given codes go through the map, and unknown ones become -2. For example, peak code 5
			// gives 30 and code 42 gives -2. Missing values keep the account's schedule. Roaming
			// is passed through unmapped.
			if (es.mRoaming != null || es.mOffPeakSyncSchedule != null || es.mPeakSchedule != null)
			{
				int peak;
				int offpeak;
				if (es.mPeakSchedule == null)
					peak = mSetupAccount.mPeakSyncSchedule;
				else
					peak = SamsungEASHelper.serverToClientValueMappings.containsKey(es.mPeakSchedule) ? SamsungEASHelper.serverToClientValueMappings.get(es.mPeakSchedule) : -2;
				if (es.mOffPeakSyncSchedule == null)
					offpeak = mSetupAccount.mOffPeakSyncSchedule;
				else
					offpeak = SamsungEASHelper.serverToClientValueMappings.containsKey(es.mOffPeakSyncSchedule) ? SamsungEASHelper.serverToClientValueMappings.get(es.mOffPeakSyncSchedule) : -2;
				if (es.mRoaming == null)
					es.mRoaming = mSetupAccount.mRoamingSyncSchedule;
				mEAP.setSyncSchedules(peak, offpeak, es.mRoaming, mSetupAccount.mId);
			}
			// Start and end become minutes and days become a bitmask. For example, "07:00" gives
			// 420 and "1,2,3,4,5" gives 0111110, which is 62.
			if (!TextUtils.isEmpty(es.mPeakStart) || !TextUtils.isEmpty(es.mPeakEnd) || !TextUtils.isEmpty(es.mPeakDays))
			{
				int days, start, end;
				if (TextUtils.isEmpty(es.mPeakStart))
					start = mSetupAccount.mPeakStartMinute;
				else
					start = SamsungEASHelper.getMinuteFromHour(es.mPeakStart);
				if (TextUtils.isEmpty(es.mPeakEnd))
					end = mSetupAccount.mPeakEndMinute;
				else
					end = SamsungEASHelper.getMinuteFromHour(es.mPeakEnd);
				if (TextUtils.isEmpty(es.mPeakDays))
					days = mSetupAccount.mPeakDays;
				else
					days = SamsungEASHelper.getPeakDaysFromString(es.mPeakDays);
				mEAP.setSyncPeakTimings(days, start, end, mSetupAccount.mId);
			}
			if (!TextUtils.isEmpty(es.mPassword))
			{
				mEAP.setPassword(es.mPassword, mSetupAccount.mId);
			}
			// Sent for every matched account, even when no setting changed.
			mEAP.sendAccountsChangedBroadcast();
		}
		return ret;
	}
}
