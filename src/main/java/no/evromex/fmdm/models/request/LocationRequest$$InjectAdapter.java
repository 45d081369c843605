/*
 * Dagger binding that supplies the Config field of LocationRequest: attach asks the linker for the
 * Config binding, getDependencies reports it so the graph links it before use, and injectMembers
 * copies its current value into a given object.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.global.Config;

/**
 * INTERNAL. DO NOT USE.
 */
public final class LocationRequest$$InjectAdapter extends Binding<LocationRequest>
    implements MembersInjector<LocationRequest> {
  private Binding<Config> mConfig;

  public LocationRequest$$InjectAdapter() {
    // The null provide key means this binding only injects objects built elsewhere, as
    // LocationRequest does through inject(this); it never creates one.
    super(null, "members/no.evromex.fmdm.models.request.LocationRequest", false,
        LocationRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding(
        "no.talrimex.mobilkontroll.samsung.global.Config", LocationRequest.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(LocationRequest object) {
    object.mConfig = mConfig.get();
  }
}
