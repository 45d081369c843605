/*
 * Sets up an Exchange account from a task response, entirely within the constructor. It stores the
 * session key, copies the account fields, and loads the pending-setup queue saved under config key
 * "setupExchange". It then runs native setup, FennoLix setup, or native with a FennoLix fallback,
 * depending on the preferred client. Each setup path either validates and creates the account
 * directly or, when user input is needed, adds the settings to the queue, saves it back as JSON
 * and pushes a notification. A queued result also triggers a RefreshFromCacheEvent before the
 * ReportRequest carrying the final status is posted.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.util.Log;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.ExchangeResponse;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.global.ExchangeQueue;
import no.talrimex.mobilkontroll.samsung.global.ExchangeSettings;
import no.talrimex.mobilkontroll.samsung.helpers.FennolixExchangeHelper;
import no.talrimex.mobilkontroll.samsung.helpers.NotificationHelper;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungExchangeHelper;
import no.talrimex.mobilkontroll.samsung.helpers.SonyExchangeHelper;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.json.JSONException;

/**
 * Handles an Exchange setup task. It tries the native client, FennoLix, or both, depending on the
 * preferred client, and always posts one report unless the queue cannot be parsed.
 */
public class ExchangeEvent extends BaseEvent {
    /**
     * Replaced in the constructor; a null preference from the server resolves to Any.
     */
    private ExchangeSettings.PreferredExchangeClient mPreferredClient =
            ExchangeSettings.PreferredExchangeClient.Any;
    private String mSessionKey;
    
	private String mServer;
	private Integer mServerPort;
	private String mUsername;
	private String mPassword;
	private String mEmailAddress;
	private String mDomain;
	private Integer mPeakSchedule;
	private Integer mOffPeakSchedule;
	private Boolean mUseSSL;
	private Integer mRoaming;
	private String mPeakDays;
	private String mPeakStart;
	private String mPeakEnd;
	private Boolean mContacts;
	private Boolean mCalendar;
	private Boolean mTasks;
    private String mLicenceKey;

    /**
     * Parsed once in the constructor. The setup paths add entries to it and save it back to
     * config. It must be parsed before any setup runs, which the early return on a parse error
     * guarantees.
     */
    private ExchangeQueue mExchangeQueue;

