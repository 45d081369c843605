/*
 * Dagger binding for PerformActionRequest that can create instances and fill their Config and
 * Functions fields. attach requests both bindings from the linker, getDependencies reports them as
 * field dependencies, and get calls the no-argument constructor before injectMembers assigns the
 * two fields.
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
 * INTERNAL. DO NOT USE.
 */
public final class PerformActionRequest$$InjectAdapter extends Binding<PerformActionRequest>
    implements Provider<PerformActionRequest>, MembersInjector<PerformActionRequest> {
  private Binding<Config> mConfig;
  private Binding<Functions> mFunctions;

  public PerformActionRequest$$InjectAdapter() {
    // Setting both keys lets this binding provide new objects as well as inject into existing
    // ones.
    super("no.evromex.fmdm.models.request.PerformActionRequest",
        "members/no.evromex.fmdm.models.request.PerformActionRequest", false,
        PerformActionRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding(
        "no.talrimex.mobilkontroll.samsung.global.Config", PerformActionRequest.class,
        getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding(
        "no.talrimex.mobilkontroll.samsung.global.Functions", PerformActionRequest.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mFunctions);
  }

  @Override
  public PerformActionRequest get() {
    PerformActionRequest result = new PerformActionRequest();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PerformActionRequest object) {
    // Valid only after attach has filled both bindings; before that these calls throw
    // NullPointerException.
    object.mConfig = mConfig.get();
    object.mFunctions = mFunctions.get();
  }
}
