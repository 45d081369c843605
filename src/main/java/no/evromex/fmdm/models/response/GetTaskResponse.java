/*
 * Parses a TMK reply describing one task for the device and dispatches it. The required Action
 * element picks the task type. The inner Response may carry one optional child element per task
 * kind with that task's parameters, plus keys, error text and identifiers. performTask switches on
 * the action and constructs the matching event, handing it the whole inner response so the event
 * can read whichever child it needs through the getters.
 */
package no.evromex.fmdm.models.response;

import java.util.List;

import no.talrimex.mobilkontroll.samsung.events.ConnectivityEvent;
import no.talrimex.mobilkontroll.samsung.events.DownloadFileEvent;
import no.talrimex.mobilkontroll.samsung.events.ExchangeEvent;
import no.talrimex.mobilkontroll.samsung.events.FavoriteEvent;
import no.talrimex.mobilkontroll.samsung.events.InstallFileEvent;
import no.talrimex.mobilkontroll.samsung.events.LockEvent;
import no.talrimex.mobilkontroll.samsung.events.LockSettingsEvent;
import no.talrimex.mobilkontroll.samsung.events.RebootEvent;
import no.talrimex.mobilkontroll.samsung.events.RestrictionsEvent;
import no.talrimex.mobilkontroll.samsung.events.SelectiveWipeEvent;
import no.talrimex.mobilkontroll.samsung.events.SettingsEvent;
import no.talrimex.mobilkontroll.samsung.events.SimChangeEvent;
import no.talrimex.mobilkontroll.samsung.events.StatusEvent;
import no.talrimex.mobilkontroll.samsung.events.TimeEvent;
import no.talrimex.mobilkontroll.samsung.events.UnbootstrapEvent;
import no.talrimex.mobilkontroll.samsung.events.UninstallEvent;
import no.talrimex.mobilkontroll.samsung.events.UpgradeEvent;
import no.talrimex.mobilkontroll.samsung.events.WifiEvent;
import no.talrimex.mobilkontroll.samsung.events.WipeExternalEvent;
import no.talrimex.mobilkontroll.samsung.events.WipeInternalEvent;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class GetTaskResponse {

    /**
     * A required element, so parsing fails when Response is missing; an object that came from
     * parsing always has it for performTask.
     */
    @Element(name = "Response")
    InnerResponse mInnerResponse;

    public static class InnerResponse {

        /**
         * Also required; its text is turned into a Tasks.TaskType constant, and that value selects
         * the branch in performTask.
         */
        @Element(name = "Action")
        Tasks.TaskType mAction;

        /**
         * Every element from here down to IMSI is optional. For a given action only the child that
         * action uses is expected, and the others stay null.
         */
        @Element(name = "Status", required = false)
        StatusResponse mStatus;

        @Element(name = "Favorite", required = false)
        FavoriteResponse mFavorite;

        @Element(name = "DownloadFile", required = false)
        DownloadFileResponse mDownloadFile;

        @Element(name = "Install", required = false)
        InstallFileResponse mInstallFile;

        @Element(name = "Lock", required = false)
        LockResponse mLock;

        @Element(name = "LockSettings", required = false)
        LockSettingsResponse mLockSettings;

        @Element(name = "Reboot", required = false)
        RebootResponse mReboot;

        @Element(name = "Restriction", required = false)
        RestrictionsResponse mRestrictions;

        @Element(name = "SelectiveWipe", required = false)
        SelectiveWipeResponse mSelectiveWipe;

        @Element(name = "Settings", required = false)
        SettingsResponse mSettings;

        @Element(name = "SimChangeSwapTask", required = false)
        SimChangeResponse mSimChange;

        @Element(name = "Time", required = false)
        TimeResponse mTime;

        @Element(name = "Uninstall", required = false)
        UninstallResponse mUninstall;

        @Element(name = "Upgrade", required = false)
        UpgradeResponse mUpgrade;

        @Element(name = "WiFi", required = false)
        WifiResponse mWifi;

        @Element(name = "Connectivity", required = false)
        ConnectivityResponse mConnectivity;

        /**
         * Wipemem and Wipeint are mapped to plain Object fields with no getters. The matching
         * cases in performTask dispatch on the Action alone.
         */
        @Element(name = "Wipemem", required = false)
        Object mWipemen;

        @Element(name = "Wipeint", required = false)
        Object mWipeint;

        /**
         * Separate from the SimChangeSwapTask element above, which maps to a different type,
         * SimChangeResponse.
         */
        @Element(name = "SimChangeBehavior", required = false)
        SimChangeBehavior mSimChangeBehavior;

        @Element(name = "Exchange", required = false)
        ExchangeResponse mExchange;

        /**
         * ServerKey and SessionKey are exposed through getters. Error, ErrorDescription, IMEI and
         * IMSI below are parsed but have no getter in this class.
         */
        @Element(name = "ServerKey", required = false)
        String mServerKey;

        @Element(name = "SessionKey", required = false)
        String mSessionKey;

        @Element(name = "Error", required = false)
        String mError;

        @Element(name = "ErrorDescription", required = false)
        String mErrorDescription;

        @Element(name = "IMEI", required = false)
        String mImei;

        @Element(name = "IMSI", required = false)
        String mImsi;

        /**
         * Holds the parameters for SIM change behavior: a default lock PIN, an action type and a
         * SIM whitelist. The whitelist is nested, so the getters below reach through it.
         */
        public static class SimChangeBehavior {

            /**
             * Inside SIMWhiteList the Version element is required, while the Item list is
             * optional.
             */
            static class WhiteList {
                @ElementList(name = "Item", required = false)
                List<String> mItems;

                @Element(name = "Version")
                String mVersion;
            }

            @Element(name = "DefaultLockPin", required = false)
            String mDefaultLockPin;

            @Element(name = "SIMWhiteList", required = false)
            WhiteList mWhiteList;

            @Element(name = "Type", required = false)
            Constants.SimChangeActionType mSimChangeActionType;

            public Constants.SimChangeActionType getmSimChangeActionType() {
                return mSimChangeActionType;
            }

            public String getmDefaultLockPin() {
                return mDefaultLockPin;
            }

            /**
             * Returns null when SIMWhiteList was absent rather than dereferencing it, the same as
             * getmItems.
             */
            public String getmVersion() {
                return mWhiteList != null ? mWhiteList.mVersion : null;
            }

            /**
             * Returns null both when the whitelist was absent and when it had no Item list, so
             * callers can't tell those cases apart from this result.
             */
            public List<String> getmItems() {
                return mWhiteList != null ? mWhiteList.mItems : null;
            }
        }

        public StatusResponse getStatus() {
            return mStatus;
        }

        public FavoriteResponse getFavorite() {
            return mFavorite;
        }

        public DownloadFileResponse getDownloadFile() {
            return mDownloadFile;
        }

        public InstallFileResponse getInstallFile() {
            return mInstallFile;
        }

        public LockResponse getLock() {
            return mLock;
        }

        public LockSettingsResponse getLockSettings() {
            return mLockSettings;
        }

        public RebootResponse getReboot() {
            return mReboot;
        }

        public RestrictionsResponse getRestrictions() {
            return mRestrictions;
        }

        public SelectiveWipeResponse getSelectiveWipe() {
            return mSelectiveWipe;
        }

        public SettingsResponse getSettings() {
            return mSettings;
        }

        public SimChangeResponse getSimChange() {
            return mSimChange;
        }

        public TimeResponse getTime() {
            return mTime;
        }

        public UninstallResponse getUninstall() {
            return mUninstall;
        }

        public WifiResponse getWifi() {
            return mWifi;
        }

        public ConnectivityResponse getConnectivity() {
            return mConnectivity;
        }

        public SimChangeBehavior getSimChangeBehavior() {
            return mSimChangeBehavior;
        }

        public ExchangeResponse getExchange() {
            return mExchange;
        }

        public String getServerKey() {
            return mServerKey;
        }

        public String getSessionKey() {
            return mSessionKey;
        }

    }

    /**
     * Each case only constructs the matching event with mInnerResponse and drops the object, so
     * whatever a task does happens inside that event's constructor. The Reboot case is the one
     * exception: it keeps the event and also calls isRebootAllowed on it. A TaskType value with no
     * case here matches nothing, and the call then does nothing.
     */
    public void performTask() {
        switch (mInnerResponse.mAction) {
            case Status:
                new StatusEvent(mInnerResponse);
                break;
            case Favorite:
                new FavoriteEvent(mInnerResponse);
                break;
            case DownloadFile:
                new DownloadFileEvent(mInnerResponse);
                break;
            case Install:
                new InstallFileEvent(mInnerResponse);
                break;
            case Lock:
                new LockEvent(mInnerResponse);
                break;
            case LockSettings:
                new LockSettingsEvent(mInnerResponse);
                break;
            case Reboot:
                RebootEvent re = new RebootEvent(mInnerResponse);
                re.isRebootAllowed();
                break;
            case Restriction:
                new RestrictionsEvent(mInnerResponse);
                break;
            case SelectiveWipe:
                new SelectiveWipeEvent(mInnerResponse);
                break;
            case Settings:
                new SettingsEvent(mInnerResponse);
                break;
            case SimChangeSwapTask:
                new SimChangeEvent(mInnerResponse);
                break;
            case Time:
                new TimeEvent(mInnerResponse);
                break;
            case Uninstall:
                new UninstallEvent(mInnerResponse);
                break;
            case Upgrade:
                new UpgradeEvent(mInnerResponse);
                break;
            case WiFi:
                new WifiEvent(mInnerResponse);
                break;
            // Wipeint goes to the internal-wipe event and Wipemem to the external one.
            case Wipeint:
                new WipeInternalEvent(mInnerResponse);
                break;
            case Wipemem:
                new WipeExternalEvent(mInnerResponse);
                break;
            // Unbootstrap has no matching child element in InnerResponse; the event gets the same
            // inner response as every other case.
            case Unbootstrap:
                new UnbootstrapEvent(mInnerResponse);
                break;
            case Connectivity:
                new ConnectivityEvent(mInnerResponse);
                break;
            case Exchange:
                new ExchangeEvent(mInnerResponse);
                break;
        }
    }

    /**
     * Gives the parsed inner response without dispatching anything.
     */
    public InnerResponse getInnerResponse() {
        return mInnerResponse;
    }
}
