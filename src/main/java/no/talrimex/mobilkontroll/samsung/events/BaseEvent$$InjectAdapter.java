/*
 * Dagger binding for BaseEvent that builds instances and fills their seven injected fields. The
 * linker calls attach first, so each field holds the binding for one dependency type, looked up by
 * its fully qualified class name. getDependencies then reports those bindings so the graph can
 * check and link them. Only after that can get or injectMembers run, because they read values
 * through the bindings that attach stored. Each dependency is a members-injection dependency, and
 * none is a constructor dependency.
 */
package no.talrimex.mobilkontroll.samsung.events;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper;

public final class BaseEvent$$InjectAdapter extends Binding<BaseEvent>
    implements Provider<BaseEvent>, MembersInjector<BaseEvent> {
    private Binding<MainThreadBus> mBus;
    private Binding<Config> mConfig;
    private Binding<DeviceManager> mDeviceManager;
    private Binding<FileCache> mFileCache;
    private Binding<Functions> mFunctions;
    private Binding<ILog> mLogger;
    private Binding<ScheduleHelper> mScheduleHelper;

    /**
     * The provide key is the plain class name and the members key adds the "members/" prefix. The
     * false flag means the binding is not a singleton, so each get call builds a new BaseEvent.
     */
    public BaseEvent$$InjectAdapter() {
        super("no.talrimex.mobilkontroll.samsung.events.BaseEvent",
            "members/no.talrimex.mobilkontroll.samsung.events.BaseEvent", false,
            BaseEvent.class);
    }

    /**
     * The casts are unchecked because requestBinding returns a binding of unknown type. Each key
     * must match the class name of a bound type exactly, or linking cannot resolve it.
     */
    @Override
    public void attach(Linker linker) {
        mLogger = (Binding<ILog>) linker.requestBinding(
            "no.talrimex.mobilkontroll.samsung.helpers.ILog", BaseEvent.class,
            getClass().getClassLoader());
        mBus = (Binding<MainThreadBus>) linker.requestBinding(
            "no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", BaseEvent.class,
            getClass().getClassLoader()
        );
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config",
            BaseEvent.class, getClass().getClassLoader());
        mDeviceManager = (Binding<DeviceManager>) linker.requestBinding(
            "no.talrimex.mobilkontroll.samsung.dm.DeviceManager", BaseEvent.class,
            getClass().getClassLoader());
        mFunctions = (Binding<Functions>) linker.requestBinding(
            "no.talrimex.mobilkontroll.samsung.global.Functions", BaseEvent.class,
            getClass().getClassLoader());
        mScheduleHelper = (Binding<ScheduleHelper>) linker.requestBinding(
            "no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper", BaseEvent.class,
            getClass().getClassLoader());
        mFileCache = (Binding<FileCache>) linker.requestBinding(
            "no.talrimex.mobilkontroll.samsung.helpers.FileCache", BaseEvent.class,
            getClass().getClassLoader());
    }

    /**
     * All seven bindings go into the members set and the get set stays empty, because BaseEvent's
     * constructor takes no arguments.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mLogger);
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mDeviceManager);
        injectMembersBindings.add(mFunctions);
        injectMembersBindings.add(mScheduleHelper);
        injectMembersBindings.add(mFileCache);
    }

    /**
     * The BaseEvent constructor already asks the application to inject it. The fields are then
     * assigned again from this adapter's bindings.
     */
    @Override
    public BaseEvent get() {
        BaseEvent result = new BaseEvent();
        injectMembers(result);
        return result;
    }

    /**
     * If attach has not run, every binding field is still null and the first get call throws a
     * NullPointerException.
     */
    @Override
    public void injectMembers(BaseEvent object) {
        object.mLogger = mLogger.get();
        object.mBus = mBus.get();
        object.mConfig = mConfig.get();
        object.mDeviceManager = mDeviceManager.get();
        object.mFunctions = mFunctions.get();
        object.mScheduleHelper = mScheduleHelper.get();
        object.mFileCache = mFileCache.get();
    }
}
