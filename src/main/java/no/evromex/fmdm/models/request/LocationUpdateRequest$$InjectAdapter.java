/*
 * Dagger binding that supplies the Config field of LocationUpdateRequest: attach requests the
 * Config binding from the linker, getDependencies reports it as a field dependency, and
 * injectMembers assigns its value to the object passed in.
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
public final class LocationUpdateRequest$$InjectAdapter extends Binding<LocationUpdateRequest>
    implements MembersInjector<LocationUpdateRequest> {
  private Binding<Config> mConfig;

  public LocationUpdateRequest$$InjectAdapter() {
    // With no provide key this binding can only inject into an existing LocationUpdateRequest,
    // such as the one calling inject(this) in its constructor.
    super(null, "members/no.evromex.fmdm.models.request.LocationUpdateRequest", false,
        LocationUpdateRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding(
        "no.talrimex.mobilkontroll.samsung.global.Config",
        LocationUpdateRequest.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(LocationUpdateRequest object) {
    object.mConfig = mConfig.get();
  }
}
