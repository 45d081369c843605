/*
 * Parses and carries out a management command delivered by push. The String[] constructor splits
 * the payload into device id, push id, client version and a colon-separated command made of server
 * key, task and an optional follow-up task. validateParams checks these against the stored device
 * UUID and server key, then validateTask parses the task's own arguments into fields. performTask
 * acts on the task, mostly by posting to the bus, then validates and runs the follow-up. It needs
 * a prior 0 from validation, because it reads task and the fields validateTask fills.
 */
package no.evromex.fmdm.models;

import android.text.TextUtils;

import javax.inject.Inject;

import no.evromex.fmdm.models.request.GetTaskRequest;
import no.evromex.fmdm.models.request.ReportRequest;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.ConnectivityEvent;
import no.talrimex.mobilkontroll.samsung.events.LocateEvent;
import no.talrimex.mobilkontroll.samsung.events.LockEvent;
import no.talrimex.mobilkontroll.samsung.events.WipeExternalEvent;
import no.talrimex.mobilkontroll.samsung.events.WipeInternalEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.helpers.NotificationHelper;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class PushTask implements Constants{

    @Inject
    MainThreadBus mBus;
    @Inject
    ILog mLogger;
    @Inject
    Config mConfig;

    private String wapPushId;
    private String clientVersion;
    private String imei;
    /**
     * Holds the raw colon-separated pieces of params[3]: server key, task, and an optional next
     * task.
     */
    private String[] commands;
    private String serverKey;
    private String task;
    private String nextTask;

    private  String sessionKey;
    private String pin;


    private String apnName;
    private String apnPassword;
    private String apnUsername;
    private String sessionId;
    private boolean apnClearItems = false;


    public PushTask(){
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
    }

    /**
     * Missing trailing params leave fields null, and validateParams then rejects the push.
     * Example: {"id","push","v1","K:WM-s1:LC-s2-1234"} gives serverKey K, task WM-s1 and nextTask
     * LC-s2-1234.
     */
    public PushTask(String[] params) {
        this();

        if (params == null) {
            return;
        }
        if (params.length > 0) {
            imei = params[0];
        }
        if (params.length > 1) {
            wapPushId = params[1];
        }
        if (params.length > 2) {
            clientVersion = params[2];
        }

        if (params.length > 3 && params[3] != null) {
            commands = params[3].split(":");

            if (commands.length > 0) {
                serverKey = commands[0];
            }
            if (commands.length > 1) {
                task = commands[1];
            }
            // Only exactly three command parts set a next task; four or more leave nextTask null,
            // so the extra tasks are dropped.
            if (commands.length == 3) {
                nextTask = commands[2];
            }
        }
    }


    /**
     * Checks run in a fixed order and the first failure wins. Required fields must be present,
     * imei must equal the stored UUID and the server key must equal the stored key_serverkey
     * value; the task's own arguments are checked last. Returns 0 on success, otherwise an error
     * code.
     */
    public int validateParams() {
        int status;

        if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(wapPushId)) {
            if (!TextUtils.isEmpty(clientVersion) && !TextUtils.isEmpty(serverKey) && !TextUtils.isEmpty(task)) {
                if (!imei.equals(mConfig.getUUID(false))) {
                    if (mLogger != null)
                        mLogger.log(getClass(), "handlepush() wrong imei in body");

                    status = ErrorCodes.ERROR_PUSH_IMEI_WRONG;
                } else if (!serverKey.equals(mConfig.getStringValue("key_serverkey"))) {
                    status = ErrorCodes.ERROR_PUSH_SERVERKEY_WRONG;
                } else {
                    status = validateTask();
                }

            } else {
                if (mLogger != null)
                    mLogger.log(getClass(), "handlepush() missing clientversion, serverkey or task in body");
                status = ErrorCodes.ERROR_PUSH_UNKNOWN;
            }
        } else {
            if (mLogger != null)
                mLogger.log(getClass(), "handlepush() missing imei or wappushid in body");
            status = 2;
        }
        return status;
    }

    private int validateTask() {
        int status = ErrorCodes.ERROR_PUSH_UNKNOWN;
        // WM and WI need exactly one session key after a hyphen: "WM-abc" gives sessionKey abc,
        // while "WM-a-b" splits into three parts and returns ERROR_PUSH_SESSIONKEY_MISSING.
        if (task.startsWith("WM") || task.startsWith("WI")) {

            String[] params = task.split("-");
            if (2 != params.length) {
                if (mLogger != null)
                    mLogger.log(getClass(), "parseWapPushTask() missing parameters");
                return ErrorCodes.ERROR_PUSH_SESSIONKEY_MISSING;
            }

            sessionKey = params[1];
            if (TextUtils.isEmpty(sessionKey)) {
                if (mLogger != null)
                    mLogger.log(getClass(), "parseWapPushTask() missing sessionkey");
                return ErrorCodes.ERROR_PUSH_SESSIONKEY_MISSING;
            }

        } else if (task.startsWith("LC")) {

            String[] params = task.split("-");
            // "LC--1234" passes the count with an empty session key and returns
            // ERROR_PUSH_SESSIONKEY_MISSING, while "LC-s1" fails the count and returns the generic
            // unknown status.
            if (3 != params.length) {
                if (mLogger != null)
                    mLogger.log(getClass(), "parseWapPushTask() missing parameters");
                return status;
            }

            sessionKey = params[1];
            pin = params[2];

            if (TextUtils.isEmpty(sessionKey)) {
                if (mLogger != null)
                    mLogger.log(getClass(), "parseWapPushTask() missing sessionkey");
                return ErrorCodes.ERROR_PUSH_SESSIONKEY_MISSING;
            }
            if (TextUtils.isEmpty(pin)) {
                if (mLogger != null)
                    mLogger.log(getClass(), "parseWapPushTask() missing pin");
                return ErrorCodes.ERROR_LOCK_XML_PINMISSING;
            }

        } else if (task.startsWith("CO")) {

            String[] params = task.split("-");
            if (3 != params.length) {
                if (mLogger != null)
                    mLogger.log(getClass(), "parseWapPushTask() missing parameters");
                return status;
            }

            sessionKey = params[1];
            // The limit -1 keeps trailing empty fields, so "apn+++" yields four settings: name apn
            // plus an empty username, password and flag.
            String[] settings = params[2].split("\\+", -1);


            if (sessionKey == null || sessionKey.length() == 0) {
                if (mLogger != null)
                    mLogger.log(getClass(), "parseWapPushTask() missing sessionkey");
                return ErrorCodes.ERROR_PUSH_SESSIONKEY_MISSING;
            }

            // Fewer than four settings, such as "apn+user+pass", return the generic unknown status
            // before any APN field is assigned.
            if (settings.length < 4) {
                if (mLogger != null)
                    mLogger.log(getClass(), "parseWapPushTask() missing parameters");
                return status;
            }

            String name = settings[0];
            if (name == null || name.length() == 0) {
                if (mLogger != null)
                    mLogger.log(getClass(), "parseWapPushTask() missing name");
                return ErrorCodes.ERROR_CONN_UNKNOWN;
            }
            apnName = name;
            apnUsername = settings[1];
            apnPassword = settings[2];
            String t = settings[3];
            // Only the exact flag "1" turns apnClearItems on; an empty or different flag leaves it
            // false.
            if (!TextUtils.isEmpty(t))
                apnClearItems = t.equals("1");

        } else if (task.startsWith("LR")) {
            // The limit 2 keeps everything after the first hyphen, so "LR-a-b" gives sessionId a-b
            // instead of failing the count.
            String[] params = task.split("-", 2);
            if (2 != params.length) {
                if (mLogger != null) {
                    mLogger.log(getClass(), "parseWapPushTask() missing parameters");
                }

                return status;
            }

            sessionId = params[1];

            if (TextUtils.isEmpty(sessionId)) {
                if (mLogger != null) {
                    mLogger.log(getClass(), "parseWapPushTask() missing sessionkey");
                }

                return ErrorCodes.ERROR_LOCATION_SESSIONID_NOT_VALID;
            }
        }

        // A task with no recognized prefix, such as SC or ARU, needs no arguments and passes;
        // performTask decides later what counts as unknown.
        return 0;
    }

    public void performTask() {

        // SC must match exactly; every other task matches by prefix, using the same prefixes
        // validateTask parsed.
        if (task.equals("SC")) {

            mBus.post(new GetTaskRequest());

        } else if (task.startsWith("WM")) {

            WipeExternalEvent event = new WipeExternalEvent(sessionKey);
            mBus.post(event);

        } else if (task.startsWith("WI")) {

            WipeInternalEvent event = new WipeInternalEvent(sessionKey);
            mBus.post(event);

        } else if (task.startsWith("LC")) {

            LockEvent event = new LockEvent(sessionKey, serverKey, pin);

        } else if (task.startsWith("CO")) {

            ConnectivityEvent event = new ConnectivityEvent(sessionKey, apnName, apnUsername, apnPassword, apnClearItems);
            mBus.post(event);

        } else if (task.startsWith("ARU")) {

            if (mLogger != null) {
                mLogger.log(getClass(), "parseWapPushTask() got SMSTASKTYPE_APP_REPUTATION_UPDATE");
            }

            NotificationHelper.pushNewAppReputationNotification();

        } else if (task.startsWith("LR")) {

            // The last handled locate session id is kept in config rather than in this object, so
            // later PushTask instances also ignore a repeated LR push for the same session.
            String lastSessionId = mConfig.getStringValue("last_locate_sessionid");

            // Skip a locate request that was already handled for this session
            if (TextUtils.isEmpty(lastSessionId) || !lastSessionId.equals(sessionId)) {
                mConfig.setValue("last_locate_sessionid", sessionId);

                LocateEvent event = new LocateEvent(sessionId);
            } else {
                // Returning here also skips any follow-up task in nextTask.
                return;
            }

        } else {

            if (mLogger != null)
                mLogger.log(getClass(), "handlepush() got UNKNOWN_ACTION");
            // An unrecognized task is reported through a ReportRequest for the Push task type
            // rather than silently dropped.
            mBus.post(new ReportRequest(Tasks.TaskType.Push, ErrorCodes.ERROR_PUSH_UNKNOWN_ACTION));

        }

        if (!TextUtils.isEmpty(nextTask)) {

            if (mLogger != null) {
                mLogger.log(getClass(), "handlepush() we have 2 tasks in wappush.");
            }

            // nextTask is cleared before the recursive call, so the follow-up runs at most once
            // and the recursion ends after one extra level.
            task = nextTask;
            nextTask = null;

            int validateStatus = validateTask();

            if (validateStatus == 0) {
                performTask();

            } else {
                // A follow-up that fails parsing is reported with its own status; the first task
                // has already run and is not undone.
                mBus.post(new ReportRequest(Tasks.TaskType.Push, validateStatus));
            }
        }
    }

    public String getWapPushId() {
        return wapPushId;
    }
}
