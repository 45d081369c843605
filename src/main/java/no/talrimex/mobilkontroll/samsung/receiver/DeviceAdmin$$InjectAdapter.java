/*
 * Supplies DeviceAdmin instances to a Dagger object graph and fills their four injected fields.
 * The linker must call attach first: it asks for the Config, DeviceManager, ILog and MainThreadBus
 * bindings by key. getDependencies then reports those bindings to the graph. get builds a
 * DeviceAdmin with its no-argument constructor and hands it to injectMembers, which copies each
 * binding's value into the matching package-private field.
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
 * A binding representing DeviceAdmin's members.
 */

public final class DeviceAdmin$$InjectAdapter extends Binding<DeviceAdmin> implements Provider<DeviceAdmin>,
        MembersInjector<DeviceAdmin> {
    private Binding<Config> mConfig;
    private Binding<DeviceManager> mDeviceManager;
    private Binding<ILog> mLogger;
    private Binding<MainThreadBus> mBus;

    public DeviceAdmin$$InjectAdapter() {
        // The first key is the provides key and the second is the members key. The false argument
        // marks the binding as not a singleton, so each call to get() builds a new receiver.
        super("no.talrimex.mobilkontroll.samsung.receiver.DeviceAdmin",
                "members/no.talrimex.mobilkontroll.samsung.receiver.DeviceAdmin", false,
                DeviceAdmin.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each request names the dependency by its fully qualified key and gives DeviceAdmin as
        // the requester. The four binding fields stay null until this runs, so get and
        // injectMembers depend on attach having been called.
        mConfig = (Binding<Config>) linker.requestBinding(
                "no.talrimex.mobilkontroll.samsung.global.Config", DeviceAdmin.class, getClass().getClassLoader());
        mDeviceManager = (Binding<DeviceManager>) linker.requestBinding(
                "no.talrimex.mobilkontroll.samsung.dm.DeviceManager", DeviceAdmin.class, getClass().getClassLoader());
        mLogger = (Binding<ILog>) linker.requestBinding(
                "no.talrimex.mobilkontroll.samsung.helpers.ILog", DeviceAdmin.class, getClass().getClassLoader());
        mBus = (Binding<MainThreadBus>) linker.requestBinding(
                "no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", DeviceAdmin.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four bindings are listed as members-injection dependencies and none as get
        // dependencies. DeviceAdmin has no injected constructor, and its fields are set after it
        // is built.
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mDeviceManager);
        injectMembersBindings.add(mLogger);
        injectMembersBindings.add(mBus);
    }

    @Override
    public DeviceAdmin get() {
        DeviceAdmin result = new DeviceAdmin();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DeviceAdmin object) {
        // These direct field writes compile because the adapter sits in DeviceAdmin's package and
        // the fields have package access.
        object.mConfig = mConfig.get();
        object.mDeviceManager = mDeviceManager.get();
        object.mLogger = mLogger.get();
        object.mBus = mBus.get();
    }
}
