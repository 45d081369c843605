/*
 * Connects GetTaskRequest to Dagger's object graph through three member bindings: Config,
 * DeviceManager and Functions. attach requests each binding from the Linker by type key.
 * getDependencies reports all three, so the graph can check and link them. get creates a request
 * with the no-argument constructor and injects it. injectMembers assigns each field from its
 * binding's get. attach must run before get or injectMembers, since those read the bindings it
 * stores.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

/**
 * A {@code Binding<GetTaskRequest>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the GetTaskRequest class members.
 * <li>Delegating provision to the GetTaskRequest class members.
 * </ul>
 */
public final class GetTaskRequest$$InjectAdapter extends Binding<GetTaskRequest> implements Provider<GetTaskRequest>, MembersInjector<GetTaskRequest> {
    /**
     * These three fields match the three injected fields of GetTaskRequest, one for one; each
     * stays null until attach.
     */
    private Binding<Config> mConfig;
    private Binding<DeviceManager> mDeviceManager;
    private Binding<Functions> mFunctions;

    public GetTaskRequest$$InjectAdapter() {
        // false for singleton means every get call builds a new request.
        super("no.evromex.fmdm.models.request.GetTaskRequest", "members/no.evromex.fmdm.models.request.GetTaskRequest", false, GetTaskRequest.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", GetTaskRequest.class, getClass().getClassLoader());
        // The DeviceManager binding is what GetTaskRequest needs beyond the other requests, for
        // its lockability flag.
        mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", GetTaskRequest.class, getClass().getClassLoader());
        mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", GetTaskRequest.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are listed as member dependencies, not constructor ones; getBindings stays
        // empty.
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mDeviceManager);
        injectMembersBindings.add(mFunctions);
    }

    @Override
    public GetTaskRequest get() {
        // The constructor already injects itself and reads these dependencies; injectMembers below
        // assigns the fields a second time.
        GetTaskRequest result = new GetTaskRequest();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(GetTaskRequest object) {
        // The order of the three assignments does not matter, since each only copies one binding's
        // value into its own field.
        object.mConfig = mConfig.get();
        object.mDeviceManager = mDeviceManager.get();
        object.mFunctions = mFunctions.get();
    }
}
