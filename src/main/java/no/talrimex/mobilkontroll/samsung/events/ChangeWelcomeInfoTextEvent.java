/*
 * Event that carries the new text for a welcome or info display.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class ChangeWelcomeInfoTextEvent {

    String text;

    public ChangeWelcomeInfoTextEvent(String text){
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
