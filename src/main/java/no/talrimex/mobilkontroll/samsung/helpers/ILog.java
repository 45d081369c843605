package no.talrimex.mobilkontroll.samsung.helpers;

/**
 * Logging contract; LogFactory may hand out null instead of an implementation, so callers check
 * before use.
 */
public interface ILog {

    /**
     * Writes String
     * @param tag
     * @param message
     */
    public void log(Class tag, final String message);

    /**
     * Writes string array
     * @param clazz
     * @param message
     */
    public void log(Class clazz, final String[] message);

    /**
     *
     * @param tag
     * @param messages
     * @param level
     */
    public void log(Class tag, final String[] messages, final int level);

}
