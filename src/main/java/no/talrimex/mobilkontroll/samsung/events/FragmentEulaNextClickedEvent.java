/*
 * Carries a nullable Integer location EULA status, set by the constructor and returned unchanged;
 * it has no setter.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class FragmentEulaNextClickedEvent {
    private Integer locationEulaStatus;

    public FragmentEulaNextClickedEvent(Integer locationEulaStatus) {
        this.locationEulaStatus = locationEulaStatus;
    }

    public Integer getLocationEulaStatus() {
        return locationEulaStatus;
    }
}
