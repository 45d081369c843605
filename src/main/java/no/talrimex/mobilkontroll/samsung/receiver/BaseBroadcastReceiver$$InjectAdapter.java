/*
 * Dagger binding that fills the six injected fields of BaseBroadcastReceiver. The Linker first
 * calls attach, which looks up a binding for each dependency type. getDependencies then reports
 * them all as members-injection dependencies, so the graph can check and link them. injectMembers
 * copies each binding's value into the receiver, and get builds a new receiver and injects it.
 * attach has to run before get or injectMembers, since until then the binding fields stay null.
 */
package no.talrimex.mobilkontroll.samsung.receiver;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper;

/**
 * A {@code dagger.internal.Binding} implementation which satisfies
 * {@code BaseBroadcastReceiver}'s dependencies.
 */
public final class BaseBroadcastReceiver$$InjectAdapter extends Binding<BaseBroadcastReceiver> implements Provider<BaseBroadcastReceiver>, MembersInjector<BaseBroadcastReceiver> {
    /**
     * Bindings resolved in attach, one per injected field of the receiver; each is null until
     * attach runs.
     */
    private Binding<ILog> mLogger;
    private Binding<MainThreadBus> mBus;
    private Binding<Config> mConfig;
    private Binding<DeviceManager> mDeviceManager;
    private Binding<ScheduleHelper> mScheduleHelper;
    private Binding<FileCache> mFileCache;

    public BaseBroadcastReceiver$$InjectAdapter() {
        // The keys are the class name and the same name prefixed with members/. false marks the
        // binding as not a singleton, so every get call builds a new receiver.
        super("no.talrimex.mobilkontroll.samsung.receiver.BaseBroadcastReceiver", "members/no.talrimex.mobilkontroll.samsung.receiver.BaseBroadcastReceiver", false, BaseBroadcastReceiver.class);
    }

    /**
     * {@inheritDoc}
     * 
     * @see dagger.internal.Binding#attach(dagger.internal.Linker)
     */
    @SuppressWarnings("unchecked") @Override public void attach(Linker linker) {
        // Each key is a fully qualified type name with no qualifier. The receiver class is passed
        // as the requester, and this adapter's class loader is used to load each dependency's
        // binding.
        mLogger = (Binding<ILog>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.ILog", BaseBroadcastReceiver.class, getClass().getClassLoader());
        mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", BaseBroadcastReceiver.class, getClass().getClassLoader());
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", BaseBroadcastReceiver.class, getClass().getClassLoader());
        mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", BaseBroadcastReceiver.class, getClass().getClassLoader());
        mScheduleHelper = (Binding<ScheduleHelper>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper", BaseBroadcastReceiver.class, getClass().getClassLoader());
        mFileCache = (Binding<FileCache>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.FileCache", BaseBroadcastReceiver.class, getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     * 
     * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go into the members-injection set and none into getBindings, because the
        // receiver gets them through fields, not through constructor arguments.
        injectMembersBindings.add(mLogger);
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mDeviceManager);
        injectMembersBindings.add(mScheduleHelper);
        injectMembersBindings.add(mFileCache);
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.inject.Provider#get()
     */
    @Override public BaseBroadcastReceiver get() {
        BaseBroadcastReceiver result = new BaseBroadcastReceiver();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see dagger.MembersInjector#injectMembers(java.lang.Object)
     */
    @Override public void injectMembers(BaseBroadcastReceiver object) {
        // Writes straight to package-private fields, which works because this adapter sits in the
        // receiver's package.
        object.mLogger = mLogger.get();
        object.mBus = mBus.get();
        object.mConfig = mConfig.get();
        object.mDeviceManager = mDeviceManager.get();
        object.mScheduleHelper = mScheduleHelper.get();
        object.mFileCache = mFileCache.get();
    }
}