    public ExchangeEvent(GetTaskResponse.InnerResponse inner) {
        // extract data from response
        mSessionKey = inner.getSessionKey();

        // update storage
        mConfig.setValue("key_sessionkey", mSessionKey);

        // parse out objects and values from response
        ExchangeResponse exchangeResponse = inner.getExchange();

        // A missing preference is treated as Any, which tries native first and falls back to
        // FennoLix.
        mPreferredClient = exchangeResponse.getPreferredExchangeClient() == null ? ExchangeSettings.PreferredExchangeClient.Any : exchangeResponse.getPreferredExchangeClient();
        mServer = exchangeResponse.getServer();
        mServerPort = exchangeResponse.getServerport();
        mUsername = exchangeResponse.getUsername();
        mPassword = exchangeResponse.getPassword();
        mEmailAddress = exchangeResponse.getEmailAddress();
        mDomain = exchangeResponse.getDomain();
        mPeakSchedule = exchangeResponse.getPeakSchedule();
        mOffPeakSchedule = exchangeResponse.getOffPeakSchedule();
        mUseSSL = exchangeResponse.getUseSSL();
        mRoaming = exchangeResponse.getRoaming();
        mPeakDays = exchangeResponse.getPeakDays();
        mPeakStart = exchangeResponse.getPeakStart();
        mPeakEnd = exchangeResponse.getPeakEnd();
        mContacts = exchangeResponse.getContacts();
        mCalendar = exchangeResponse.getCalendar();
        mTasks = exchangeResponse.getTasks();
        mLicenceKey = exchangeResponse.getFennoLixLicenceKey();

        // Whatever queue JSON was saved by earlier runs. New entries are added to it rather than
        // replacing it.
        String encoded = mConfig.getStringValue("setupExchange");
        Tasks.TaskType mTaskType = Tasks.TaskType.Exchange;

        try {
        	mExchangeQueue = new ExchangeQueue(encoded);
        } catch (JSONException e) {
            if(mLogger != null)
                mLogger.log(getClass(), Log.getStackTraceString(e));
            // A parse failure reports an unknown error and returns before any setup is attempted,
            // so no account is created and no refresh event is posted.
            mBus.post(new ReportRequest(mTaskType, ErrorCodes.ERROR_EXCHANGE_UNKNOWN_ERROR));

            return;
        }

        int status;
        if (mPreferredClient == ExchangeSettings.PreferredExchangeClient.Native) {
            // Native mail client
            status = setupNative();

        } else if (mPreferredClient == ExchangeSettings.PreferredExchangeClient.Any) {
            // Any
            status = setupNative();
            // 0 and ERROR_EXCHANGE_ADDED (queued for user input) count as success; any other
            // native code leads to a FennoLix attempt. Example: native returns an unknown error
            // and FennoLix returns a validation code, so the FennoLix code is reported. If native
            // returns PREFERRED_CLIENT_NOT_FOUND and FennoLix fails too, the native code is kept.
            if(status != 0 && status != ErrorCodes.ERROR_EXCHANGE_ADDED) {
                // Try to fall back to FennoLix
                int fennoLixStatus = setupFennoLix();

                // Keep the native error unless FennoLix succeeded or native failed with a generic error
                if(fennoLixStatus == 0 || fennoLixStatus == ErrorCodes.ERROR_EXCHANGE_ADDED || status == ErrorCodes.ERROR_EXCHANGE_UNKNOWN_ERROR)
                    status = fennoLixStatus;
            }
        } else {
            // FennoLix email client
            status = setupFennoLix();
        }

        // A queued setup also triggers a refresh event, posted before the report.
        if ( status == ErrorCodes.ERROR_EXCHANGE_ADDED ) {
            mBus.post(new RefreshFromCacheEvent());
        }
        
        // send response
        mBus.post(new ReportRequest(mTaskType, status));
    }
    
    /**
     * Returns 101008 when FennoLix is not installed. Otherwise it returns the validation code,
     * 101003 when input is queued, 101000 when the queue cannot be saved, or the setup result.
     */
    private int setupFennoLix() {
        int status;
        // Checked before any helper or settings object is built, so nothing is queued when
        // FennoLix is absent.
        if(!FennolixExchangeHelper.isFennoLixInstalled())
            return ErrorCodes.ERROR_EXCHANGE_PREFERRED_CLIENT_NOT_FOUND;

        FennolixExchangeHelper exchangeHelper = new FennolixExchangeHelper(createExchangeSettings());
        status = exchangeHelper.validate();

        if(status == 0) {

            // The entry is added to the in-memory queue before the save. When allToJSON throws,
            // the entry remains in memory, nothing is written, and no notification is pushed.
            if(exchangeHelper.needUserInput()) {
                mExchangeQueue.addSetupExchange(createExchangeSettings());
                try {
                    mConfig.setValue("setupExchange", mExchangeQueue.allToJSON());
                    status = ErrorCodes.ERROR_EXCHANGE_ADDED;

                    NotificationHelper.pushUserInteractionNotification();
                } catch (JSONException e) {
                    status = ErrorCodes.ERROR_EXCHANGE_UNKNOWN_ERROR;
                }
            } else {
                // The helper's setup result is passed on unchanged as the status.
                status = exchangeHelper.setupAccount();
            }
        }

        return status;
    }

