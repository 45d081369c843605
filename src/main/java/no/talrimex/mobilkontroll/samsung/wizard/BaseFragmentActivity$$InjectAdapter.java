/*
 * Supplies the six injected fields of BaseFragmentActivity through Dagger 1's binding scheme. The
 * linker first calls attach, which resolves one binding per field type by its key. getDependencies
 * then reports all of those bindings as members-injection dependencies. injectMembers copies each
 * binding's current value into the matching field. The binding fields stay null until attach has
 * run, so injectMembers and get only work after linking; get builds a fresh instance with the
 * no-arg constructor and injects it.
 */
package no.talrimex.mobilkontroll.samsung.wizard;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper;

public final class BaseFragmentActivity$$InjectAdapter extends Binding<BaseFragmentActivity> implements Provider<BaseFragmentActivity>, MembersInjector<BaseFragmentActivity> {
    /**
     * Holds one binding per injected field of the activity; each is set in attach and read in
     * injectMembers.
     */
    private Binding<ILog> mLogger;
    private Binding<MainThreadBus> mBus;
    private Binding<Config> mConfig;
    private Binding<DeviceManager> mDeviceManager;
    private Binding<Functions> mFunctions;
    private Binding<ScheduleHelper> mScheduleHelper;

    public BaseFragmentActivity$$InjectAdapter() {
        // The first key is the provide key and the second the members-injection key. false marks
        // the binding as not a singleton, so each get call builds a new instance.
        super("no.talrimex.mobilkontroll.samsung.wizard.BaseFragmentActivity", "members/no.talrimex.mobilkontroll.samsung.wizard.BaseFragmentActivity", false, BaseFragmentActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name. BaseFragmentActivity.class is passed as the
        // requester, and this adapter's class loader is used for loading.
        mLogger = (Binding<ILog>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.ILog", BaseFragmentActivity.class, getClass().getClassLoader());
        mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", BaseFragmentActivity.class, getClass().getClassLoader());
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", BaseFragmentActivity.class, getClass().getClassLoader());
        mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", BaseFragmentActivity.class, getClass().getClassLoader());
        mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", BaseFragmentActivity.class, getClass().getClassLoader());
        mScheduleHelper = (Binding<ScheduleHelper>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper", BaseFragmentActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go into the members-injection set and none into getBindings, because the no-arg
        // constructor needs nothing and only the fields depend on these bindings.
        injectMembersBindings.add(mLogger);
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mDeviceManager);
        injectMembersBindings.add(mFunctions);
        injectMembersBindings.add(mScheduleHelper);
    }

    @Override
    public BaseFragmentActivity get() {
        // Construction and field injection happen in two steps, so injectMembers can also be
        // called alone on an instance created elsewhere.
        BaseFragmentActivity result = new BaseFragmentActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(BaseFragmentActivity object) {
        // Fields are assigned in declaration order; whether each get returns a shared or a new
        // object depends on that type's own binding.
        object.mLogger = mLogger.get();
        object.mBus = mBus.get();
        object.mConfig = mConfig.get();
        object.mDeviceManager = mDeviceManager.get();
        object.mFunctions = mFunctions.get();
        object.mScheduleHelper = mScheduleHelper.get();
    }

}
