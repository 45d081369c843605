/*
 * Dagger binding that fills the four injected fields of BaseDeviceAdminReceiver. attach resolves a
 * binding for each dependency type, and getDependencies reports them as members-injection
 * dependencies. injectMembers copies their values into the receiver, and get creates a receiver
 * and injects it. attach must have run first, or the binding fields are still null.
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
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

/**
 * A {@code dagger.internal.Binding} implementation which satisfies
 * {@code BaseDeviceAdminReceiver}'s dependencies.
 */
public final class BaseDeviceAdminReceiver$$InjectAdapter extends Binding<BaseDeviceAdminReceiver> implements Provider<BaseDeviceAdminReceiver>, MembersInjector<BaseDeviceAdminReceiver> {
    /**
     * One binding per injected receiver field, set in attach.
     */
    private Binding<Config> mConfig;
    private Binding<DeviceManager> mDeviceManager;
    private Binding<ILog> mLogger;
    private Binding<MainThreadBus> mBus;

    public BaseDeviceAdminReceiver$$InjectAdapter() {
        // false marks the binding as not a singleton, so get returns a new receiver each time; the
        // members/ key names the injection of fields alone.
        super("no.talrimex.mobilkontroll.samsung.receiver.BaseDeviceAdminReceiver", "members/no.talrimex.mobilkontroll.samsung.receiver.BaseDeviceAdminReceiver", false, BaseDeviceAdminReceiver.class);
    }

    /**
     * {@inheritDoc}
     * 
     * @see dagger.internal.Binding#attach(dagger.internal.Linker)
     */
    @SuppressWarnings("unchecked") @Override public void attach(Linker linker) {
        // Keys are plain fully qualified type names. The receiver class is recorded as the
        // requester, and this adapter's class loader finds each dependency's binding.
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", BaseDeviceAdminReceiver.class, getClass().getClassLoader());
        mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", BaseDeviceAdminReceiver.class, getClass().getClassLoader());
        mLogger = (Binding<ILog>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.ILog", BaseDeviceAdminReceiver.class, getClass().getClassLoader());
        mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", BaseDeviceAdminReceiver.class, getClass().getClassLoader());
    }

    /**
     * {@inheritDoc}
     * 
     * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // None go into getBindings, because the receiver takes no constructor arguments.
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mDeviceManager);
        injectMembersBindings.add(mLogger);
        injectMembersBindings.add(mBus);
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.inject.Provider#get()
     */
    @Override public BaseDeviceAdminReceiver get() {
        BaseDeviceAdminReceiver result = new BaseDeviceAdminReceiver();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see dagger.MembersInjector#injectMembers(java.lang.Object)
     */
    @Override public void injectMembers(BaseDeviceAdminReceiver object) {
        // Writes package-private fields directly, which is possible because the adapter and the
        // receiver share a package.
        object.mConfig = mConfig.get();
        object.mDeviceManager = mDeviceManager.get();
        object.mLogger = mLogger.get();
        object.mBus = mBus.get();
    }
}
