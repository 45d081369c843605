/*
 * Builds the XML command documents sent to an agent. There is one configure command, filled in
 * from account, server and autostart arguments, and several setpolicies, wipe, getpolicies,
 * getlogs and setuserconfiguration commands that come from fixed text. Every builder returns a new
 * string. Only getConfigXML changes shared state: it stores the correlation id it stamped into the
 * public static lastCorrelationID, and each call overwrites it.
 */
package com.fennolix.MDMTDClient;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Calendar;

public class MDMUtils {

    /**
     * Correlation id stamped into the most recent configure command, as a decimal millisecond
     * count. It stays null until getConfigXML is first called.
     */
    public static String lastCorrelationID = null;

    /**
     * Chooses between two templates depending on whether licenceKey is null or empty. Password and
     * licence key are HTML-escaped before insertion, the domain slot is always filled with an
     * empty string, and the Context argument is not read.
     */
    public static String getConfigXML(Context _context, String UID, String Passwd, String Email, String Server, String licenceKey, boolean bAutostart) {

        //here lets set the lastCorrelationID
        lastCorrelationID = String.valueOf(Calendar.getInstance().getTimeInMillis());


        // Ten %s slots, filled in order: correlation id, user id, email, password, domain, server,
        // device id, device type, certificate password, autostart.
        String Config_XML =
                "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='configure'><Configure correlationid='%s' userid='%s' email='%s' password='%s' domain='%s' server='%s' deviceid='%s' devicetype='%s'  certpassword='%s' allowanyservercert='0' autostart='%s'><Policies><Policy name='ForcedSMIMEPinTimeout' value='5'/><Policy name='DisablePrinting' value='1'/></Policies><SetUserConfiguration><Policy name='AlwaysBCCSelf' value='yessir'/></SetUserConfiguration></Configure></Command></AgentCommands>";

        // Same layout as the template above, plus an eleventh slot that becomes the value of the
        // LicenseKey policy.
        String Config_XML_with_license =
                "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='configure'><Configure correlationid='%s' userid='%s' email='%s' password='%s' domain='%s' server='%s' deviceid='%s' devicetype='%s'  certpassword='%s' allowanyservercert='0' autostart='%s'><Policies><Policy name='ForcedSMIMEPinTimeout' value='5'/><Policy name='DisablePrinting' value='1'/><Policy name='LicenseKey' value='%s'/></Policies><SetUserConfiguration><Policy name='AlwaysBCCSelf' value='yessir'/></SetUserConfiguration></Configure></Command></AgentCommands>";


        // fixed device identification sent to the agent
        String DeviceID = "DEVMDM124";
        String DeviceType = "TouchDown";
        String Certificate_Passwd = "passwd";


        String value = "";
        // TextUtils.isEmpty is true for both null and "", so a null key also selects the ten-slot
        // template.
        if (TextUtils.isEmpty(licenceKey) == true) {
            // Argument order must match the template slots. For example, bAutostart true renders
            // autostart='1' and false renders autostart='0'.
            value = String.format(Config_XML, lastCorrelationID, UID, Email, TextUtils.htmlEncode(Passwd), "", Server, DeviceID, DeviceType, Certificate_Passwd, bAutostart?"1":"0");
        } else {
            value = String.format(Config_XML_with_license, lastCorrelationID, UID, Email, TextUtils.htmlEncode(Passwd), "", Server, DeviceID, DeviceType, Certificate_Passwd, bAutostart?"1":"0", TextUtils.htmlEncode(licenceKey));
        }

        return value;
    }

    private static String getAndroidID(Context _context) {
        String androidId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            androidId = String.valueOf(Calendar.getInstance().getTimeInMillis());
        }
        return androidId;
    }

    /**
     * Wraps the given key in a setpolicies command holding a single LicenseKey policy.
     * String.format renders a null key as the text null.
     */
    public static String getLicenceKeyXML(String licenceKey) {
        //here lets set the setpolicy commands and license key
        String Config_XML = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='setpolicies'><SetPolicies><Policies><Policy name='LicenseKey' value='%s'/></Policies></SetPolicies></Command></AgentCommands>";
        String value = String.format(Config_XML, licenceKey);
        return value;
    }

    /**
     * Returns the fixed setpolicies text unchanged. The template is passed to String.format with
     * no arguments, so a % added to it later would have to be written as %%.
     */
    public static String getPoliciesXML() {
        //here lets set the setpolicy commands and license key
        String Config_XML = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='setpolicies'><SetPolicies><Policies><Policy name='LicenseKey' value='LICKEY_HERE'/></Policies></SetPolicies></Command></AgentCommands>";
        String value = String.format(Config_XML);
        return value;
    }

    /**
     * Wipe command with an empty Wipe element. Like the other fixed builders, it passes through
     * String.format with no arguments.
     */
    public static String getWipeXML() {
        String Wipe_XML = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='wipe'><Wipe></Wipe></Command></AgentCommands>";
        String value = String.format(Wipe_XML);
        return value;
    }

    /**
     * Fixed getpolicies command; no caller input is involved.
     */
    public static String getGetPoliciesXML() {
        String GetPolicies_XML = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='getpolicies'><GetPolicies></GetPolicies></Command></AgentCommands>";
        String value = String.format(GetPolicies_XML);
        return value;
    }
    /**
     * Fixed getlogs command whose Command element has no child element.
     */
    public static String getGetLogXML() {
        String GetLogs_XML = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='getlogs'></Command></AgentCommands>";
        String value = String.format(GetLogs_XML);
        return value;
    }

    /**
     * Fixed setuserconfiguration command that sets the AlwaysBCCSelf policy to 0.
     */
    public static String getUserConfigXML() {
        String UserConfig_XML = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='setuserconfiguration'><SetUserConfiguration><Policy name='AlwaysBCCSelf' value='0'/></SetUserConfiguration></Command></AgentCommands>";
        String value = String.format(UserConfig_XML);
        return value;
    }
}
