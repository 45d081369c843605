/*
 * Event that carries a replacement text for a status display.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class ChangeMonaStatusTextEvent {

    String text;

    public ChangeMonaStatusTextEvent(String text){
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
