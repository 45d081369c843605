/*
 * Handles a reboot task through the Samsung enterprise device manager. Either constructor stores
 * the session key in configuration, and the task-response constructor also records whether a
 * report is wanted. isRebootAllowed only checks for the Samsung MDM permission, a device manager
 * and an SDK version. It posts a report with code 1 when all are present and ERROR_REBOOT
 * otherwise. performAction separately asks the password policy to reboot and posts nothing.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.app.enterprise.EnterpriseDeviceManager;

import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.response.GetTaskResponse;
import no.evromex.fmdm.models.response.RebootResponse;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.ErrorCodes;
import no.talrimex.mobilkontroll.samsung.helpers.SamsungEASHelper;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class RebootEvent extends BaseEvent {
    private Tasks.TaskType mTaskType = Tasks.TaskType.Reboot;

    private String mServerKey;

    private String mSessionKey;

    private ReportRequest mResponse;

    private boolean mShouldSendReport;

    /**
     * Leaves mShouldSendReport false and mServerKey null.
     */
    public RebootEvent(final String sessionKey) {
        mSessionKey = sessionKey;
        mConfig.setValue("key_sessionkey", mSessionKey);
    }

    public RebootEvent(final GetTaskResponse.InnerResponse innerResponse) {
        mServerKey = innerResponse.getServerKey();
        mSessionKey = innerResponse.getSessionKey();

        RebootResponse reboot = innerResponse.getReboot();
        // A null reboot section throws here, before the session key is stored.
        mShouldSendReport = reboot.getShouldSendReport();

        mConfig.setValue("key_sessionkey", mSessionKey);
    }

    /**
     * @return should send report true/false
     */
    public boolean shouldSendReport() {
        return mShouldSendReport;
    }

    /*
     * Checks whether the device can be rebooted through the Samsung
     * enterprise API and posts the result as a report.
     */
    public void isRebootAllowed(){
        try {
            if(SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec.MDM_SECURITY") == true) {
                EnterpriseDeviceManager edm = mFunctions.getEnterpriseDeviceManager();

                if (edm != null) {
                    EnterpriseDeviceManager.EnterpriseSdkVersion version = mFunctions.getEnterpriseSdkVersion();
                    if (version != null) {
                        // Code 1 is posted only on this path, in contrast to ERROR_REBOOT on every
                        // failing one.
                        mBus.post(new ReportRequest(mTaskType, 1));
                        if (mShouldSendReport){
                            // Nothing is written when the flag is false, so an earlier true value
                            // under this key stays as it was.
                            mConfig.setValue("keyRebootSendReport", true);
                        }
                        // Returning skips the ERROR_REBOOT post below; any failed check or thrown
                        // exception falls through to it.
                        return;
                    }
                }
            }
        } catch (Exception exception) {
            // Samsung reboot check failed
        }

        // Got this far. Something went wrong
        mBus.post(new ReportRequest(mTaskType, ErrorCodes.ERROR_REBOOT));
    }

    /*
    * This function performs a EAS reboot
    */
    public void performAction(){
        try {
            if(SamsungEASHelper.isSamsungSigned(FMDMApplication.getAppContext(), "android.permission.sec.MDM_SECURITY") == true) {

                EnterpriseDeviceManager edm = mFunctions.getEnterpriseDeviceManager();

                if (edm != null) {
                    // Exceptions are swallowed and no report is posted, so callers get no signal
                    // when the reboot fails.
                    edm.getPasswordPolicy().reboot("admin");
                }
            }
        } catch (Exception exception) {
            // Samsung Reboot EAS failed.
        }
    }
}
