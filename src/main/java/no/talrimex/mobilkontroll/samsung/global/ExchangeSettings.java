/*
 * Holds one Exchange account's connection and sync options together with queue state (retries,
 * statusCode, sessionKey and timestamp). toJSON converts it to a JSON object string, which
 * ExchangeQueue.makeFromJSONString reads back field by field. Wrapper types let a field stay
 * unset: toJSON omits null wrappers and null or empty strings, and the reader leaves absent keys
 * at their defaults. Two objects are equal when their email addresses match.
 */
package no.talrimex.mobilkontroll.samsung.global;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeSettings implements Constants
{
    /**
     * Stored by name() and read with valueOf, so renaming a constant makes stored values fall back
     * to Any when parsed.
     */
    public enum PreferredExchangeClient
    {
        FennoLix,
        Native,
        Any
    }
    
    public String mServer;
    public String mUsername;
    public String mPassword;
    public String mDomain;
    /**
     * Boxed so that null can mean not set, in which case toJSON leaves the key out.
     */
    public Boolean mUseSSL;
    public String mEmailAddress;
    
    public Integer mPeakSchedule;
    public Integer mOffPeakSyncSchedule;
    public Boolean mContacts;
    public Boolean mCalendar;
    public Boolean mTasks;
    public Integer mRoaming;
    public String mPeakStart;
    public String mPeakEnd;
    public String mPeakDays;
    
    public Integer mServerPort;
    
    public String mLicenceKey;
    
    /**
     * retries is always written by toJSON; ExchangeQueue ignores the stored statusCode once
     * retries exceeds 3.
     */
    public int retries = 0;
    /**
     * A new object starts in the setup stage, since ExchangeQueue routes ERROR_EXCHANGE_ADDED
     * entries to setupList.
     */
    public int statusCode = ErrorCodes.ERROR_EXCHANGE_ADDED;
    public String sessionKey = "";
    public long timestamp = 0;
    
    public PreferredExchangeClient preferredExchangeClient = PreferredExchangeClient.Any;
    
    /**
     * Keys equal the field names except licenceKey, which has no m prefix. An empty string is
     * dropped, so it comes back as null after a round trip. retries, statusCode, sessionKey,
     * timestamp and preferredExchangeClient are always written.
     */
    public String toJSON() throws JSONException
    {
        JSONObject jsonObj = new JSONObject();
        if(!TextUtils.isEmpty(mServer))
            jsonObj.put("mServer", mServer);
        
        if(!TextUtils.isEmpty(mUsername))
            jsonObj.put("mUsername", mUsername);
        
        if(!TextUtils.isEmpty(mPassword))
            jsonObj.put("mPassword", mPassword);
        
        if(!TextUtils.isEmpty(mDomain))
            jsonObj.put("mDomain", mDomain);
        
        if(mUseSSL != null)
            jsonObj.put("mUseSSL", mUseSSL);
        
        if(!TextUtils.isEmpty(mEmailAddress))
            jsonObj.put("mEmailAddress", mEmailAddress);
        
        if(mPeakSchedule != null)
            jsonObj.put("mPeakSchedule", mPeakSchedule);
        
        if(mOffPeakSyncSchedule != null)
            jsonObj.put("mOffPeakSyncSchedule", mOffPeakSyncSchedule);
        
        if(mContacts != null)
            jsonObj.put("mContacts", mContacts);
        
        if(mCalendar != null)
            jsonObj.put("mCalendar", mCalendar);
        
        if(mTasks != null)
            jsonObj.put("mTasks", mTasks);
        
        if(mRoaming != null)
            jsonObj.put("mRoaming", mRoaming);
        
        if(!TextUtils.isEmpty(mPeakStart))
            jsonObj.put("mPeakStart", mPeakStart);
        
        if(!TextUtils.isEmpty(mPeakEnd))
            jsonObj.put("mPeakEnd", mPeakEnd);
        
        if(!TextUtils.isEmpty(mPeakDays))
            jsonObj.put("mPeakDays", mPeakDays);
        
        if(mServerPort != null)
            jsonObj.put("mServerPort", mServerPort);

        jsonObj.put("retries", retries);
        jsonObj.put("statusCode", statusCode);
        jsonObj.put("sessionKey", sessionKey);
        jsonObj.put("timestamp", timestamp);
        
        if(!TextUtils.isEmpty(mLicenceKey))
            jsonObj.put("licenceKey", mLicenceKey);
        
        // Stored as the constant's name, for example "Native", which ExchangeQueue turns back into
        // the enum with valueOf.
        jsonObj.put("preferredExchangeClient", preferredExchangeClient.name());
        
        return jsonObj.toString();
    }
    
    /**
     * Identity is the email address alone. This returns false if obj is null or not an
     * ExchangeSettings. hashCode is overridden to match, so hashed collections treat equal
     * accounts as equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof ExchangeSettings))
            return false;
        return TextUtils.equals(this.mEmailAddress, ((ExchangeSettings)obj).mEmailAddress);
    }

    /**
     * A null email hashes to 0, which is consistent with TextUtils.equals treating two null
     * addresses as equal.
     */
    @Override
    public int hashCode()
    {
        return mEmailAddress == null ? 0 : mEmailAddress.hashCode();
    }

    /**
     * True only when server, email address, username and domain are all non-null and non-empty.
     */
    public boolean verifyParamters()
    {
        return !((mServer == null) || (mServer.length() == 0) 
                || (mEmailAddress == null) || (mEmailAddress.length() == 0) 
                || (mUsername == null) || (mUsername.length() == 0)
                || (mDomain == null) || (mDomain.length() == 0));
    }
    
    /**
     * The same check without domain, so an account with an empty domain passes here but fails
     * verifyParamters.
     */
    public boolean verifyParamtersFennoLix()
    {
        return !((mServer == null) || (mServer.length() == 0) 
                || (mEmailAddress == null) || (mEmailAddress.length() == 0) 
                || (mUsername == null) || (mUsername.length() == 0));
    }
    
    @Override
    public String toString()
    {
        return "ExchangeSettings [mServer=" + ", mUsername=" + mUsername + ", mPassword=" + mPassword + ", mDomain=" + mDomain + ", mUseSSL=" + mUseSSL
                + ", mEmailAddress=" + mEmailAddress + ", mPeakSchedule=" + mPeakSchedule + ", mOffPeakSyncSchedule=" + mOffPeakSyncSchedule 
                + ", mContacts=" + mContacts + ", mCalendar=" + mCalendar + ", mTasks=" + mTasks + ", mRoaming=" + mRoaming + ", mPeakStart=" 
                + mPeakStart + ", mPeakEnd=" + mPeakEnd + ", mPeakDays=" + mPeakDays 
                + ", retries=" + retries + ", statusCode=" + statusCode + ", sessionKey=" + sessionKey + ", timestamp=" + timestamp
                + ", preferredExchangeClient=" + preferredExchangeClient + ", mLicenceKey=" + mLicenceKey 
                + "]";
    }
}
