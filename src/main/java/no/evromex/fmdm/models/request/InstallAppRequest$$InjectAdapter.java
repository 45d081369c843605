/*
 * Lets Dagger provide InstallAppRequest objects and inject their one dependency, Config. attach
 * fetches the Config binding from the Linker. getDependencies reports it. get and injectMembers
 * use it to set the request's mConfig field. attach must be called before the binding field is
 * read.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.global.Config;

/**
 * A {@code Binding<InstallAppRequest>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the InstallAppRequest class members.
 * <li>Delegating provision to the InstallAppRequest class members.
 * </ul>
 */
public final class InstallAppRequest$$InjectAdapter extends Binding<InstallAppRequest> implements Provider<InstallAppRequest>, MembersInjector<InstallAppRequest> {
    /**
     * Filled by attach; injectMembers reads it on each call.
     */
    private Binding<Config> mConfig;

    public InstallAppRequest$$InjectAdapter() {
        // Both keys are given, so the graph can create instances with get and can also inject
        // existing ones; false marks it as not a singleton.
        super("no.evromex.fmdm.models.request.InstallAppRequest", "members/no.evromex.fmdm.models.request.InstallAppRequest", false, InstallAppRequest.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", InstallAppRequest.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Config is the only dependency, because InstallAppRequest has only one injected field.
        injectMembersBindings.add(mConfig);
    }

    @Override public InstallAppRequest get() {
        // The constructor already reads mConfig after injecting itself, so the object is usable
        // before injectMembers runs again here.
        InstallAppRequest result = new InstallAppRequest();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(InstallAppRequest object) {
        object.mConfig = mConfig.get();
    }
}