    /**
     * Sets up native Exchange account on a Samsung or Sony device
     * @return Status code, e.g 101007 if device is neither Samsung nor Sony signed
     */
    private int setupNative() {
        int status;
        // The Samsung tests run first. A device that passes either one never reaches the Sony
        // branch, even when the Samsung Exchange API is missing; in that case the result is
        // PREFERRED_CLIENT_NOT_FOUND.
        if(SamsungExchangeHelper.isSamsungSigned() || SamsungExchangeHelper.isSamsungELMAvailable()) {
            if(SamsungExchangeHelper.hasSamsungExchangeApi()) {
                SamsungExchangeHelper exchangeHelper = new SamsungExchangeHelper(createExchangeSettings());
                status = exchangeHelper.validate();

                if(status == 0 ) {
                    // Same queue, save and notify sequence as in setupFennoLix, yielding
                    // ERROR_EXCHANGE_ADDED when the save succeeds.
                    if(exchangeHelper.needUserInput()) {
                        mExchangeQueue.addSetupExchange(createExchangeSettings());
                        try {
                            mConfig.setValue("setupExchange", mExchangeQueue.allToJSON());
                            status = ErrorCodes.ERROR_EXCHANGE_ADDED;

                            NotificationHelper.pushUserInteractionNotification();
                        } catch (JSONException e) {
                            status = ErrorCodes.ERROR_EXCHANGE_UNKNOWN_ERROR;
                        }
                    } else {
                        status = exchangeHelper.setupAccount();
                    }
                }
            } else
                status = ErrorCodes.ERROR_EXCHANGE_PREFERRED_CLIENT_NOT_FOUND;
        } else if(SonyExchangeHelper.isSonySigned()) {
            if(SonyExchangeHelper.hasSonyExchangeApi()) {
                SonyExchangeHelper exchangeHelper = new SonyExchangeHelper(createExchangeSettings());
                status = exchangeHelper.validate();

                if(status == 0 ) {
                    if(exchangeHelper.needUserInput()) {
                        mExchangeQueue.addSetupExchange(createExchangeSettings());
                        try {
                            mConfig.setValue("setupExchange", mExchangeQueue.allToJSON());
                            status = ErrorCodes.ERROR_EXCHANGE_ADDED;

                            NotificationHelper.pushUserInteractionNotification();
                        } catch (JSONException e) {
                            status = ErrorCodes.ERROR_EXCHANGE_UNKNOWN_ERROR;
                        }
                    } else {
                        status = exchangeHelper.setupAccount();
                    }
                }
            } else
                status = ErrorCodes.ERROR_EXCHANGE_PREFERRED_CLIENT_NOT_FOUND;
        } else
            status = ErrorCodes.ERROR_EXCHANGE_PERMISSION_DENIED;

        return status;
    }
    
    /**
     * Builds a new object on each call, so the helper and the queued entry get separate instances
     * with equal values. mOffPeakSchedule is copied into mOffPeakSyncSchedule.
     */
    private ExchangeSettings createExchangeSettings() {
    	ExchangeSettings exchangeSettings = new ExchangeSettings();

    	exchangeSettings.mServer = mServer;
    	exchangeSettings.mUsername = mUsername;
    	exchangeSettings.mPassword = mPassword;
    	exchangeSettings.mDomain = mDomain;
    	exchangeSettings.mUseSSL = mUseSSL;
    	exchangeSettings.mRoaming = mRoaming;
    	exchangeSettings.mPeakSchedule = mPeakSchedule;
    	exchangeSettings.mServerPort = mServerPort;
    	exchangeSettings.mOffPeakSyncSchedule = mOffPeakSchedule; 
    	exchangeSettings.mPeakStart = mPeakStart; 
    	exchangeSettings.mPeakEnd = mPeakEnd; 
    	exchangeSettings.mPeakDays = mPeakDays; 
    	exchangeSettings.mContacts = mContacts; 
    	exchangeSettings.mCalendar = mCalendar; 
    	exchangeSettings.mTasks = mTasks;
        exchangeSettings.mEmailAddress = mEmailAddress;
        exchangeSettings.sessionKey = mSessionKey;
        exchangeSettings.preferredExchangeClient = mPreferredClient;
        exchangeSettings.mLicenceKey = mLicenceKey;

        return exchangeSettings;
    }
}
