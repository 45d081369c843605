/*
 * Base for push-triggered events. It holds which push type arrived and through which origin it was
 * delivered. Both values are set by the two-argument constructor or by the setters.
 */
package no.talrimex.mobilkontroll.samsung.events;

public class PushEventBase extends BaseEvent {

    /**
     * Push delivery origins.
     */
    public enum PushOrigin {
        GCM,
        WAP
    }

    /**
     * Push types.
     */
    public enum PushType {
        MAIN,
        STUB
    }

    private PushType pushType;

    private PushOrigin pushOrigin;

    /**
     * Constructor.
     * @param pushType Push type.
     * @param pushOrigin Origin of push.
     */
    public PushEventBase(PushType pushType, PushOrigin pushOrigin) {
        this.pushType = pushType;
        this.pushOrigin = pushOrigin;
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public PushEventBase() {
    }

    public PushType getPushType() {
        return pushType;
    }

    public void setPushType(PushType pushType) {
        this.pushType = pushType;
    }

    public PushOrigin getPushOrigin() {
        return pushOrigin;
    }

    public void setPushOrigin(PushOrigin pushOrigin) {
        this.pushOrigin = pushOrigin;
    }
}
