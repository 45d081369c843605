/*
 * Carries a code string, set once by the constructor and returned unchanged by getCode.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class FragmentSecurityConfirmNextClickedEvent {
    String code;

    public FragmentSecurityConfirmNextClickedEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
