// Stand-in for the android.app.enterprise SDK's PasswordPolicy: not the real SDK.
// A reboot request is recorded instead of restarting the device.
package android.app.enterprise;

public class PasswordPolicy {
    /** Reason given with the last reboot request; null while none was made. */
    public static String rebootReason;

    PasswordPolicy() {
    }

    public void reboot(String reason) {
        rebootReason = reason;
    }
}
