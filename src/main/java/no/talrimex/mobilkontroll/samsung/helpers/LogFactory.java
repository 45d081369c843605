package no.talrimex.mobilkontroll.samsung.helpers;

import no.talrimex.mobilkontroll.samsung.R;

public class LogFactory {

    /**
     * Returns the LogHelper instance if the LOCAL_LOGV flag is set,
     * otherwise null.
     */
    public static ILog create(){
        // Evaluated on every call; when local_logv is false callers get null, not a no-op logger.
        return FlavorHelper.getBoolean(R.bool.local_logv) ? LogHelper.getInstance() : null;

    }

}
