/*
 * Carries the code passed to the constructor, stored as securityCode and returned unchanged by
 * getSecurityCode.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class FragmentSecurityNextClickedEvent {
    String securityCode;

    public FragmentSecurityNextClickedEvent(String code) {
        this.securityCode = code;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
