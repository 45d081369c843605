/*
 * Dagger binding for LongPINRequest that can both create instances and fill their Config field:
 * attach requests the Config binding, getDependencies reports it so it is linked first, get builds
 * an object and injectMembers assigns Config into it.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.global.Config;

/**
 * INTERNAL. DO NOT USE.
 */
public final class LongPINRequest$$InjectAdapter extends Binding<LongPINRequest>
    implements Provider<LongPINRequest>, MembersInjector<LongPINRequest> {
  private Binding<Config> mConfig;

  public LongPINRequest$$InjectAdapter() {
    // Both keys are set, so the graph can hand out new LongPINRequest objects as well as inject
    // existing ones.
    super("no.evromex.fmdm.models.request.LongPINRequest",
        "members/no.evromex.fmdm.models.request.LongPINRequest", false, LongPINRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding(
        "no.talrimex.mobilkontroll.samsung.global.Config", LongPINRequest.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
  }

  @Override
  public LongPINRequest get() {
    // Relies on the public no-argument constructor, then assigns mConfig from the linked binding
    // before returning.
    LongPINRequest result = new LongPINRequest();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LongPINRequest object) {
    object.mConfig = mConfig.get();
  }
}
