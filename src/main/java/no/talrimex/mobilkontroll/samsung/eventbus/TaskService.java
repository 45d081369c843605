/*
 * Turns request objects posted on the event bus into asynchronous web-service calls and posts the
 * outcome back on the same bus, as a result object, a failure event, a spinner-hide event or a
 * follow-up request. Most handlers first pass validate(), which checks provisioning, password
 * strength, SIM-change state and push registration. validateSim may itself post a sim change
 * ReportRequest, which onReportTask sends and then finishes through takeSimChangeReportedAction.
 * Report handlers decide whether a report leaves the shared event queue, goes back into it, or
 * lets the queue move on. Four boolean flags allow only one call of each of four kinds at a time.
 * downloadFile writes a served file to one of three storage areas and checks it against an MD5
 * header.
 */
package no.talrimex.mobilkontroll.samsung.eventbus;

import android.app.enterprise.Account;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import no.evromex.fmdm.models.request.DownloadFileRequest;
import no.evromex.fmdm.models.request.EulaReport;
import no.evromex.fmdm.models.request.GetApplicationsRequest;
import no.evromex.fmdm.models.request.GetELMLicenseRequest;
import no.evromex.fmdm.models.request.GetStatusRequest;
import no.evromex.fmdm.models.request.GetTaskRequest;
import no.evromex.fmdm.models.request.InstallAppRequest;
import no.evromex.fmdm.models.request.LocationReport;
import no.evromex.fmdm.models.request.LocationRequest;
import no.evromex.fmdm.models.request.LocationUpdateRequest;
import no.evromex.fmdm.models.request.LongPINRequest;
import no.evromex.fmdm.models.request.PerformActionRequest;
import no.evromex.fmdm.models.request.RegisterGlobalSecurityCodeRequest;
import no.evromex.fmdm.models.request.RegisterSecureEmailRequest;
import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.request.ResetSecurityCodeRequest;
import no.evromex.fmdm.models.request.SendLongPinRequest;
import no.evromex.fmdm.models.request.WebRootApkChangeReport;
import no.evromex.fmdm.models.request.WebrootReportRequest;
import no.evromex.fmdm.models.response.EulaReportResponse;
import no.evromex.fmdm.models.response.GetApplicationsResponse;
import no.evromex.fmdm.models.response.GetELMLicenseResponse;
import no.evromex.fmdm.models.response.GetStatusResponse;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.evromex.fmdm.models.response.InstallAppResponse;
import no.evromex.fmdm.models.response.LocationResponse;
import no.evromex.fmdm.models.response.LocationUpdateResponse;
import no.evromex.fmdm.models.response.LongPINResponse;
import no.evromex.fmdm.models.response.PerformActionResponse;
import no.evromex.fmdm.models.response.RegisterGlobalSecurityCodeResponse;
import no.evromex.fmdm.models.response.RegisterSecureEmailResponse;
import no.evromex.fmdm.models.response.ResetSecurityCodeResponse;
import no.evromex.fmdm.models.response.SendLongPinResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.events.GetApplicationsFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.GetStatusRequestFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.GetTaskSuccessEvent;
import no.talrimex.mobilkontroll.samsung.events.InstallAppFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.LocationEulaUpdatedEvent;
import no.talrimex.mobilkontroll.samsung.events.LocationFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.LongPinRequestFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.PerformActionFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.RebootEvent;
import no.talrimex.mobilkontroll.samsung.events.RegisterGcmEvent;
import no.talrimex.mobilkontroll.samsung.events.SendLongPinFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.global.ExchangeQueue;
import no.talrimex.mobilkontroll.samsung.global.ExchangeSettings;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.helpers.MD5Helper;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;
import no.talrimex.mobilkontroll.samsung.network.ApiManager;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class TaskService implements Constants {

    /**
     * The injected fields are filled by inject(this) in the constructor, so they are null until
     * that call returns.
     */
    @Inject
    MainThreadBus mBus;
    @Inject
    Config mConfig;
    @Inject
    DeviceManager mDeviceManager;
    @Inject
    Functions mFunctions;
    @Inject
    FileCache mFileCache;
    @Inject
    ILog mLogger;

    /**
     * Each flag is set just before its web call and cleared first thing in both callbacks. While a
     * flag is set, a second request of that kind is dropped silently, with no call and no spinner
     * event.
     */
    private boolean mIsLongPinRequestRunning = false;
    private boolean mIsGetStatusRequestRunning = false;
    private boolean mIsPerformActionRequestRunning = false;
    private boolean mIsRegisterSecureEmailRunning = false;

    /**
     * Size in bytes of the chunk read from the response body on each pass of downloadFile's copy
     * loop.
     */
    private static final int BUFFER_SIZE = 128000;
    private static final String CLASS_TAG = "TaskService: ";
    // Files listed here are also kept in memory while being written to disk,
    // and their md5 is computed from the in-memory contents.
    //
    // Keep this list short, the heap available to the application is limited.
    private static final List<String> FILES_TO_KEEP_IN_MEMORY = new ArrayList<String>();
    static {
        // Matched against the requested filename with List.contains, so only an exact,
        // case-sensitive name such as "smartlock.config" gets its checksum from the in-memory
        // copy.
        FILES_TO_KEEP_IN_MEMORY.add("smartlock.config");
    }

    /**
     * Builds the instance, injects its collaborators and subscribes it to the bus, so a single
     * instance serves all the handlers below.
     */
    public TaskService() {
        if (mLogger != null) {
            mLogger.log(getClass(), "Constructor");
        }
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
        // Registration comes after injection because every @Subscribe method uses mBus, mConfig or
        // mDeviceManager. A handler called before inject() would fail on a null field.
        mBus.register(this);
    }

    /**
     * Fetches the next server task once validate() passes. On success, SIM-change settings from
     * the response are stored before the task runs, so the task and later validateSim calls see
     * the new action and whitelist. A failure is only logged, and no spinner or failure event is
     * posted for it.
     */
    @Subscribe
    public void onGetTask(GetTaskRequest request) {

        if (validate()) {
            // Runs before every task fetch. Because it configures at most one queued Exchange
            // account per call, a longer queue is worked through over several fetches.
            checkExchangeProvisionQueue();
            ApiManager.getWebService(false).getTask(request, new Callback<GetTaskResponse>() {

                @Override
                public void success(GetTaskResponse result, Response response) {
                    // The inner response and its SIM-change block are both optional. When either
                    // is missing, the stored action and whitelist are left as they are.
                    GetTaskResponse.InnerResponse.SimChangeBehavior simChangeBehavior = null;
                    if (result.getInnerResponse() != null) {
                        simChangeBehavior = result.getInnerResponse().getSimChangeBehavior();
                        if (simChangeBehavior != null) {
                            updateWhiteList(simChangeBehavior);
                        }
                    }

                    // The task described by the response is carried out here. The success event
                    // and the spinner-hide event are posted only after it returns.
                    result.performTask();

                    mBus.post(new GetTaskSuccessEvent());
                    mBus.post(new ShowProgressSpinnerEvent(false));
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed fetch leaves no retry and no user feedback behind. The next
                    // GetTaskRequest posted elsewhere is the only way to try again.
                    if (mLogger != null) {
                        mLogger.log(getClass(), error.getMessage());
                    }

                }

            });
        }
    }

    private void checkExchangeProvisionQueue() {
        String exchangeQueue = mConfig.getStringValue("setupExchange");
        boolean doParse = true;
        // A null or empty stored value means nothing is queued, so the parser is never built for
        // it.
        if (TextUtils.isEmpty(exchangeQueue)) {
            doParse = false;
        }
        try {

            if (doParse) {
                ExchangeQueue queue = new ExchangeQueue(exchangeQueue);
                if (queue != null && queue.provisionList != null && queue.provisionList.size() > 0) {
                    EnterpriseDeviceManager edm = SamsungEASHelper.getEnterpriseDeviceManager();
                    if (edm != null) {
                        ExchangeAccountPolicy eap = edm.getExchangeAccountPolicy();
                        if (eap != null) {
                            // Each device account is checked against every queued entry. The order
                            // of accounts returned by getAllEASAccounts decides which match wins
                            // when several exist.
                            Account[] accounts = eap.getAllEASAccounts();
                            if (accounts != null) {
                                for (Account account : accounts) {
                                    Iterator<ExchangeSettings> it = queue.provisionList.iterator();
                                    while (it.hasNext()) {
                                        ExchangeSettings es = it.next();
                                        if (account.mEmailAddress.equalsIgnoreCase(es.mEmailAddress)) {
                                            queue.removeExchangeInIteration(es);
                                            // The shorter queue is saved before configureExchange
                                            // runs. If configuring throws, the catch below absorbs
                                            // it and the entry is not applied again on the next
                                            // fetch.
                                            mConfig.setValue("setupExchange", queue.allToJSON());
                                            // The return ends the whole scan after the first
                                            // match. Remaining entries wait for later calls.
                                            configureExchange(eap, es, account);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends an APK-change report, then updates the shared event queue. Only an HTTP 200 removes
     * the report and calls handleNext to send the next one. Any other status, on success or
     * failure, either purges the report or puts it back, as report.shouldPurgeReport decides.
     * Neither of those paths advances the queue.
     */
    @Subscribe
    public void onReportApkChange(final WebRootApkChangeReport report) {
        if (validate()) {
            ApiManager.getWebService(false).reportApkChange(report, new Callback<Response>() {
                @Override
                public void success(Response result, Response response) {
                    // A success callback can still carry a non-200 status such as 204. That status
                    // goes to shouldPurgeReport exactly as a failure status would.
                    if (response.getStatus() != 200) {
                        if (report.shouldPurgeReport(response.getStatus())) {
                            FMDMApplication.getEventQueue().removeReport(report);
                        } else {
                            FMDMApplication.getEventQueue().addReport(report);
                        }
                    } else {
                        FMDMApplication.getEventQueue().removeReport(report);
                        FMDMApplication.getEventQueue().handleNext();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Failure status mapping used throughout the class. A transport failure
                    // becomes ERROR_NO_NETWORK, and an HTTP error response gives its own status,
                    // for example 500. Anything else, such as a conversion error without a
                    // response, stays ERROR_UNKNOWN_NETWORK_ERROR.
                    int status = ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR;

                    if (error.isNetworkError()) {
                        status = ErrorCodes.ERROR_NO_NETWORK;
                    } else {
                        if (error.getResponse() != null) {
                            status = error.getResponse().getStatus();
                        }
                    }
                    // The purge decision belongs to the report itself. This code only carries out
                    // the removal or re-queueing the report asks for.
                    if (report.shouldPurgeReport(status)) {

                        FMDMApplication.getEventQueue().removeReport(report);

                    } else {
                        FMDMApplication.getEventQueue().addReport(report);
                    }
                }
            });
        }
    }

    /**
     * Sends the queued report once validate() passes. Only an HTTP 200 removes it from the event
     * queue and moves the queue on. A failure maps its status as in onReportApkChange and then
     * purges or re-queues the report.
     */
    @Subscribe
    public void onWebrootReport(final WebrootReportRequest request) {
        if (validate()) {
            ApiManager.getWebService(false).webrootReport(request, new Callback<Response>() {
                @Override
                public void success(Response result, Response response) {
                    if (response.getStatus() != 200) {
                    } else {
                        // The report is removed before handleNext is called, so the queue does not
                        // pick up the same report again.
                        FMDMApplication.getEventQueue().removeReport(request);
                        FMDMApplication.getEventQueue().handleNext();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    int status = ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR;

                    if (error.isNetworkError()) {
                        status = ErrorCodes.ERROR_NO_NETWORK;
                    } else {
                        if (error.getResponse() != null) {
                            status = error.getResponse().getStatus();
                        }
                    }
                    // Without handleNext on this path, the queue stays where it is until something
                    // else advances it.
                    if (request.shouldPurgeReport(status)) {
                        FMDMApplication.getEventQueue().removeReport(request);
                    } else {
                        FMDMApplication.getEventQueue().addReport(request);
                    }
                }
            });
        }
    }

    /**
     * Sends the EULA decision, then tells the user whether it was recorded, using inner status 0
     * as success. Listeners get the response object, the spinner is hidden and a fresh status
     * request is posted. The location-EULA flag is forwarded as a boolean.
     */
    @Subscribe
    public void onEulaReport(final EulaReport report) {

        if (validate()) {
            ApiManager.getWebService(false).reportEula(report, new Callback<EulaReportResponse>() {

                @Override
                public void success(EulaReportResponse result, Response response) {
                    UserFeedbackEvent event;
                    if (result.getStatus() == 0) {
                        event = new UserFeedbackEvent(FMDMApplication.getAppContext().getString(R.string.eula_reported));
                    } else {
                        event = new UserFeedbackEvent(FMDMApplication.getAppContext().getString(R.string.eula_not_reported));
                    }
                    event.setType(UserFeedbackEvent.Type.INFORMATION);
                    mBus.post(event);
                    mBus.post(result);
                    mBus.post(new ShowProgressSpinnerEvent(false));
                    // Refreshes the device status after a EULA change. The request goes through
                    // onGetStatusRequest, so it is dropped if a status call is already running.
                    mBus.post(new GetStatusRequest());
                    // Only the value 1 maps to true; 0, 2 or any other value gives false.
                    mBus.post(new LocationEulaUpdatedEvent((report.getLocationEULAStatus() == 1) ? true : false));
                }

                @Override
                public void failure(RetrofitError error) {
                    // Transport failures and other failures get different message texts. Both are
                    // shown as ERROR-type feedback.
                    UserFeedbackEvent event;
                    if (error.isNetworkError()) {
                        event = new UserFeedbackEvent(FMDMApplication.getAppContext().getString(R.string.generic_network_error));
                    } else {
                        event = new UserFeedbackEvent(FMDMApplication.getAppContext().getString(R.string.error_response_mismatched));
                    }
                    event.setType(UserFeedbackEvent.Type.ERROR);
                    mBus.post(event);
                    // An empty response is posted on failure so that subscribers waiting for an
                    // EulaReportResponse get one either way.
                    mBus.post(new EulaReportResponse());
                    mBus.post(new ShowProgressSpinnerEvent(false));
                }
            });

        }

    }

    /**
     * Asks the server for a long PIN. When validate() fails, only the spinner is hidden. When a
     * long-PIN call is already in flight, the request is ignored entirely. Inner status 0 posts
     * the response; any other status, or a failed call, posts a LongPinRequestFailedEvent carrying
     * the status.
     */
    @Subscribe
    public void onLongPINRequest(LongPINRequest request) {

        if (!mIsLongPinRequestRunning) {

            if (validate()) {

                // Set only after validate() passes. A rejected request therefore never leaves the
                // flag stuck at true.
                mIsLongPinRequestRunning = true;
                ApiManager.getWebService(false).requestLongPin(request, new Callback<LongPINResponse>() {

                    @Override
                    public void success(LongPINResponse result, Response response) {
                        mIsLongPinRequestRunning = false;
                        // Throughout the class, an inner status of 0 is treated as success. Any
                        // other value is forwarded as a failure together with the server's
                        // description.
                        int status = result.getInnerResponse().getStatus();
                        if (status == 0) {
                            mBus.post(result);
                        } else {
                            LongPinRequestFailedEvent event = new LongPinRequestFailedEvent();
                            event.setDescription(result.getInnerResponse().getStatusDescription());
                            event.setStatus(result.getInnerResponse().getStatus());
                            mBus.post(event);
                        }
                        mBus.post(new ShowProgressSpinnerEvent(false));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Cleared before anything else in this callback. If a path skipped this,
                        // every later long-PIN request would be dropped.
                        mIsLongPinRequestRunning = false;
                        int status = ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR;
                        if (error.isNetworkError()) {
                            status = ErrorCodes.ERROR_NO_NETWORK;
                        } else {
                            if (error.getResponse() != null) {
                                status = error.getResponse().getStatus();
                            }
                        }
                        // A failure event built here has a status but no description, because no
                        // server response body is read.
                        LongPinRequestFailedEvent event = new LongPinRequestFailedEvent();
                        event.setStatus(status);
                        mBus.post(event);
                        mBus.post(new ShowProgressSpinnerEvent(false));

                    }
                });

            } else {
                mBus.post(new ShowProgressSpinnerEvent(false));
            }
        }
    }

    /**
     * Requests the device status, with a short timeout when the request asks for one. With status
     * 0 and a stored security key, it caches the response and posts it. Without a key, it starts a
     * global-security-code registration, whose success posts another GetStatusRequest, so the flow
     * comes back here. A non-zero inner status, or a failed call, posts a
     * GetStatusRequestFailedEvent.
     */
    @Subscribe
    public void onGetStatusRequest(final GetStatusRequest request) {
        if (!mIsGetStatusRequestRunning) {
            if (validate()) {
                mIsGetStatusRequestRunning = true;
                // The flag is raised only when the call is really issued, and both callbacks lower
                // it again.
                ApiManager.getWebService(request.isUseShortTimeout()).reguestDeviceStatus(request, new Callback<GetStatusResponse>() {

                    @Override
                    public void success(GetStatusResponse result, Response response) {
                        mIsGetStatusRequestRunning = false;
                        int status = result.getInnerResponse().getStatus();

                        // A status request can name a package to remove. In that case a task fetch
                        // is posted first, and the uninstall is then attempted, with every
                        // exception ignored.
                        String uninstallPackageName = request.getUninstallSamsungPackageName();
                        if (!TextUtils.isEmpty(uninstallPackageName)) {

                            mBus.post(new GetTaskRequest());

                            try {
                                EnterpriseDeviceManager edm = mFunctions.getEnterpriseDeviceManager();
                                edm.getApplicationPolicy().uninstallApplication(uninstallPackageName, false);
                            } catch (Exception e) {
                            }
                        }

                        mBus.post(new ShowProgressSpinnerEvent(false));
                        // The spinner is hidden before any of the branches below, so it closes
                        // even when a registration request is posted next.
                        if (status == 0) {
                            // Both checks are needed: the key must exist and must be non-empty. A
                            // key stored as "" sends the flow into registration.
                            if (mConfig.hasKey("key_sk") && !TextUtils.isEmpty(mConfig.getStringValue("key_sk"))) {

                                // The secure-email flag is stored before the response is cached
                                // and posted, so subscribers reading the config see the new value.
                                mConfig.setValue("key_has_secure_email", result.getHasSecureEmail());

                                // set the time when the latest status check is
                                // saved in cache
                                result.setTimeStamp(System.currentTimeMillis());
                                // The timestamp set just above is written into the cache with the
                                // response, so readers of the cache can tell how old the status
                                // is.
                                mFileCache.WriteDeviceStatusCache(result);
                                mBus.post(result);
                            } else {

                                // The server already has a global security code, so a fresh key
                                // from generateSK() is sent. onRegisterGlobalSecurityCode stores
                                // it in key_sk once the server accepts it.
                                if (result.getHasGlobalSecurityCode()) {
                                    // Do renew
                                    RegisterGlobalSecurityCodeRequest req = new RegisterGlobalSecurityCodeRequest();
                                    req.setSecurityKey(mFunctions.generateSK());
                                    mBus.post(req);
                                } else {
                                    // Do bootstrapping
                                    RegisterGlobalSecurityCodeRequest req = new RegisterGlobalSecurityCodeRequest();
                                    // No code exists on the server yet, so the stored PIN is sent
                                    // as the code. The PIN is removed from the config once
                                    // registration succeeds.
                                    req.setGlobalSecurityCode(mConfig.getStringValue("key_pin"));
                                    mBus.post(req);
                                }
                            }
                        } else {
                            GetStatusRequestFailedEvent event = new GetStatusRequestFailedEvent();
                            event.setDescription(result.getInnerResponse().getStatusDescription());
                            event.setStatus(result.getInnerResponse().getStatus());
                            mBus.post(event);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Cleared in the failure path too. Otherwise a single network error would
                        // block every later status request.
                        mIsGetStatusRequestRunning = false;
                        int status = ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR;
                        if (error.isNetworkError()) {
                            status = ErrorCodes.ERROR_NO_NETWORK;
                        } else {
                            if (error.getResponse() != null) {
                                status = error.getResponse().getStatus();
                            }
                        }
                        GetStatusRequestFailedEvent event = new GetStatusRequestFailedEvent();
                        event.setStatus(status);
                        mBus.post(event);
                        mBus.post(new ShowProgressSpinnerEvent(false));
                    }
                });
            } else {
                mBus.post(new ShowProgressSpinnerEvent(false));
            }
        }
    }

    /**
     * Registers or renews the global security code. Unlike most handlers it is not gated by
     * validate() or by an in-flight flag. Requests from settings only produce user feedback.
     * Requests from the status flow store the key, drop the PIN and query the status again on
     * success, or post the response on failure.
     */
    @Subscribe
    public void onRegisterGlobalSecurityCode(final RegisterGlobalSecurityCodeRequest request) {
        ApiManager.getWebService(false).registerGlobalSecurityCode(request, new Callback<RegisterGlobalSecurityCodeResponse>() {

            @Override
            public void success(RegisterGlobalSecurityCodeResponse result, Response response) {
                int status = result.getInnerResponse().getStatus();

                // A settings-originated request never touches key_sk or key_pin, even when it
                // succeeds.
                if (request.isFromSettings()) {
                    UserFeedbackEvent event;
                    if (status == 0) {
                        event = new UserFeedbackEvent(FMDMApplication.getAppContext().getString(R.string.change_security_code_success));
                        event.setType(UserFeedbackEvent.Type.INFORMATION);
                    } else {
                        if (TextUtils.isEmpty(result.getInnerResponse().getStatusDescription())) {
                            event = new UserFeedbackEvent(FMDMApplication.getAppContext().getString(R.string.change_security_code_fail));
                        } else {
                            event = new UserFeedbackEvent(result.getInnerResponse().getStatusDescription());
                        }
                        event.setType(UserFeedbackEvent.Type.ERROR);
                    }
                    mBus.post(event);
                } else {

                    // Status 0 on the status-flow path means the server accepted the code or key.
                    if (status == 0) {// Get global security code is success

                        // Store the new security key if one was sent
                        if (!TextUtils.isEmpty(request.getSecurityKey())) {
                            // Only the renew path sets a key on the request. A bootstrap request
                            // leaves key_sk unchanged here.
                            mConfig.setValue("key_sk", request.getSecurityKey());
                        }

                        // The PIN is discarded only after the server confirmed registration. On
                        // failure it stays stored for the next bootstrap attempt.
                        mConfig.removeValue("key_pin");
                        // Runs the status flow again with the updated configuration. The flow ends
                        // once onGetStatusRequest finds a usable key_sk.
                        mBus.post(new GetStatusRequest(false));
                    } else {
                        mBus.post(result);
                    }
                }

                mBus.post(new ShowProgressSpinnerEvent(false));
            }

            @Override
            public void failure(RetrofitError error) {
                // A response object is built locally so the failure reaches status-flow
                // subscribers in the same form as a server reply with a non-zero status.
                RegisterGlobalSecurityCodeResponse response = new RegisterGlobalSecurityCodeResponse();
                int status = ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR;
                String message = FMDMApplication.getAppContext().getString(R.string.network_unknown_error);
                if (error.isNetworkError()) {
                    status = ErrorCodes.ERROR_NO_NETWORK;
                    message = FMDMApplication.getAppContext().getString(R.string.network_unknown_error);
                } else {
                    if (error.getResponse() != null) {
                        status = error.getResponse().getStatus();
                    }
                }

                // The synthesized status follows the usual mapping: ERROR_NO_NETWORK, the HTTP
                // status, or ERROR_UNKNOWN_NETWORK_ERROR.
                response.setStatus(status);
                response.setStatusDescription(message);
                if (request.isFromSettings()) {
                    UserFeedbackEvent event = new UserFeedbackEvent(message);
                    event.setType(UserFeedbackEvent.Type.ERROR);
                    mBus.post(event);
                } else {
                    mBus.post(response);
                }
                mBus.post(new ShowProgressSpinnerEvent(false));
            }
        });
    }

    /**
     * Asks the server to perform an action, with one call allowed at a time. On success the
     * spinner is hidden before the outcome is posted. Inner status 0 posts the response; otherwise
     * a PerformActionFailedEvent with the server's status and description is posted. A failed call
     * posts the mapped status.
     */
    @Subscribe
    public void onPerformActionRequest(final PerformActionRequest request) {
        if (!mIsPerformActionRequestRunning) {
            if (validate()) {
                mIsPerformActionRequestRunning = true;
                ApiManager.getWebService(false).requestPerformAction(request, new Callback<PerformActionResponse>() {

                    @Override
                    public void success(PerformActionResponse result, Response response) {
                        mIsPerformActionRequestRunning = false;
                        mBus.post(new ShowProgressSpinnerEvent(false));
                        int status = result.getInnerResponse().getStatus();
                        if (status == 0) {
                            mBus.post(result);
                        } else {
                            PerformActionFailedEvent event = new PerformActionFailedEvent();
                            event.setDescription(result.getInnerResponse().getStatusDescription());
                            event.setStatus(result.getInnerResponse().getStatus());
                            mBus.post(event);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mIsPerformActionRequestRunning = false;
                        int status = ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR;
                        if (error.isNetworkError()) {
                            status = ErrorCodes.ERROR_NO_NETWORK;
                        } else {
                            if (error.getResponse() != null) {
                                status = error.getResponse().getStatus();
                            }
                        }
                        PerformActionFailedEvent event = new PerformActionFailedEvent();
                        event.setStatus(status);
                        mBus.post(event);
                        mBus.post(new ShowProgressSpinnerEvent(false));

                    }
                });
            } else {
                mBus.post(new ShowProgressSpinnerEvent(false));
            }
        }
    }

    /**
     * Sends a long PIN to the server. No in-flight flag guards it, so repeated requests each start
     * a call. Inner status 0 posts the response; any other outcome posts a SendLongPinFailedEvent,
     * and the spinner is always hidden afterwards.
     */
    @Subscribe
    public void onSendLongPin(SendLongPinRequest request) {
        if (validate()) {
            ApiManager.getWebService(false).sendLongPin(request, new Callback<SendLongPinResponse>() {

                @Override
                public void success(SendLongPinResponse result, Response response) {
                    int status = result.getInnerResponse().getStatus();
                    if (status == 0) {
                        mBus.post(result);
                    } else {
                        SendLongPinFailedEvent event = new SendLongPinFailedEvent();
                        event.setDescription(result.getInnerResponse().getStatusDescription());
                        event.setStatus(result.getInnerResponse().getStatus());
                        mBus.post(event);
                    }
                    mBus.post(new ShowProgressSpinnerEvent(false));

                }

                @Override
                public void failure(RetrofitError error) {
                    int status = ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR;
                    if (error.isNetworkError()) {
                        status = ErrorCodes.ERROR_NO_NETWORK;
                    } else {
                        if (error.getResponse() != null) {
                            status = error.getResponse().getStatus();
                        }
                    }

                    SendLongPinFailedEvent event = new SendLongPinFailedEvent();
                    event.setStatus(status);
                    mBus.post(event);
                    mBus.post(new ShowProgressSpinnerEvent(false));

                }
            });
        } else {
            mBus.post(new ShowProgressSpinnerEvent(false));
        }
    }

    /**
     * Fetches the application list using the same pattern as onSendLongPin. The response is posted
     * on inner status 0, and a GetApplicationsFailedEvent on any other status or failure. The
     * spinner is hidden in every case, including when validate() fails.
     */
    @Subscribe
    public void onGetApplications(GetApplicationsRequest request) {
        if (validate()) {
            ApiManager.getWebService(false).getApplications(request, new Callback<GetApplicationsResponse>() {

                @Override
                public void success(GetApplicationsResponse result, Response response) {
                    int status = result.getInnerResponse().getStatus();
                    if (status == 0) {
                        mBus.post(result);
                    } else {
                        GetApplicationsFailedEvent event = new GetApplicationsFailedEvent();
                        event.setDescription(result.getInnerResponse().getStatusDescription());
                        event.setStatus(result.getInnerResponse().getStatus());
                        mBus.post(event);
                    }
                    mBus.post(new ShowProgressSpinnerEvent(false));

                }

                @Override
                public void failure(RetrofitError error) {
                    int status = ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR;
                    if (error.isNetworkError()) {
                        status = ErrorCodes.ERROR_NO_NETWORK;
                    } else {
                        if (error.getResponse() != null) {
                            status = error.getResponse().getStatus();
                        }
                    }
                    GetApplicationsFailedEvent event = new GetApplicationsFailedEvent();
                    event.setStatus(status);
                    mBus.post(event);
                    mBus.post(new ShowProgressSpinnerEvent(false));
                }
            });
        } else {
            mBus.post(new ShowProgressSpinnerEvent(false));
        }

    }

    /**
     * Asks the server to install an application. On success, the element item from the request is
     * copied onto the response, so subscribers can tell which list entry the result belongs to.
     * The spinner is hidden on every path.
     */
    @Subscribe
    public void onInstallApplication(final InstallAppRequest request) {
        if (validate()) {
            ApiManager.getWebService(false).installApplication(request, new Callback<InstallAppResponse>() {

                @Override
                public void success(InstallAppResponse result, Response response) {
                    int status = result.getInnerResponse().getStatus();
                    if (status == 0) {
                        // The server reply does not carry the element item itself. The copy taken
                        // from the request is the only link back to the item that was chosen.
                        result.setElementItem(request.getElementItem());
                        mBus.post(result);
                    } else {
                        InstallAppFailedEvent event = new InstallAppFailedEvent();
                        event.setDescription(result.getInnerResponse().getStatusDescription());
                        event.setStatus(status);
                        mBus.post(event);
                    }
                    mBus.post(new ShowProgressSpinnerEvent(false));

                }

                @Override
                public void failure(RetrofitError error) {
                    int status = ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR;
                    if (error.isNetworkError()) {
                        status = ErrorCodes.ERROR_NO_NETWORK;
                    } else {
                        if (error.getResponse() != null) {
                            status = error.getResponse().getStatus();
                        }
                    }
                    InstallAppFailedEvent event = new InstallAppFailedEvent();
                    event.setStatus(status);
                    mBus.post(event);
                    mBus.post(new ShowProgressSpinnerEvent(false));

                }
            });
        } else {
            mBus.post(new ShowProgressSpinnerEvent(false));
        }
    }

    /**
     * Downloads a file for a server task without a validate() check. The request supplies the file
     * name, the target location and the download page used in the call. Only a completed HTTP
     * exchange reaches downloadFile, which posts the DownloadFile report for the outcome.
     */
    @Subscribe
    public void onDownloadFile(DownloadFileRequest request) {

        final String filename = request.getFilename();
        final String location = request.getLocation();
        final String downloadPage = request.getDownloadPage();

        // filename and location are captured as finals because the callback runs after this method
        // has returned.
        ApiManager.getWebService(false).downloadfile(request, downloadPage, new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {

            }

            @Override
            public void success(Response result, Response response) {
                downloadFile(result, location, filename);
            }
        });
    }

    /**
     * Sends a task report without a validate() check. On HTTP 200, some task types then act:
     * Reboot (when asked to act after reporting), Simchange, Unbootstrap and Wipeint. Only other
     * types leave the queue and advance it. A non-200 response is purged or re-queued, as
     * shouldPurgeReport decides.
     */
    @Subscribe
    public void onReportTask(final ReportRequest report) {

        ApiManager.getWebService(false).report(report, new Callback<Response>() {

            @Override
            public void success(Response result, Response response) {

                // The special actions run only after a 200 response, so the server has the report
                // before the device reboots, unbootstraps or wipes.
                if (response.getStatus() == 200) {
                    // Are we taking special action?
                    // Reboot should be run after report
                    Tasks.TaskType taskType = report.getInnerResponse().getTaskType();
                    // The reboot waits until the report has been accepted, because the device
                    // cannot report once it is restarting.
                    if (taskType == Tasks.TaskType.Reboot && report.getInnerResponse().shouldPerformActionAfterReport()) {
                        RebootEvent re = new RebootEvent(report.getInnerResponse().getSessionKey());
                        re.performAction();
                    } else if (taskType == Tasks.TaskType.Simchange) {
                        // true tells takeSimChangeReportedAction that the server received the
                        // report. That flag decides whether the stored old IMSI and ICCID are
                        // cleared.
                        takeSimChangeReportedAction(report, true);
                    } else if (taskType == Tasks.TaskType.Unbootstrap) {
                        report.performUnbootstrapEvent();
                    } else if (taskType == Tasks.TaskType.Wipeint) {
                        report.performWipeInternalEvent();
                    } else {
                        EventQueue.getInstance().removeReport(report);
                        EventQueue.getInstance().handleNext();
                    }
                } else {
                    // The status from the result is used here, and the report is purged or
                    // re-queued without advancing the queue.
                    if (report.shouldPurgeReport(result.getStatus())) {
                        EventQueue.getInstance().removeReport(report);
                    } else {
                        EventQueue.getInstance().addReport(report);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // handle the special simChangeAction
                Tasks.TaskType taskType = report.getInnerResponse().getTaskType();
                // A Simchange report that failed to send still triggers the configured local
                // action, with isReportedSuccess set to false.
                if (taskType.equals(Tasks.TaskType.Simchange)) {
                    takeSimChangeReportedAction(report, false);
                } else {
                    // A reboot that is due after reporting happens even when the report could not
                    // be delivered.
                    if (taskType == Tasks.TaskType.Reboot && report.getInnerResponse().shouldPerformActionAfterReport()) {
                        RebootEvent re = new RebootEvent(report.getInnerResponse().getSessionKey());
                        re.performAction();
                    } else {
                        // Same status mapping as in the other failure handlers. It feeds the
                        // report's own purge decision.
                        int status = ErrorCodes.ERROR_UNKNOWN_NETWORK_ERROR;
                        if (error.isNetworkError()) {
                            status = ErrorCodes.ERROR_NO_NETWORK;
                        } else {
                            if (error.getResponse() != null) {
                                status = error.getResponse().getStatus();
                            }
                        }
                        if (report.shouldPurgeReport(status)) {
                            FMDMApplication.getEventQueue().removeReport(report);
                        } else {
                            FMDMApplication.getEventQueue().addReport(report);
                        }
                    }
                }
            }

        });
    }

    /**
     * Sends a location report once validate() passes. The response is not used, and nothing is
     * posted for either outcome.
     */
    @Subscribe
    public void onLocationReport(LocationReport request) {
        if (validate()) {
            ApiManager.getWebService(false).locationReport(request, new Callback<PerformActionResponse>() {

                @Override
                public void success(PerformActionResponse result, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Fetches a location through the service created with getWebService(true). The full
     * RetrofitError travels inside LocationFailedEvent, so subscribers can inspect it themselves.
     * No spinner events are posted.
     */
    @Subscribe
    public void onLocationRequest(LocationRequest request) {
        if (validate()) {
            ApiManager.getWebService(true).getLocation(request, new Callback<LocationResponse>() {

                @Override
                public void success(LocationResponse result, Response response) {
                    mBus.post(result);
                }

                @Override
                public void failure(RetrofitError error) {
                    mBus.post(new LocationFailedEvent(error));
                }
            });
        }
    }

    @Subscribe
    public void onLocationUpdateRequest(final LocationUpdateRequest request) {
        if (validate()) {

            // Uses getWebService(true) like onLocationRequest. Only a successful reply is posted;
            // a failure is just logged.
            ApiManager.getWebService(true).updateLocation(request, new Callback<LocationUpdateResponse>() {

                @Override
                public void failure(RetrofitError error) {
                    if (mLogger != null) {
                        mLogger.log(getClass(), Log.getStackTraceString(error));
                    }

                }

                @Override
                public void success(LocationUpdateResponse result, Response response) {

                    mBus.post(result);
                }
            });
        }
    }

    /**
     * Registers a secure e-mail address, with one call allowed at a time. Success shows the
     * server's description, or a default text when it is empty. Failure shows a fixed text with no
     * feedback type set. The spinner is hidden either way.
     */
    @Subscribe
    public void onRegisterSecureEmail(final RegisterSecureEmailRequest request) {
        if (!mIsRegisterSecureEmailRunning) {
            if (validate()) {
                mIsRegisterSecureEmailRunning = true;
                ApiManager.getWebService(false).registerSecureEmail(request, new Callback<RegisterSecureEmailResponse>() {

                    @Override
                    public void success(RegisterSecureEmailResponse result, Response response) {
                        // Cleared first in both callbacks, so a later registration attempt is not
                        // dropped.
                        mIsRegisterSecureEmailRunning = false;
                        UserFeedbackEvent event;
                        if (!TextUtils.isEmpty(result.getStatusDescription())) {
                            event = new UserFeedbackEvent(result.getStatusDescription());
                        } else {
                            event = new UserFeedbackEvent(FMDMApplication.getAppContext().getString(R.string.email_registered));
                        }
                        event.setType(UserFeedbackEvent.Type.INFORMATION);
                        mBus.post(event);
                        mBus.post(new ShowProgressSpinnerEvent(false));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mIsRegisterSecureEmailRunning = false;
                        // No setType call here, so this feedback keeps whatever type
                        // UserFeedbackEvent defaults to.
                        mBus.post(new UserFeedbackEvent(FMDMApplication.getAppContext().getString(R.string.email_not_registered)));
                        mBus.post(new ShowProgressSpinnerEvent(false));

                    }
                });
            } else {
                mBus.post(new ShowProgressSpinnerEvent(false));
            }
        }
    }

    /**
     * Resets the security code without a validate() check or an in-flight flag. Success shows the
     * server's description, or a default text; failure shows a fixed text. The spinner is hidden
     * in both cases.
     */
    @Subscribe
    public void onResetSecurityCode(ResetSecurityCodeRequest request) {
        ApiManager.getWebService(false).resetSecurityCode(request, new Callback<ResetSecurityCodeResponse>() {

            @Override
            public void success(ResetSecurityCodeResponse result, Response response) {
                UserFeedbackEvent event;
                if (!TextUtils.isEmpty(result.getStatusDescription())) {
                    event = new UserFeedbackEvent(result.getStatusDescription());
                } else {
                    event = new UserFeedbackEvent(FMDMApplication.getAppContext().getString(R.string.reset_pin_success));
                }
                event.setType(UserFeedbackEvent.Type.INFORMATION);
                mBus.post(event);
                mBus.post(new ShowProgressSpinnerEvent(false));

            }

            @Override
            public void failure(RetrofitError error) {
                mBus.post(new UserFeedbackEvent(FMDMApplication.getAppContext().getString(R.string.reset_pin_failed)));
                mBus.post(new ShowProgressSpinnerEvent(false));

            }
        });
    }

    /**
     * Fetches an ELM license. Requests marked as coming from an upgrade skip validate(), and the
     * short-circuit in the condition means validate() and its side effects do not run for them.
     * This handler shows the spinner itself before the call and hides it in both callbacks.
     */
    @Subscribe
    public void onGetELMLicense(final GetELMLicenseRequest request) {
        if (request.isFromUpgrade() || validate()) {
            mBus.post(new ShowProgressSpinnerEvent(true));
            ApiManager.getWebService(false).getELMLicense(request, new Callback<GetELMLicenseResponse>() {
                @Override
                public void success(GetELMLicenseResponse result, Response response) {
                    mBus.post(new ShowProgressSpinnerEvent(false));
                    // The response is posted only when the request asks for a dialog. Otherwise
                    // the license reply is received and nothing else happens.
                    if (request.isShowDialogOnResponse()) {
                        mBus.post(result);
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    mBus.post(new ShowProgressSpinnerEvent(false));
                }
            });
        } else {
            mBus.post(new ShowProgressSpinnerEvent(false));
        }
    }

    /**
     * Perform the disk writing and file-check
     * 
     * @param response
     * @param location
     * @param filename
     */
    private void downloadFile(final Response response, String location, final String filename) {
        // Continues only on HTTP 200 with a "status" header that parses to 0 and a non-empty
        // "tmk_md5" header. It then writes the body to the chosen location and compares its MD5
        // with the header. Every path ends by posting exactly one DownloadFile ReportRequest: 0 on
        // success, otherwise FILE_EXISTS, MD5_ERROR or UNKNOWN_ERROR.
        if (response.getStatus() == 200) {
            // Both values start as null, so a missing header, or a status that does not parse,
            // leads to the UNKNOWN_ERROR report further down.
            Integer statusInHeader = null;
            String tmk_md5InHeader = null;
            List<Header> headers = response.getHeaders();
            for (Header header : headers) {
                if (!TextUtils.isEmpty(header.getName())) {
                    // Names are lower-cased before comparing, so "Status" and "TMK_MD5" are
                    // matched as well.
                    if (header.getName().toLowerCase().equals("status")) {
                        try {
                            statusInHeader = Integer.parseInt(header.getValue());
                        } catch (NumberFormatException e) {
                            // Do nothing, status is null
                        }
                    } else if (header.getName().toLowerCase().equals("tmk_md5")) {
                        tmk_md5InHeader = header.getValue();
                    }
                    // The loop stops as soon as both headers are found. For example, "Status: 0"
                    // followed by "TMK_MD5: AB12" gives status 0 and md5 "AB12", and any later
                    // duplicates are ignored.
                    if (statusInHeader != null && tmk_md5InHeader != null) {
                        // It seems we have what we need and can stop iterating
                        // => break
                        break;
                    }
                }
            }

            // The null check comes first because comparing a null Integer with 0 would unbox it
            // and throw.
            if (statusInHeader != null && statusInHeader == 0 && !TextUtils.isEmpty(tmk_md5InHeader)) {

                try {
                    FileOutputStream fOUT = null;
                    String outFileName = "";
                    // The location string selects the target. "external" means the app's external
                    // files directory, and "internal" means the app's private files. Any other
                    // value is taken as a path under the external storage root.
                    if (location.equals("external")) {
                        File externalDir = FMDMApplication.getAppContext().getExternalFilesDir(null);
                        File fp = new File(externalDir, filename);
                        // A name such as "../x" resolves outside the directory, so an IOException
                        // is thrown and reported as UNKNOWN_ERROR.
                        if (!isInsideDirectory(externalDir, fp)) {
                            throw new IOException("Invalid file name: " + filename);
                        }
                        // An existing file is deleted before writing. A SecurityException is only
                        // logged, because the finally block decides the outcome.
                        if (fp.exists()) {
                            try {
                                fp.delete();
                            } catch (SecurityException e) {
                                if (mLogger != null) {
                                    mLogger.log(getClass(), "Could not delete file: " + fp.toString());
                                }
                            } finally {
                                // Runs whether delete succeeded, returned false or threw. A file
                                // that is still present ends the download with FILE_EXISTS, and no
                                // data is written.
                                if (fp.exists()) {
                                    // Post downloadFileError status, return
                                    // cleanly.

                                    mBus.post(new ReportRequest(Tasks.TaskType.DownloadFile, ErrorCodes.ERROR_DOWNLOADFILE_FILE_EXISTS));
                                    return;
                                }
                            }
                        }

                        outFileName = "" + FMDMApplication.getAppContext().getExternalFilesDir(null) + File.separator + filename;
                        fOUT = new FileOutputStream(outFileName);
                    } else if (location.equals("internal")) {
                        // The old private copy is removed before openFileOutput, so the new
                        // content replaces it completely.
                        FMDMApplication.getAppContext().deleteFile(filename);
                        fOUT = FMDMApplication.getAppContext().openFileOutput(filename, Context.MODE_WORLD_READABLE);
                        outFileName = "" + FMDMApplication.getAppContext().getFilesDir() + File.separator + filename;
                    } else {
                        // A leading separator is added, so "Download" becomes "/Download" and the
                        // directory resolves to "<storage root>/Download/".
                        if (!location.startsWith(File.separator)) {
                            location = File.separator + location;
                        }
                        File fp = new File("" + Environment.getExternalStorageDirectory().getAbsolutePath() + location + File.separator);
                        // Two checks apply: the directory must lie inside the storage root, and
                        // the file must lie inside that directory. A location "../x" fails the
                        // first check, and a filename "../y" fails the second.
                        if (!isInsideDirectory(Environment.getExternalStorageDirectory(), fp)
                                || !isInsideDirectory(fp, new File(fp, filename))) {
                            throw new IOException("Invalid location or file name: " + location + " " + filename);
                        }
                        if (!fp.exists()) {
                            // mkdirs can return false when the directory was created meanwhile.
                            // The extra isDirectory check accepts that case and fails only when no
                            // directory exists.
                            if (!fp.mkdirs()) {
                                if (!fp.isDirectory()) {
                                    throw new IOException("Could not create directory");
                                }
                            }
                        }

                        // The output path is built from the same parts as the directory checked
                        // above, so the write lands inside the checked directory.
                        outFileName = "" + Environment.getExternalStorageDirectory().getAbsolutePath() + location + File.separator + filename;

                        fOUT = new FileOutputStream(outFileName);
                    }

                    // Get the data streams we will need
                    InputStream in = response.getBody().in();
                    response.getBody().in();

                    // Initialize data transfer parameters and variables.
                    boolean testMemoryFile = false;

                    // Read from memory buffer and write to local file
                    byte data[] = new byte[BUFFER_SIZE];
                    int count;
                    String fileInMemory = "";
                    // For names in FILES_TO_KEEP_IN_MEMORY, the content is also collected as text
                    // and hashed from memory. All other files are hashed from disk after writing.
                    testMemoryFile = FILES_TO_KEEP_IN_MEMORY.contains(filename);
                    // read returns the number of bytes filled, at most BUFFER_SIZE, and -1 at the
                    // end of the stream. Only the first count bytes of each chunk are written.
                    while ((count = in.read(data)) != -1) {
                        fOUT.write(data, 0, count);
                        if (testMemoryFile) {
                            String bufData = new String(data, 0, count);
                            fileInMemory += bufData;
                        }
                    }

                    // Cleanup
                    fOUT.flush();
                    // The output is flushed and closed before hashing, so getMd5ForFile reads the
                    // complete file.
                    fOUT.close();
                    in.close();

                    String computedMd5 = "";
                    if (testMemoryFile) {
                        // Compute checksum on what we did buffer
                        computedMd5 = MD5Helper.getMd5ForString(fileInMemory);
                    } else {
                        // Compute checksum on the file written to disk
                        computedMd5 = MD5Helper.getMd5ForFile(outFileName);
                    }
                    // Hex digests may differ in letter case, so the comparison ignores case. Any
                    // other mismatch posts MD5_ERROR and skips the success report.
                    if (!tmk_md5InHeader.equalsIgnoreCase(computedMd5)) {
                        if (mLogger != null) {
                            mLogger.log(getClass(), "computedMd5:md5 = " + computedMd5 + ":" + tmk_md5InHeader);
                        }

                        mBus.post(new ReportRequest(Tasks.TaskType.DownloadFile, ErrorCodes.ERROR_DOWNLOADFILE_MD5_ERROR));
                        return;
                    }

                } catch (FileNotFoundException e) {
                    // FileNotFoundException is caught before its parent IOException. Both post
                    // UNKNOWN_ERROR, and only the logged trace differs.
                    if (mLogger != null) {
                        mLogger.log(getClass(), Log.getStackTraceString(e));
                    }
                    mBus.post(new ReportRequest(Tasks.TaskType.DownloadFile, ErrorCodes.ERROR_DOWNLOADFILE_UNKNOWN_ERROR));
                    return;
                } catch (IOException e) {
                    if (mLogger != null) {
                        mLogger.log(getClass(), Log.getStackTraceString(e));
                    }
                    mBus.post(new ReportRequest(Tasks.TaskType.DownloadFile, ErrorCodes.ERROR_DOWNLOADFILE_UNKNOWN_ERROR));
                    return;
                }

                // Reached only after the checksum matched. Every failure path above returns before
                // this point.
                mBus.post(new ReportRequest(Tasks.TaskType.DownloadFile, 0));

            } else {
                // A non-zero status header, a missing status or an empty md5 all end here, and
                // nothing is written to storage.
                if (mLogger != null) {
                    mLogger.log(getClass(), "onDownloadFile(): Wrong value in header=" + statusInHeader + " " + tmk_md5InHeader);
                }

                mBus.post(new ReportRequest(Tasks.TaskType.DownloadFile, ErrorCodes.ERROR_DOWNLOADFILE_UNKNOWN_ERROR));
            }
        } else {
            // Any HTTP status other than 200 is reported as UNKNOWN_ERROR, without looking at the
            // headers.
            if (mLogger != null) {
                mLogger.log(getClass(), "onDownloadFile(): Got statusCode=" + response.getStatus());
            }

            mBus.post(new ReportRequest(Tasks.TaskType.DownloadFile, ErrorCodes.ERROR_DOWNLOADFILE_UNKNOWN_ERROR));
        }
    }

    /**
     * Tells whether target resolves to base itself or to a path beneath it. Both paths are
     * canonicalized, so "." and ".." segments and symbolic links are resolved before comparing. A
     * null base means the current working directory. Canonicalization can throw IOException, which
     * the caller passes on.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        File baseDir = (base != null) ? base : new File("").getAbsoluteFile();
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator suffix keeps sibling prefixes out. With base "/a/files", the prefix is
        // "/a/files/", so "/a/filesX/f" is rejected while "/a/files/f" is accepted.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Equality is accepted too, so the base directory itself counts as inside.
        return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
    }

    // Applies the configured sim change action after the sim change report
    // was sent or failed to be sent.
    private void takeSimChangeReportedAction(ReportRequest report, boolean isReportedSuccess) {
        // The status code read here was set by validateSim, or by this method after a failure,
        // when the sim change report was built.
        int reportStatusCode = report.getInnerResponse().getSimChangeReport().getStatusCode();
        boolean requestNewTask = false;
        // Server accepted a clean report (code 0). The old SIM identifiers and the grace session
        // key are cleared and a new task is fetched. requestNewTask stays false, so the final
        // block does not post a second GetTaskRequest.
        if (reportStatusCode == 0 && isReportedSuccess) {
            mConfig.setValue("key_imsi_old", Config.DEFAULT_STRING_VALUE);
            mConfig.setValue("key_iccid_old", Config.DEFAULT_STRING_VALUE);
            mConfig.setValue("key_simchange_grace_sessionkey", Config.DEFAULT_STRING_VALUE);
            mBus.post(new GetTaskRequest());
        } else {
            // A report already marked with ERROR_SIMCHANGE_REPORT_ERROR does not repeat the local
            // action. It only asks for a new task if the report was delivered.
            if (reportStatusCode == ErrorCodes.ERROR_SIMCHANGE_REPORT_ERROR) {
                requestNewTask = true;
            } else {
                String simChangeActionType = mConfig.getStringValue("key_simchange_actiontype");
                String defaultLockpin = mConfig.getStringValue("key_simchange_default_lockkey");
                // NotSet is used when no action type is stored. It reaches the default branch, so
                // nothing happens and no task is requested.
                Constants.SimChangeActionType currentAction = Constants.SimChangeActionType.NotSet;
                if (!TextUtils.isEmpty(simChangeActionType)) {
                    currentAction = Constants.SimChangeActionType.valueOf(simChangeActionType);
                }
                try {
                    // Lock variants lock with the stored default PIN and then ask for a task. Wipe
                    // variants wipe the device, with true also covering external memory, and ask
                    // for no task. Off takes no action on the device.
                    switch (currentAction) {
                    case Lock:
                        mDeviceManager.lock(defaultLockpin);
                        requestNewTask = true;
                        break;
                    // The lock comes first, then external memory is wiped. If the lock throws, the
                    // wipe does not run and the catch below marks the report.
                    case LockAndWipeMC:
                        mDeviceManager.lock(defaultLockpin);
                        mDeviceManager.wipeExternalMemory();
                        requestNewTask = true;
                        break;
                    case Wipe:
                        mDeviceManager.wipe(false);
                        requestNewTask = false;
                        break;
                    case WipeAndWipeMC:
                        mDeviceManager.wipe(true);
                        requestNewTask = false;
                        break;
                    case Off:
                        if (mLogger != null) {
                            mLogger.log(getClass(), "sim action was Off, not taking action");
                        }

                        // With Off, the old identifiers are cleared only when the report reached
                        // the server. Otherwise validateSim keeps seeing a pending change and
                        // reports it again.
                        if (isReportedSuccess) {
                            mConfig.setValue("key_imsi_old", Config.DEFAULT_STRING_VALUE);
                            mConfig.setValue("key_iccid_old", Config.DEFAULT_STRING_VALUE);
                        } else {
                            if (mLogger != null) {
                                mLogger.log(getClass(), "Could not report simChangeSwapReport to server, not clearing OLD IMSI/ICCID");
                            }
                        }
                        requestNewTask = true;
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    // A failed local action is recorded by changing the report's status code and
                    // posting the report again. When that report comes back through onReportTask,
                    // this method takes the ERROR_SIMCHANGE_REPORT_ERROR branch and does not
                    // repeat the action.
                    if (mLogger != null) {
                        mLogger.log(getClass(), Log.getStackTraceString(e));
                    }
                    report.getInnerResponse().getSimChangeReport().setStatusCode(ErrorCodes.ERROR_SIMCHANGE_REPORT_ERROR);
                    mBus.post(report);
                }
            }
        }
        // Both conditions are required. Example: Lock after a failed send has requestNewTask true
        // and isReportedSuccess false, so the old identifiers stay stored and no task is
        // requested.
        if (requestNewTask && isReportedSuccess) {
            // The change is reported and acted on; without clearing, validateSim reports it again.
            mConfig.setValue("key_imsi_old", Config.DEFAULT_STRING_VALUE);
            mConfig.setValue("key_iccid_old", Config.DEFAULT_STRING_VALUE);
            mBus.post(new GetTaskRequest());
        }
    }

    /**
     * Stores the SIM-change behaviour received with a task: the action type with its default lock
     * PIN, and the SIM whitelist with its version. Values are written with setValueLinked and then
     * stored together by commitValues(). validateSim and takeSimChangeReportedAction read them
     * later.
     */
    private void updateWhiteList(GetTaskResponse.InnerResponse.SimChangeBehavior simChangeBehavior) {
        // First, verify that the action has been set and mirror
        Constants.SimChangeActionType simChangeActionType = simChangeBehavior.getmSimChangeActionType();
        // A NotSet action from the server leaves the stored action, lock PIN and grace session key
        // unchanged.
        if (simChangeActionType != Constants.SimChangeActionType.NotSet) {
            if (mLogger != null) {
                mLogger.log(getClass(), "simChangeActionType= " + simChangeActionType.name());
            }

            // mConfig is checked for null only around this block. The whitelist block below uses
            // it without that check.
            if (mConfig != null) {
                mConfig.setValueLinked("key_simchange_actiontype", simChangeActionType.name());
                mConfig.setValueLinked("key_simchange_default_lockkey", simChangeBehavior.getmDefaultLockPin());
                // Switching to Off also clears the grace session key. Otherwise validateSim would
                // keep posting grace reports, since a grace key takes precedence over the action
                // type there.
                if (simChangeActionType == Constants.SimChangeActionType.Off) {
                    mConfig.setValueLinked("key_simchange_grace_sessionkey", Config.DEFAULT_STRING_VALUE);
                }
                mConfig.commitValues();
            }
        }

        // Second, make sure we have a version before updating the
        // concatenated list of whitelisted sims
        String whitelistVersion = simChangeBehavior.getmVersion();
        if (whitelistVersion != Config.DEFAULT_STRING_VALUE) {
            String oldVersion = mConfig.getStringValue("key_simchange_whitelist_version");
            if (mLogger != null) {
                mLogger.log(getClass(), "Whitelist included: " + oldVersion + " - " + whitelistVersion);
            }
            if (whitelistVersion != oldVersion) {
                String tokenizedStringOfItemsInList = "";

                // Items are joined with commas. For example, ["111", "222"] becomes "111,222," and
                // then "111,222" once the trailing comma is removed. An empty item list gives "".
                for (String dev : simChangeBehavior.getmItems()) {
                    tokenizedStringOfItemsInList += dev + ",";
                }
                // Remove the trailing comma if there is content available.
                if (!TextUtils.isEmpty(tokenizedStringOfItemsInList)) {
                    tokenizedStringOfItemsInList = tokenizedStringOfItemsInList.substring(0, tokenizedStringOfItemsInList.length() - 1);
                }
                if (mLogger != null) {
                    mLogger.log(getClass(), "updating to whitelist: " + tokenizedStringOfItemsInList);
                }

                // The list and its version are committed together, so a stored version always
                // matches the list stored with it.
                mConfig.setValueLinked("key_simchange_whitelist", tokenizedStringOfItemsInList);
                mConfig.setValueLinked("key_simchange_whitelist_version", whitelistVersion);
                mConfig.commitValues();
            }
        }
    }

    /**
     * The checks are chained with &&, so the order matters. validateSim, which may post a sim
     * change report, runs only on a provisioned device with a sufficient password. validateGcm
     * runs last and always returns true, so its only effect is to request push registration when
     * that is needed.
     */
    private boolean validate() {
        return (mConfig.isProvisioned() && mDeviceManager.isActivePasswordSufficient() && validateSim() && validateGcm());
    }

    /*
     * Internal validation Of GCM key
     */
    private boolean validateGcm() {
        // Play services are checked only on devices with a Google account. Without one,
        // playServicesPresent stays false and no registration is requested.
        boolean playServicesPresent = false;
        if (mFunctions.hasGoogleAccount()) {
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(FMDMApplication.getAppContext());
            if (result != ConnectionResult.SUCCESS) {
                // A non-recoverable Play services error is only logged. A recoverable one is
                // ignored here, and the method still returns true.
                if (!GooglePlayServicesUtil.isUserRecoverableError(result)) {
                    if (mLogger != null) {
                        mLogger.log(getClass(), "This device is not supported.");
                    }

                }
            } else {
                playServicesPresent = true;
            }
        }
        // Registration is requested only when Play services are available and no registration id
        // is stored. The RegisterGcmEvent subscriber performs the actual registration.
        if (playServicesPresent) {
            String regid = mFunctions.getRegistrationId();
            if (TextUtils.isEmpty(regid)) {
                mBus.post(new RegisterGcmEvent());
            }
        }

        // Push registration never blocks a request; validate() depends only on the other three
        // checks.
        return true;
    }

    // Returns true when no sim change is pending or the new sim is accepted;
    // otherwise posts a sim change report and returns false.
    private boolean validateSim() {
        // Starts as false, so every path that posts a report returns false and the caller's web
        // request is not sent.
        boolean simValidated = false;
        String oldimsi = mConfig.getStringValue("key_imsi_old");
        String oldiccid = mConfig.getStringValue("key_iccid_old");
        // The check is skipped, and the method returns true, only when shouldSendSimChange() is
        // false and both old values are Config.DEFAULT_STRING_VALUE. Any other state goes through
        // the change handling below.
        if (!(!mConfig.shouldSendSimChange() && oldimsi == Config.DEFAULT_STRING_VALUE && oldiccid == Config.DEFAULT_STRING_VALUE)) {

            if (mLogger != null) {
                mLogger.log(getClass(), "Sim has changed.");
            }

            // The report starts with status code 0. The whitelist branch replaces that code when
            // the new SIM is rejected.
            ReportRequest report = new ReportRequest(Tasks.TaskType.Simchange, 0);
            String simChangeWhitelist = mConfig.getStringValue("key_simchange_whitelist");
            String simChangeGraceSessionKey = mConfig.getStringValue("key_simchange_grace_sessionkey");
            String simChangeActionType = mConfig.getStringValue("key_simchange_actiontype");
            String currentImsi = mConfig.getStringValue("key_imsi_v2");
            String currentIccid = mConfig.getStringValue("key_iccid_v2");
            String defaultLockpin = mConfig.getStringValue("key_simchange_default_lockkey");
            Constants.SimChangeActionType currentAction = Constants.SimChangeActionType.NotSet;

            if (!TextUtils.isEmpty(simChangeActionType)) {
                currentAction = Constants.SimChangeActionType.valueOf(simChangeActionType);
            }

            if (mLogger != null) {
                mLogger.log(getClass(), "SimChangeActionType: " + currentAction.name());
            }

            // A stored grace session key takes precedence over the action type and the whitelist.
            // The report is sent with that key, and the old identifiers stay stored.
            if (!TextUtils.isEmpty(simChangeGraceSessionKey)) {
                {
                    if (mLogger != null) {
                        mLogger.log(getClass(), "simChangeGraceSessionKey present");
                    }

                    report.getInnerResponse().setSessionKey(simChangeGraceSessionKey);

                    mBus.post(report);

                }

            } else {
                // With no action configured, the new SIM is accepted silently and the old
                // identifiers are cleared, so the next call passes straight through.
                if (currentAction == Constants.SimChangeActionType.NotSet) {
                    if (mLogger != null) {
                        mLogger.log(getClass(), "accepting new sim without report");
                    }

                    // Default action has not been set or exist, nor does any
                    // grace time.
                    simValidated = true;
                    mConfig.setValue("key_imsi_old", Config.DEFAULT_STRING_VALUE);
                    mConfig.setValue("key_iccid_old", Config.DEFAULT_STRING_VALUE);
                } else {
                    // Accept new sim ONLY if in whitelist
                    if (!TextUtils.isEmpty(simChangeWhitelist)) {
                        String[] tempdevs = simChangeWhitelist.split(",");
                        if (tempdevs != null && tempdevs.length > 0) {
                            List<String> devs = new ArrayList<String>(Arrays.asList(tempdevs));
                            // Either identifier is enough. With whitelist "111,222", a current
                            // IMSI of "222" is accepted whatever the ICCID is. Matching is exact,
                            // so stray spaces around an entry stop it from matching.
                            if (devs.contains(currentImsi) || devs.contains(currentIccid)) {
                                simValidated = true;
                            } else {
                                simValidated = false;
                            }
                        }
                    }
                    // An accepted SIM clears the old identifiers, so later calls skip this whole
                    // check until another change is recorded.
                    if (simValidated) {
                        if (mLogger != null) {
                            mLogger.log(getClass(), "sim was in whitelist, accept without report");
                        }

                        mConfig.setValue("key_imsi_old", Config.DEFAULT_STRING_VALUE);
                        mConfig.setValue("key_iccid_old", Config.DEFAULT_STRING_VALUE);
                    } else {
                        if (mLogger != null) {
                            mLogger.log(getClass(), "sim not in whitelist, take action");
                        }

                        // call upon server to determine whether we shall take
                        // action or not
                        report.getInnerResponse().getSimChangeReport().setStatusCode(ErrorCodes.getErrorcodeFromSimChangeAction(currentAction));
                        // The default lock PIN is attached only for Lock and LockAndWipeMC, the
                        // two actions that lock the device.
                        if (currentAction.equals(Constants.SimChangeActionType.Lock) || currentAction.equals(Constants.SimChangeActionType.LockAndWipeMC)) {
                            report.getInnerResponse().setLockCode(defaultLockpin);
                        }
                        simValidated = false;
                        // The posted report is sent by onReportTask. Its outcome leads to
                        // takeSimChangeReportedAction, which carries out the configured action.
                        mBus.post(report);
                    }
                }
            }
        } else {
            simValidated = true;
        }
        return simValidated;
    }

    /**
     * Applies one queued Exchange entry to an existing account. Each setting group is written only
     * when the server supplied at least one value for it. Missing values in a group are filled
     * from the account's current settings.
     */
    private void configureExchange(ExchangeAccountPolicy eap, ExchangeSettings es, Account account) {
        if (mLogger != null) {
            mLogger.log(getClass(), "Configuring account: " + account.mEmailAddress);
        }

        // get server values to set
        if (account != null) {
            // Example for the sync group: server calendar=true with contacts and tasks unset, on
            // an account with contacts=false and tasks=true, results in setDataSyncs(true, false,
            // true, account notes, account id).
            Boolean serverCalendar = es.mCalendar;
            Boolean serverContacts = es.mContacts;
            Boolean serverTasks = es.mTasks;
            Boolean serverUseSSL = es.mUseSSL;
            Integer serverRoaming = es.mRoaming;
            Integer serverPeakSchedule = es.mPeakSchedule;
            Integer serverOffPeakSchedule = es.mOffPeakSyncSchedule;
            String serverPeakStart = es.mPeakStart;
            String serverPeakStop = es.mPeakEnd;
            String serverPeakDays = es.mPeakDays;
            String serverPassword = es.mPassword;

            // Set data syncs
            if (serverCalendar != null || serverContacts != null || serverTasks != null) {
                // fill in the blanks, notes keep the account value (no server
                // value for this)
                Boolean syncCalendar = (serverCalendar != null) ? serverCalendar : account.mSyncCalendar;
                Boolean syncContacts = (serverContacts != null) ? serverContacts : account.mSyncContacts;
                Boolean syncTasks = (serverTasks != null) ? serverTasks : account.mSyncTasks;
                // The server never sends a notes value, so the account's own notes setting is
                // passed back unchanged.
                eap.setDataSyncs(syncCalendar, syncContacts, syncTasks, account.mSyncNotes, account.mId);
            }
            // Set SSL
            if (serverUseSSL != null) {
                eap.setSSL(serverUseSSL, account.mId);
            }
            // Peak and off-peak schedules go through serverToClientValueMappings. A server value
            // with no mapping leaves -2 in place. Roaming is passed on unmapped.
            if (serverRoaming != null || serverOffPeakSchedule != null || serverPeakSchedule != null) {
                // Map values that need to be mapped, fill in the blanks
                int peakSchedule = -2;
                if (serverPeakSchedule == null) {
                    peakSchedule = account.mPeakSyncSchedule;
                } else {
                    if (SamsungEASHelper.serverToClientValueMappings.containsKey(serverPeakSchedule)) {
                        peakSchedule = SamsungEASHelper.serverToClientValueMappings.get(serverPeakSchedule);
                    }
                }
                int offPeakSchedule = -2;
                if (serverOffPeakSchedule == null) {
                    offPeakSchedule = account.mOffPeakSyncSchedule;
                } else {
                    if (SamsungEASHelper.serverToClientValueMappings.containsKey(serverOffPeakSchedule)) {
                        offPeakSchedule = SamsungEASHelper.serverToClientValueMappings.get(serverOffPeakSchedule);
                    }
                }
                Integer roaming = (serverRoaming == null) ? account.mRoamingSyncSchedule : serverRoaming;

                // The account id ties the change to this account rather than to other EAS accounts
                // on the device.
                eap.setSyncSchedules(peakSchedule, offPeakSchedule, roaming, account.mId);
            }

            // A peak timing value from the server (start, stop or days) makes the whole
            // peak-timing group be written.
            if (!TextUtils.isEmpty(serverPeakStart) || !TextUtils.isEmpty(serverPeakStop) || !TextUtils.isEmpty(serverPeakDays)) {
                // Fill in blanks and get minuteOfDay values of peak hours
                int mPeakStartMinutes = (TextUtils.isEmpty(serverPeakStart)) ? account.mPeakStartMinute : SamsungEASHelper
                        .getMinuteFromHour(serverPeakStart);
                // Start and end times are converted to minutes of the day by getMinuteFromHour.
                // Peak days are converted by getPeakDaysFromString; missing values come from the
                // account.
                int mPeakEndMinutes = (TextUtils.isEmpty(serverPeakStop)) ? account.mPeakEndMinute : SamsungEASHelper.getMinuteFromHour(serverPeakStop);

                // map serverstring to value
                int peakDays = (TextUtils.isEmpty(serverPeakDays)) ? account.mPeakDays : SamsungEASHelper.getPeakDaysFromString(serverPeakDays);

                eap.setSyncPeakTimings(peakDays, mPeakStartMinutes, mPeakEndMinutes, account.mId);
            }
            // The password is written only when the server sent a non-empty one. Otherwise the
            // account keeps its current password.
            if (!TextUtils.isEmpty(serverPassword)) {
                eap.setPassword(serverPassword, account.mId);
            }
        }
    }

}
