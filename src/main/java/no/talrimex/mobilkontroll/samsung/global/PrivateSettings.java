/*
 * String key names for a session id, server and device keys, and two bootstrap flags, visible
 * unqualified in implementing types.
 */
package no.talrimex.mobilkontroll.samsung.global;

public interface PrivateSettings {
    public static final String KEY_BOOTSTRAP_SESSIONID = "sessionId";
    public static final String KEY_SERVERKEY = "serverkey";
    public static final String KEY_DEVICEKEY = "devicekey";
    public static final String KEY_IS_BOOTSTRAPSTARTED = "isBootstrapStarted";
    public static final String KEY_IS_BOOTSTRAPPED = "isBootstrapped";
}
