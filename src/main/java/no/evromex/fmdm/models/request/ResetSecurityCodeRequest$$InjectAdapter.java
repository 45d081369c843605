/*
 * Wires Dagger 1 injection for ResetSecurityCodeRequest. attach resolves the Config binding,
 * getDependencies reports it, and get constructs the request and assigns its mConfig. attach must
 * run first, because the binding is null until then.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.global.Config;

public final class ResetSecurityCodeRequest$$InjectAdapter extends Binding<ResetSecurityCodeRequest> implements Provider<ResetSecurityCodeRequest>, MembersInjector<ResetSecurityCodeRequest> {
  private Binding<Config> mConfig;

  public ResetSecurityCodeRequest$$InjectAdapter() {
    super("no.evromex.fmdm.models.request.ResetSecurityCodeRequest", "members/no.evromex.fmdm.models.request.ResetSecurityCodeRequest", false, ResetSecurityCodeRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", ResetSecurityCodeRequest.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
  }

  @Override
  public ResetSecurityCodeRequest get() {
    // The constructor already asks the application to inject this object and reads mConfig, and
    // the next line assigns mConfig again from this binding.
    ResetSecurityCodeRequest result = new ResetSecurityCodeRequest();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ResetSecurityCodeRequest object) {
    object.mConfig = mConfig.get();
  }
}
