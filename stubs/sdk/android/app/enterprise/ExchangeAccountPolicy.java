// Stand-in for the android.app.enterprise SDK's ExchangeAccountPolicy: not the real SDK.
// The device's Exchange (EAS) accounts are kept in memory.
package android.app.enterprise;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ExchangeAccountPolicy {
    /**
     * Accounts live only in this static list for the life of the process and are shared by every
     * instance, unlike the SDK, which stores them in the device's Exchange account store.
     */
    public static final List<Account> accounts = new ArrayList<>();
    public static int accountsChangedBroadcasts;
    private static long sNextId = 1;

    ExchangeAccountPolicy() {
    }

    public long addNewAccount(String emailAddress, String easUser, String easDomain, String serverAddress,
            String serverPassword) {
        synchronized (accounts) {
            Account a = new Account();
            a.mId = sNextId++;
            a.mEmailAddress = emailAddress;
            a.mEasUser = easUser;
            a.mEasDomain = easDomain;
            a.mServerAddress = serverAddress;
            a.mServerPassword = serverPassword;
            accounts.add(a);
            return a.mId;
        }
    }

    public Account[] getAllEASAccounts() {
        synchronized (accounts) {
            return accounts.toArray(new Account[0]);
        }
    }

    public Account getAccountDetails(long accId) {
        synchronized (accounts) {
            for (Account a : accounts) {
                if (a.mId == accId) {
                    return a;
                }
            }
            return null;
        }
    }

    public long getAccountId(String easDomain, String easUser, String serverAddress) {
        synchronized (accounts) {
            for (Account a : accounts) {
                if (TextUtils.equals(a.mEasDomain, easDomain) && TextUtils.equals(a.mEasUser, easUser)
                        && TextUtils.equals(a.mServerAddress, serverAddress)) {
                    return a.mId;
                }
            }
            return -1;
        }
    }

    public boolean deleteAccount(long accId) {
        synchronized (accounts) {
            return accounts.remove(getAccountDetails(accId));
        }
    }

    public boolean setDataSyncs(boolean syncCalendar, boolean syncContacts, boolean syncTasks, boolean syncNotes,
            long accId) {
        Account a = getAccountDetails(accId);
        if (a == null) {
            return false;
        }
        a.mSyncCalendar = syncCalendar;
        a.mSyncContacts = syncContacts;
        a.mSyncTasks = syncTasks;
        a.mSyncNotes = syncNotes;
        return true;
    }

    public boolean setSSL(boolean enableSSL, long accId) {
        Account a = getAccountDetails(accId);
        if (a == null) {
            return false;
        }
        a.mUseSSL = enableSSL;
        return true;
    }

    public boolean setSyncSchedules(int peakSyncSchedule, int offPeakSyncSchedule, int roamingSyncSchedule,
            long accId) {
        Account a = getAccountDetails(accId);
        if (a == null) {
            return false;
        }
        a.mPeakSyncSchedule = peakSyncSchedule;
        a.mOffPeakSyncSchedule = offPeakSyncSchedule;
        a.mRoamingSyncSchedule = roamingSyncSchedule;
        return true;
    }

    public boolean setSyncPeakTimings(int peakDays, int peakStartMinute, int peakEndMinute, long accId) {
        Account a = getAccountDetails(accId);
        if (a == null) {
            return false;
        }
        a.mPeakDays = peakDays;
        a.mPeakStartMinute = peakStartMinute;
        a.mPeakEndMinute = peakEndMinute;
        return true;
    }

    public boolean setPassword(String password, long accId) {
        Account a = getAccountDetails(accId);
        if (a == null) {
            return false;
        }
        a.mServerPassword = password;
        return true;
    }

    public void sendAccountsChangedBroadcast() {
        // Only counts the calls; the SDK sends an actual broadcast announcing the account changes.
        accountsChangedBroadcasts++;
    }
}
