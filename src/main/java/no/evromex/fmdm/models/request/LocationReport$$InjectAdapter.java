/*
 * Injects the Config dependency into existing LocationReport objects; it cannot create them.
 * attach fetches the Config binding, getDependencies reports it, and injectMembers assigns it.
 * LocationReport has no no-argument constructor, so its objects are made by callers and injected
 * afterwards.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.global.Config;

/**
 * A {@code Binding<LocationReport>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the LocationReport class members.
 * </ul>
 */
public final class LocationReport$$InjectAdapter extends Binding<LocationReport> implements MembersInjector<LocationReport> {
    /**
     * Null until attach runs.
     */
    private Binding<Config> mConfig;

    public LocationReport$$InjectAdapter() {
        // The provide key is null, so the graph has no binding that builds LocationReport; only
        // the members key is registered.
        super(null, "members/no.evromex.fmdm.models.request.LocationReport", false, LocationReport.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // The Config binding is looked up through this adapter's class loader.
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", LocationReport.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mConfig);
    }

    @Override public void injectMembers(LocationReport object) {
        // Sets the field again; the LocationReport constructor has already injected and used it.
        object.mConfig = mConfig.get();
    }
}
