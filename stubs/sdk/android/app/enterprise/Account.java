// Stand-in for the android.app.enterprise SDK's Exchange (EAS) Account record: not the real SDK.
package android.app.enterprise;

public class Account {
    public long mId;
    public String mEmailAddress;
    public String mEasUser;
    public String mEasDomain;
    public String mServerAddress;
    public String mServerPassword;
    public boolean mUseSSL;
    public boolean mSyncCalendar;
    public boolean mSyncContacts;
    public boolean mSyncTasks;
    public boolean mSyncNotes;
    public int mPeakSyncSchedule;
    public int mOffPeakSyncSchedule;
    public int mRoamingSyncSchedule;
    public int mPeakStartMinute;
    public int mPeakEndMinute;
    public int mPeakDays;
}
