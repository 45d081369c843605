/*
 * Reads lock and password policy values from the server and converts them into the units and
 * constants that the Android DevicePolicyManager expects. The lock timeout is scaled from seconds
 * to milliseconds. The password style code is mapped to a quality constant, with fallbacks chosen
 * by the running SDK level. The minimum length and the wipe threshold pass through unchanged.
 */
package no.evromex.fmdm.models.response;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.os.Build;

import org.simpleframework.xml.Element;

public class LockSettingsResponse {

    @Element(name="LockTimeout", required=false)
    Integer mMaximumTimeToLock;

    @Element(name="WipeTreshold", required=false)
    Integer mMaximumFailedPasswordsForWipe;

    @Element(name="MinLength", required=false)
    Integer mPasswordMinimumLength;

    @Element(name="PasswordStyle", required=false)
    Integer mPasswordQuality;

    public Integer getPasswordMinimumLength() {
        return mPasswordMinimumLength;
    }

    public Integer getMaximumFailedPasswordsForWipe() {
        return mMaximumFailedPasswordsForWipe;
    }

    public Integer getMaximumTimeToLock() {
        // The server sends seconds and the policy wants milliseconds, e.g. 30 becomes 30000; a
        // missing LockTimeout stays null.
        return mMaximumTimeToLock == null ? null : mMaximumTimeToLock * 1000;
    }

    /** Maps the server's password style code to a DevicePolicyManager password quality. */
    @SuppressLint("InlinedApi")
    public Integer getPasswordQuality() {

        // A missing PasswordStyle stays null. Code 2 and unknown codes fall to the
        // numeric default.
        if (mPasswordQuality == null)
            return null;
        switch (mPasswordQuality) {
            case 0:
                return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;

            case 1:
                return DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;

            case 3:
                // Code 3 yields 0, the value of PASSWORD_QUALITY_UNSPECIFIED, which places no
                // requirement on the password.
                return 0;

            case 4:
                return DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;

            case 5:
                // PASSWORD_QUALITY_COMPLEX exists only from SDK 11, so older devices get
                // ALPHANUMERIC instead.
                if (Build.VERSION.SDK_INT >= 11)
                    return DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
                else
                    return DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;

            case 6:
                // Falls back step by step: SDK 14 and up get BIOMETRIC_WEAK, SDK 11 to 13 get
                // COMPLEX, and older devices get ALPHANUMERIC; on SDK 12, for example, code 6
                // yields COMPLEX.
                if (Build.VERSION.SDK_INT >= 14)
                    return DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK;
                else if (Build.VERSION.SDK_INT >= 11)
                    return DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
                else
                    return DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;

            case 7:
                return DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;

            default:
                return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
        }
    }

}
