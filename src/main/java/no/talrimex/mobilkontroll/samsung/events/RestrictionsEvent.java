/*
 * Applies the server's camera restriction through the device policy manager and reports the
 * outcome. The constructor reads the camera flag and stores the session key. It then runs
 * performAction at once and posts a report with its result code, so building the object has these
 * side effects.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.os.Build;
import android.util.Log;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class RestrictionsEvent extends BaseEvent {

    private Tasks.TaskType mTaskType = Tasks.TaskType.Restriction;

    private String mServerKey;

    private String mSessionKey;

    private Boolean mEnableCamera;

    private ReportRequest mResponse;

    public RestrictionsEvent(final GetTaskResponse.InnerResponse innerResponse) {
        mServerKey = innerResponse.getServerKey();
        mSessionKey = innerResponse.getSessionKey();
        mEnableCamera = innerResponse.getRestrictions().getEnableCamera();

        mConfig.setValue("key_sessionkey", mSessionKey);
        // performAction reads mEnableCamera, so it must run after that field is assigned above.
        mResponse = new ReportRequest(mTaskType, performAction());

        mBus.post(mResponse);
    }

    public int performAction() {

        // Zero is returned only when the camera setting is applied without an exception.
        int result = 0;

        // Below API level 14, the manager is not touched and the restriction is reported as
        // unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            result = ErrorCodes.ERROR_RESTRICTION_CAMERA_NOT_SUPPORTED;
        } else if (mDeviceManager.isAdminActive() && mDeviceManager.isActivePasswordSufficient()) {
            // 8: disable-camera device admin policy
            if (mDeviceManager.hasGrantedPolicy(8)) {
                try {
                    // The flag is inverted, so enableCamera false disables the camera; a null flag
                    // throws on unboxing and ends in the unknown-error code below.
                    mDeviceManager.setCameraDisabled(!mEnableCamera);
                } catch (Exception e) {
                    if (mLogger != null) {
                        mLogger.log(getClass(), Log.getStackTraceString(e));
                    }
                    result = ErrorCodes.ERROR_RESTRICTION_CAMERA_UNKNOWN_ERROR;
                }
            } else {
                result = ErrorCodes.ERROR_RESTRICTION_CAMERA_POLICY_NOT_GRANTED;
            }
        } else {
            // Reached when the admin is inactive or the active password is not sufficient.
            result = ErrorCodes.ERROR_RESTRICTION_CAMERA_UNKNOWN_ERROR;
        }
        return result;
    }
}
