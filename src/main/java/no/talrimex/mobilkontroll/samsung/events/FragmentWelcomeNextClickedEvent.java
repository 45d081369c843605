/*
 * Carries an int registration method. The only constructor assigns the field, so the -1
 * initializer is always overwritten.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class FragmentWelcomeNextClickedEvent {
    private int registrationMethod = -1;

    public FragmentWelcomeNextClickedEvent(int registrationMethod) {
        this.registrationMethod = registrationMethod;
    }

    public int getRegistrationMethod() {
        return registrationMethod;
    }
}
