/*
 * Lets Dagger build GetStatusRequest objects and inject their Config and Functions fields. attach
 * resolves both bindings by type key through the Linker. getDependencies lists them as member
 * dependencies. get builds a request with the no-argument constructor and passes it to
 * injectMembers, which assigns each field from its binding. attach has to run first, or the
 * binding fields read by get and injectMembers are still null.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

/**
 * A {@code Binding<GetStatusRequest>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the GetStatusRequest class members.
 * <li>Delegating provision to the GetStatusRequest class members.
 * </ul>
 */
public final class GetStatusRequest$$InjectAdapter extends Binding<GetStatusRequest> implements Provider<GetStatusRequest>, MembersInjector<GetStatusRequest> {
    /**
     * Both binding fields are filled by attach and read on every injectMembers call.
     */
    private Binding<Config> mConfig;
    private Binding<Functions> mFunctions;

    public GetStatusRequest$$InjectAdapter() {
        // A provide key and a members key are both given, so the graph can create instances as
        // well as inject existing ones; false means each get call builds a new object.
        super("no.evromex.fmdm.models.request.GetStatusRequest", "members/no.evromex.fmdm.models.request.GetStatusRequest", false, GetStatusRequest.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // The class loader of this adapter is used to load the bindings the keys name.
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", GetStatusRequest.class, getClass().getClassLoader());
        mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", GetStatusRequest.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Nothing goes into getBindings, because the constructor used by get takes no arguments.
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mFunctions);
    }

    @Override
    public GetStatusRequest get() {
        // Only the no-argument constructor is used here, so useShortTimeout stays false for
        // objects built this way.
        GetStatusRequest result = new GetStatusRequest();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(GetStatusRequest object) {
        // Overwrites the fields that the constructor's own inject call has already set.
        object.mConfig = mConfig.get();
        object.mFunctions = mFunctions.get();
    }
}
