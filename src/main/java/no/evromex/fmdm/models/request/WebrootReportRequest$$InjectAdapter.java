/*
 * Members-only Dagger binding for WebrootReportRequest. It has a null provide key and no get
 * method, because the request has no no-argument constructor; the binding can only fill an
 * instance that already exists. attach resolves Config, DeviceManager and Functions,
 * getDependencies reports them, and injectMembers copies one instance of each into the request's
 * transient fields.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

/**
 * A {@link Binding} implementation for {@link WebrootReportRequest}.
 */
public final class WebrootReportRequest$$InjectAdapter extends Binding<WebrootReportRequest>
        implements MembersInjector<WebrootReportRequest> {

    private Binding<Config> mConfig;
    private Binding<DeviceManager> mDeviceManager;
    private Binding<Functions> mFunctions;

    public WebrootReportRequest$$InjectAdapter() {
        // The null provide key means the graph cannot create this type through this adapter, only
        // inject into it.
        super(null, "members/" + "no.evromex.fmdm.models.request.WebrootReportRequest",
                false, WebrootReportRequest.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each dependency is resolved by its class-name key; the request class is passed as the
        // requiring object.
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", WebrootReportRequest.class, getClass().getClassLoader());
        mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", WebrootReportRequest.class, getClass().getClassLoader());
        mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", WebrootReportRequest.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are members dependencies, so they must be linked before injectMembers is
        // called.
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mDeviceManager);
        injectMembersBindings.add(mFunctions);
    }

    @Override
    public void injectMembers(WebrootReportRequest object) {
        // Writes package-private fields directly; this is the path the request's constructor
        // reaches through the application's inject call.
        object.mConfig = mConfig.get();
        object.mDeviceManager = mDeviceManager.get();
        object.mFunctions = mFunctions.get();
    }
}
