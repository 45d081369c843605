/*
 * Builds the XML body asking the server to perform an action on a target device: a TMK root with
 * one Request element. The constructor injects Config and Functions and fills the action, IMEI and
 * device key; callers then use the setters to choose the action, target, lock mode and codes.
 * Elements whose fields stay null are left out of the output.
 */
package no.evromex.fmdm.models.request;

import java.util.Locale;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.task.Tasks;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TMK")
public class PerformActionRequest {
    @Inject Config mConfig;
    @Inject Functions mFunctions;

    @Element(name = "Request", required = false)
    InnerRequest innerRequest;

    /**
     * Injection must run before mConfig is read below and before setGlobalSecurityCode uses
     * mFunctions.
     */
    public PerformActionRequest(){
        ((FMDMApplication)FMDMApplication.getAppContext()).inject(this);
        innerRequest = new InnerRequest();
        innerRequest.imei = mConfig.getUUID(false);
        innerRequest.deviceKey = mConfig.getStringValue("key_devicekey");
    }

    /**
     * Simple XML writes the enum by its constant name, for example Lock.
     */
    public void setPerformAction(PerformActionEnum performAction){
        innerRequest.performAction = performAction;
    }

    public void setTargetDeviceId(String targetDeviceId){
        innerRequest.targetDeviceId = targetDeviceId;
    }

    public void setTargetMsisdn(String targetMsisdn){
        innerRequest.targetMsisdn = targetMsisdn;
    }

    /**
     * The code is passed through Functions for encoding, and the result is trimmed of surrounding
     * whitespace before it is stored.
     */
    public void setGlobalSecurityCode(String globalSecurityCode){
        innerRequest.globalSecurityCode = mFunctions.encodeGlobalSecurityCode(globalSecurityCode).trim();
    }

    /**
     * Stores the position in LockModeEnum, not its name: UserDefined becomes 2. A null lockMode
     * throws NullPointerException here.
     */
    public void setLockMode(LockModeEnum lockMode) {innerRequest.setLockMode(lockMode.ordinal()); }

    public void setDefinedCode(String definedCode) {innerRequest.setDefinedCode(definedCode); }

    /**
     * Order matters: ordinals 0, 1 and 2 are the LockMode values sent, so reordering or inserting
     * constants changes them.
     */
    public enum LockModeEnum {
        Default,
        GlobalSecurityCode,
        UserDefined
    }

    public enum PerformActionEnum {
        Wipe,
        Lock,
        Unenroll,
        Locate,
        AntiVirus
    }
    static class InnerRequest{
        /**
         * The action is the PerformAction task constant's name; the specific action goes in the
         * PerformAction element.
         */
        @Element(name = "Action", required = false)
        String action = Tasks.TaskType.PerformAction.name();

        @Element(name = "IMEI", required = false)
        String imei;

        @Element(name = "DeviceKey", required = false)
        String deviceKey;

        @Element(name = "Language", required = false)
        String language = Locale.getDefault().toString();

        @Element(name = "PerformAction", required = false)
        PerformActionEnum performAction;

        @Element(name = "LockMode", required = false)
        Integer lockMode;

        @Element(name = "DefinedCode", required = false)
        String definedCode;

        @Element(name = "TargetMSISDN", required = false)
        String targetMsisdn;

        @Element(name = "TargetDevice", required = false)
        String targetDeviceId;

        @Element(name = "GlobalSecurityCode", required = false)
        String globalSecurityCode;

        public void setLockMode(Integer lockModeValue){ this.lockMode = lockModeValue; }

        public void setDefinedCode(String definedCode) {
            this.definedCode = definedCode;
        }
    }
}
