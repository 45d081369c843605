/*
 * Base class for events that gives subclasses shared helpers such as the logger, bus, config and
 * caches. Each new instance fills these fields by injecting itself through the application
 * object's graph.
 */
package no.talrimex.mobilkontroll.samsung.events;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper;

public class BaseEvent{

    @Inject
    ILog mLogger;
    @Inject
    MainThreadBus mBus;
    @Inject
    Config mConfig;
    @Inject
    DeviceManager mDeviceManager;
    @Inject
    Functions mFunctions;
    @Inject
    ScheduleHelper mScheduleHelper;
    @Inject
    FileCache mFileCache;

    /**
     * This requires getAppContext to return the FMDMApplication instance. Any other context type
     * makes the cast throw a ClassCastException.
     */
    public BaseEvent(){
        ((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
    }
}
