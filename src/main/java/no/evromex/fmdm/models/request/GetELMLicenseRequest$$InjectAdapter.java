/*
 * Lets Dagger's object graph create and fill GetELMLicenseRequest objects. attach looks up the
 * Config and Functions bindings through the Linker, and getDependencies reports them so the graph
 * can link them. get and injectMembers then copy the bindings' current values into the request's
 * package-private fields. attach must run before get or injectMembers, because both read the
 * binding fields that attach sets.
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
 * A {@code Binding<GetELMLicenseRequest>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the GetELMLicenseRequest class members.
 * <li>Delegating provision to the GetELMLicenseRequest class members.
 * </ul>
 */
public final class GetELMLicenseRequest$$InjectAdapter extends Binding<GetELMLicenseRequest> implements Provider<GetELMLicenseRequest>, MembersInjector<GetELMLicenseRequest> {
    /**
     * Null until attach runs; injectMembers asks this binding for a value on every call.
     */
    private Binding<Config> mConfig;
    private Binding<Functions> mFunctions;

    public GetELMLicenseRequest$$InjectAdapter() {
        // The first key lets the graph provide whole instances, and the second lets it inject
        // members into existing ones; false marks the binding as not a singleton.
        super("no.evromex.fmdm.models.request.GetELMLicenseRequest", "members/no.evromex.fmdm.models.request.GetELMLicenseRequest", false, GetELMLicenseRequest.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // GetELMLicenseRequest is passed as the requester, so a missing binding is reported
        // against that class.
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", GetELMLicenseRequest.class, getClass().getClassLoader());
        mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", GetELMLicenseRequest.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both are member dependencies, because the request is built with its no-argument
        // constructor.
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mFunctions);
    }

    @Override public GetELMLicenseRequest get() {
        // The constructor already injects itself through the application; injectMembers then sets
        // the same two fields again.
        GetELMLicenseRequest result = new GetELMLicenseRequest();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(GetELMLicenseRequest object) {
        object.mConfig = mConfig.get();
        object.mFunctions = mFunctions.get();
    }
}
