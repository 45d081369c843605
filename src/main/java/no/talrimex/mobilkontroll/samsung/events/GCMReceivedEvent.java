/*
 * Mutable holder pairing an int command with a String body. The no-argument constructor leaves the
 * command at 0 and the body null until the setters run.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class GCMReceivedEvent {

    private int mCommand;
    private String mBody;

    public GCMReceivedEvent(int command, String body) {
        mCommand = command;
        mBody = body;
    }
    public GCMReceivedEvent(){};

    public int getCommand() {
        return mCommand;
    }

    public void setCommand(int command) {
        this.mCommand = command;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }
}
