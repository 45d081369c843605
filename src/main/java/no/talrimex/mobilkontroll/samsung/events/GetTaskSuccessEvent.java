/*
 * The field initializer captures the current time in milliseconds before the constructor runs. The
 * constructor then writes that same value to config key key_lastsync, so getTimestamp always
 * matches the stored value.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class GetTaskSuccessEvent extends BaseEvent {
    private long timestamp = System.currentTimeMillis();

    public GetTaskSuccessEvent() {
        mConfig.setValue("key_lastsync", timestamp);
    }

    public long getTimestamp() {
        return timestamp;
    }
}
