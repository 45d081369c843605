/*
 * Holds Exchange account settings in three work queues by stage (setup, provision and report) and
 * converts them to and from a single JSON array. makeFromJSONString puts each parsed entry into a
 * list according to its statusCode. The move methods change statusCode as they shift an entry to
 * the next list, so the status also decides where the entry lands after a save and reload.
 * allToJSON writes all three lists into one flat array, skipping any entry whose
 * server:domain:username key was recorded through removeExchangeInIteration. The contains, indexOf
 * and remove calls rely on ExchangeSettings.equals, so entries match by email address alone.
 */
package no.talrimex.mobilkontroll.samsung.global;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeQueue implements Constants
{
    /**
     * Parsed entries land here when statusCode equals ERROR_EXCHANGE_ADDED, which is also the
     * default statusCode of a new ExchangeSettings.
     */
    public ArrayList<ExchangeSettings> setupList;
    /**
     * Parsed entries land here when statusCode equals ERROR_EXCHANGE_SETUP.
     */
    public ArrayList<ExchangeSettings> provisionList;
    /**
     * Takes every other parsed status, including entries forced to ERROR_EXCHANGE_USER_CANCELLED
     * after too many retries, and entries moved here with statusCode 0.
     */
    public ArrayList<ExchangeSettings> reportList;
    
    /**
     * Keys of entries to leave out of allToJSON while the lists themselves stay unchanged; the
     * constructor always creates it empty.
     */
    public ArrayList<String> removeExchangeList;
    
    /**
     * Output order is setup, then provision, then report. On reload, entries are sorted again by
     * statusCode, so the order within a list survives but list membership comes from the stored
     * status.
     */
    public String allToJSON() throws JSONException
    {
        JSONObject jsonObj = null;
        JSONArray jArray = new JSONArray();
        for(ExchangeSettings es : setupList)
        {
            // With server srv, domain dom and user u the key is "srv:dom:u"; a null field appears
            // as the text null, so the key must be built the same way as in
            // removeExchangeInIteration to match.
            if(removeExchangeList.contains(es.mServer + ":" + es.mDomain + ":" + es.mUsername))
            {
                continue;
            }
            // Each entry goes through toJSON's string form and is parsed back into a JSONObject
            // before being added to the array.
            jsonObj = new JSONObject(es.toJSON());
            jArray.put(jsonObj);
        }
        for(ExchangeSettings es : provisionList)
        {
            if(removeExchangeList.contains(es.mServer + ":" + es.mDomain + ":" + es.mUsername))
            {
                continue;
            }
            jsonObj = new JSONObject(es.toJSON());
            jArray.put(jsonObj);
        }
        for(ExchangeSettings es : reportList)
        {
            if(removeExchangeList.contains(es.mServer + ":" + es.mDomain + ":" + es.mUsername))
            {
                continue;
            }
            jsonObj = new JSONObject(es.toJSON());
            jArray.put(jsonObj);
        }
        return jArray.toString();
    }
    
    /**
     * Replaces all three lists with fresh ones, so earlier contents are discarded, while
     * removeExchangeList is left as it was. A string that is not a JSON array throws JSONException
     * before any entry is read.
     */
    public void makeFromJSONString(String jsonString) throws JSONException
    {
        setupList = new ArrayList<ExchangeSettings>();
        provisionList = new ArrayList<ExchangeSettings>();
        reportList = new ArrayList<ExchangeSettings>();
        JSONArray jArray = new JSONArray(jsonString);
        JSONObject jsonObj = null;
        for(int i=0; i<jArray.length(); ++i)
        {
            ExchangeSettings es;
            // If an element is not an object, or a present key has the wrong type, only that entry
            // is skipped. Keys that are absent leave the field at its default, which is null for
            // the wrapper fields.
            try
            {
                jsonObj = jArray.getJSONObject(i);
                es = new ExchangeSettings();
                
                if(jsonObj.has("mDomain"))      es.mDomain          = jsonObj.getString("mDomain");
                if(jsonObj.has("mServer"))      es.mServer          = jsonObj.getString("mServer");
                if(jsonObj.has("mUsername"))    es.mUsername        = jsonObj.getString("mUsername");
                if(jsonObj.has("mPassword"))    es.mPassword        = jsonObj.getString("mPassword");
                if(jsonObj.has("mUseSSL"))      es.mUseSSL          = jsonObj.getBoolean("mUseSSL");
                if(jsonObj.has("mEmailAddress"))es.mEmailAddress    = jsonObj.getString("mEmailAddress");
                if(jsonObj.has("mPeakSchedule"))    es.mPeakSchedule       = jsonObj.getInt("mPeakSchedule");
                if(jsonObj.has("mOffPeakSyncSchedule"))    es.mOffPeakSyncSchedule       = jsonObj.getInt("mOffPeakSyncSchedule");
                if(jsonObj.has("mContacts"))    es.mContacts        = jsonObj.getBoolean("mContacts");
                if(jsonObj.has("mCalendar"))    es.mCalendar        = jsonObj.getBoolean("mCalendar");
                if(jsonObj.has("mTasks"))       es.mTasks           = jsonObj.getBoolean("mTasks");
                if(jsonObj.has("mRoaming"))     es.mRoaming         = jsonObj.getInt("mRoaming");
                if(jsonObj.has("mPeakStart"))   es.mPeakStart       = jsonObj.getString("mPeakStart");
                if(jsonObj.has("mPeakEnd"))     es.mPeakEnd         = jsonObj.getString("mPeakEnd");
                if(jsonObj.has("mPeakDays"))    es.mPeakDays        = jsonObj.getString("mPeakDays");
                if(jsonObj.has("mServerPort"))  es.mServerPort      = jsonObj.getInt("mServerPort");
            }
            catch(Exception e)
            {
                continue;
            }
            
            // A missing, empty or unknown client name falls back to Any; valueOf is
            // case-sensitive, so "native" also yields Any.
            try
            {
                String preferredExchangeClientString = jsonObj.getString("preferredExchangeClient");
                if(TextUtils.isEmpty(preferredExchangeClientString))
                {
                    es.preferredExchangeClient = ExchangeSettings.PreferredExchangeClient.Any;
                }
                else
                {
                    es.preferredExchangeClient = ExchangeSettings.PreferredExchangeClient.valueOf(preferredExchangeClientString);
                }
            }
            catch (Exception e1)
            {
                es.preferredExchangeClient = ExchangeSettings.PreferredExchangeClient.Any;
            }
            
            // A missing licence key leaves the field null.
            try
            {
                es.mLicenceKey = jsonObj.getString("licenceKey");
            }
            catch (Exception e)
            {
                es.mLicenceKey = null;
            }
            
            // Unlike the optional fields above, these keys are outside any try, so a missing key
            // or a wrong type throws JSONException out of the whole parse, with entries before it
            // already added to the lists.
            es.retries          = jsonObj.getInt("retries");
            es.sessionKey       = jsonObj.getString("sessionKey");
            
            // too many retries: mark as failed
            if(es.retries > 3)
            {
                // With retries of 4 or more, the stored statusCode is never read and may be
                // absent; at exactly 3 it is still read.
                es.statusCode       = ErrorCodes.ERROR_EXCHANGE_USER_CANCELLED;
            }
            else
            {
                es.statusCode       = jsonObj.getInt("statusCode");
            }
            
            // Routing: ADDED goes to setupList, SETUP goes to provisionList, and any other code
            // goes to reportList.
            if(ErrorCodes.ERROR_EXCHANGE_ADDED == es.statusCode)
            {
                setupList.add(es);
            }
            else if(ErrorCodes.ERROR_EXCHANGE_SETUP == es.statusCode)
            {
                provisionList.add(es);
            }
            else
            {
                reportList.add(es);
            }
        }
    }
    
    /**
     * A null string gives three empty lists, and any other string is parsed. removeExchangeList is
     * created afterwards in both cases.
     */
    public ExchangeQueue(String jsonString) throws JSONException
    {
        if(null == jsonString)
        {
            setupList = new ArrayList<ExchangeSettings>();
            provisionList = new ArrayList<ExchangeSettings>();
            reportList = new ArrayList<ExchangeSettings>();
        }
        else
        {
            makeFromJSONString(jsonString);
        }
        removeExchangeList = new ArrayList<String>();
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SetupTasks: \n");
        for(ExchangeSettings es : setupList)
        {
            sb.append(es.toString() + "\n");
        }
        
        sb.append("ProvisionTasks: \n");
        for(ExchangeSettings es : provisionList)
        {
            sb.append(es.toString() + "\n");
        }
        
        sb.append("ReportTasks: \n");
        for(ExchangeSettings es : reportList)
        {
            sb.append(es.toString() + "\n");
        }
        
        return sb.toString();
    }
    
    /**
     * Each getFirst method returns the head of its list without removing it, and returns null when
     * the list is null or empty.
     */
    public ExchangeSettings getFirstSetupExchange()
    {
        if((setupList == null) || setupList.size() == 0)
        {
            return null;
        }
        return setupList.get(0);
    }
    
    public ExchangeSettings getFirstProvisionExchange()
    {
        if((provisionList == null) || provisionList.size() == 0)
        {
            return null;
        }
        return provisionList.get(0);
    }
    
    public ExchangeSettings getFirstReportExchange()
    {
        if((reportList == null) || reportList.size() == 0)
        {
            return null;
        }
        return reportList.get(0);
    }
    
    /**
     * The duplicate check uses equals, so a second entry with the same email address is not added
     * even if its other fields differ.
     */
    public void addSetupExchange(ExchangeSettings es)
    {
        if(!setupList.contains(es))
            setupList.add(es);
    }
    
    public void addProvisionExchange(ExchangeSettings es)
    {
        if(!provisionList.contains(es))
            provisionList.add(es);
    }
    
    /**
     * Private, so report entries are only added through the two move methods that end in
     * reportList.
     */
    private void addReportExchange(ExchangeSettings es)
    {
        if(!reportList.contains(es))
            reportList.add(es);
    }
    
    /**
     * remove drops the first element equal by email, which may be a different instance from es.
     */
    public void removeSetupExchange(ExchangeSettings es)
    {
        if(setupList.contains(es))
            setupList.remove(es);
    }
    
    public void removeProvisionExchange(ExchangeSettings es)
    {
        if(provisionList.contains(es))
            provisionList.remove(es);
    }
    
    public void removeReportExchange(ExchangeSettings es)
    {
        if(reportList.contains(es))
            reportList.remove(es);
    }
    
    /**
     * statusCode is set first so that a save and reload routes this entry to provisionList,
     * matching where it now sits. The entry is added to provisionList even if it was not in
     * setupList.
     */
    public void moveExchangeFromSetupToProvision(ExchangeSettings es)
    {
        es.statusCode = ErrorCodes.ERROR_EXCHANGE_SETUP;
        removeSetupExchange(es);
        addProvisionExchange(es);
    }
    
    /**
     * statusCode is reset to 0, so on reload the entry goes to reportList unless 0 equals the
     * ADDED or SETUP code.
     */
    public void moveExchangeFromProvisionToReport(ExchangeSettings es)
    {
        es.statusCode = 0;
        removeProvisionExchange(es);
        addReportExchange(es);
    }
    
    public void moveExchangeFromSetupToReport(ExchangeSettings es)
    {
        es.statusCode = 0;
        removeSetupExchange(es);
        addReportExchange(es);
    }
    
    /**
     * The count methods return 0 for a null list instead of throwing.
     */
    public int getSetupCount()
    {
        return setupList != null ? setupList.size() : 0;
    }
    
    public int getProvisionCount()
    {
        return provisionList == null ? 0 : provisionList.size();
    }
    
    public int getReportCount()
    {
        return reportList != null ? reportList.size() : 0;
    }
    
    /**
     * Only the field changes; the entry stays in its current list until a reload sorts it by the
     * new code.
     */
    public void setErrorCode(ExchangeSettings es, int errorCode)
    {
        es.statusCode = errorCode;
    }
    
    /**
     * Returns the stored instance that is equal to es by email, which may be a different object
     * with other field values; returns null if none is found.
     */
    public ExchangeSettings getSetupExchange(ExchangeSettings es)
    {
        int pos = setupList.indexOf(es);
        return -1 == pos ? null : setupList.get(pos);
    }
    
    public ExchangeSettings getProvisionExchange(ExchangeSettings es)
    {
        int pos = provisionList.indexOf(es);
        return -1 == pos ? null : provisionList.get(pos);
    }
    
    public ExchangeSettings getReportExchange(ExchangeSettings es)
    {
        int pos = reportList.indexOf(es);
        return -1 == pos ? null : reportList.get(pos);
    }
    
    /**
     * Removes nothing from the lists: only allToJSON reads this key list, so counts, getters and
     * toString still include the entry.
     */
    public void removeExchangeInIteration(ExchangeSettings es)
    {
        removeExchangeList.add(es.mServer + ":" + es.mDomain + ":" + es.mUsername);
    }
}
