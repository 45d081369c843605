/*
 * Carries the otp string given to the constructor and returns it unchanged from getOtp.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class FragmentOtpNextClickedEvent {
    String otp;

    public FragmentOtpNextClickedEvent(String otp) {
        this.otp = otp;
    }

    public String getOtp() {
        return otp;
    }
}
