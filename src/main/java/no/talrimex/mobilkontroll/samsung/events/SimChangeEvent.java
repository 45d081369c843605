/*
 * Applies a SIM-change task: the constructor reads the enabled flag and session key, stores the
 * session key, runs performAction and posts a report with its result code on the bus.
 */
package no.talrimex.mobilkontroll.samsung.events;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class SimChangeEvent extends BaseEvent {

    public SimChangeEvent(GetTaskResponse.InnerResponse innerResponse) {
        super();

        mServerKey = innerResponse.getServerKey();
        mSessionKey = innerResponse.getSessionKey();
        mIsEnabled = innerResponse.getSimChange().getIsEnabled();

        // Store new session key.
        mConfig.setValue("key_sessionkey", mSessionKey);

        int taskResult = performAction();
        mResponse = new ReportRequest(mTaskType, taskResult);
        mBus.post(mResponse);
    }

    private boolean mIsEnabled;
    private ReportRequest mResponse;
    private String mSessionKey;
    private String mServerKey;
    private Tasks.TaskType mTaskType = Tasks.TaskType.SimChangeSwapTask;

    private int performAction() {
        // If a config write throws before returnCode is reassigned, the unknown-grace error code
        // is returned.
        int returnCode = ErrorCodes.ERROR_SIMCHANGE_GRACE_UNKNOWN;
        try {
            // Enabled saves the current session key as the grace key and reports the "added" code;
            // disabled resets the grace key to the default string and reports 0.
            if (mIsEnabled) {
                mConfig.setValue("key_simchange_grace_sessionkey",
                        mSessionKey);
                returnCode = ErrorCodes.ERROR_SIMCHANGE_GRACE_SESSIONKEY_ADDED;
            } else {
                mConfig.setValue("key_simchange_grace_sessionkey",
                        Config.DEFAULT_STRING_VALUE);
                returnCode = 0;
            }
        } catch (Exception e) {
            return returnCode;
        }
        return returnCode;
    }

}
