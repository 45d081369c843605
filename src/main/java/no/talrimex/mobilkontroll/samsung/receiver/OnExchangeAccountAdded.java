/*
 * Applies a stored set of Exchange settings to one existing device account through
 * ExchangeAccountPolicy. The broadcast handler only runs the base receiver's handling, and the
 * work sits in configureExchange. configureExchange reads the account's current details, then
 * makes one policy call per group: data syncs, SSL, sync schedules, peak timings and password. A
 * group is sent only when at least one of its values is set. Any unset value in that group is
 * filled from the account, so the call keeps what the account already has.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import android.app.enterprise.Account;
import android.app.enterprise.ExchangeAccountPolicy;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import no.talrimex.mobilkontroll.samsung.global.ExchangeSettings;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;

public class OnExchangeAccountAdded extends BaseBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	private void configureExchange(ExchangeAccountPolicy eap, ExchangeSettings es, Long accountId) {

		// When no account details come back, no setting is applied.
		Account acct = eap.getAccountDetails(accountId);
		if (acct == null) {
			return;
		}

		if (mLogger != null) {
			mLogger.log(getClass(), "Configuring account: " + acct.mEmailAddress);
		}

		Boolean syncCalendar = es.mCalendar;
		Boolean syncContacts = es.mContacts;
		Boolean syncTasks = es.mTasks;
		Boolean useSSL = es.mUseSSL;
		Integer roaming = es.mRoaming;
		Integer peakSyncSchedule = es.mPeakSchedule;
		Integer offPeakSyncSchedule = es.mOffPeakSyncSchedule;
		String peakStartHour = es.mPeakStart;
		String peakEndHour = es.mPeakEnd;
		String peakDays = es.mPeakDays;
		String password = es.mPassword;

		// Unset values fall back to the account's current settings
		if (syncCalendar != null || syncContacts != null || syncTasks != null) {
			syncCalendar = syncCalendar == null? acct.mSyncCalendar : syncCalendar;
			syncContacts = syncContacts == null? acct.mSyncContacts : syncContacts;
			syncTasks = syncTasks == null? acct.mSyncTasks : syncTasks;
			// Notes sync is not among the settings, so the account's own value is passed back
			// unchanged.
			eap.setDataSyncs(syncCalendar, syncContacts, syncTasks, acct.mSyncNotes, acct.mId);
		}

		if (useSSL != null) {
			eap.setSSL(useSSL, acct.mId);
		}

		if (roaming != null || offPeakSyncSchedule != null || peakSyncSchedule != null) {
			// -2 stays here when a peak value is given but has no entry in
			// serverToClientValueMappings; the off-peak branch sets the same -2 explicitly.
			int peakSyncScheduleApi = -2;
			int offPeakSyncScheduleApi;

			if (peakSyncSchedule == null) {
				peakSyncScheduleApi = acct.mPeakSyncSchedule;
			}
			else if (SamsungEASHelper.serverToClientValueMappings.containsKey(peakSyncSchedule)) {
				peakSyncScheduleApi = SamsungEASHelper.serverToClientValueMappings.get(peakSyncSchedule);
			}

			if (offPeakSyncSchedule == null) {
				offPeakSyncScheduleApi = acct.mOffPeakSyncSchedule;
			}
			else if (SamsungEASHelper.serverToClientValueMappings.containsKey(offPeakSyncSchedule)) {
				offPeakSyncScheduleApi = SamsungEASHelper.serverToClientValueMappings.get(offPeakSyncSchedule);
			}
			else {
				offPeakSyncScheduleApi = -2;
			}

			// Roaming is passed on as given, with no mapping, unlike the two schedules.
			roaming = roaming == null? acct.mRoamingSyncSchedule : roaming;

			eap.setSyncSchedules(peakSyncScheduleApi, offPeakSyncScheduleApi, roaming, acct.mId);

		}

		if (!TextUtils.isEmpty(peakStartHour) || !TextUtils.isEmpty(peakEndHour) || !TextUtils.isEmpty(peakDays)) {

			int peakStartMinutes;
			int peakEndMinutes;
			int peakDaysApi;

			if (TextUtils.isEmpty(peakStartHour)) {
				peakStartMinutes = acct.mPeakStartMinute;
			}
			else {
				// Start and end hours arrive as strings, and the helper turns them into minute
				// counts before the API call.
				peakStartMinutes = SamsungEASHelper.getMinuteFromHour(peakStartHour);
			}

			if (TextUtils.isEmpty(peakEndHour)) {
				peakEndMinutes = acct.mPeakEndMinute;
			}
			else {
				peakEndMinutes = SamsungEASHelper.getMinuteFromHour(peakEndHour);
			}

			if (TextUtils.isEmpty(peakDays)) {
				peakDaysApi = acct.mPeakDays;
			}
			else {
				peakDaysApi = SamsungEASHelper.getPeakDaysFromString(peakDays);
			}

			eap.setSyncPeakTimings(peakDaysApi, peakStartMinutes, peakEndMinutes, acct.mId);
		}

		if (!TextUtils.isEmpty(password)) {
			eap.setPassword(password, acct.mId);
		}
	}
}
