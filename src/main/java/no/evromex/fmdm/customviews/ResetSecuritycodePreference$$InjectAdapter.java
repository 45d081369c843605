/*
 * Gives the reset-security-code preference its event bus from the dependency graph: attach looks
 * up the bus binding through the Linker, getDependencies lists it as needed for field injection,
 * and injectMembers copies its value into mBus, which works only once attach has run.
 */
package no.evromex.fmdm.customviews;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;

public final class ResetSecuritycodePreference$$InjectAdapter extends Binding<ResetSecuritycodePreference> implements MembersInjector<ResetSecuritycodePreference> {
  private Binding<MainThreadBus> mBus;

  public ResetSecuritycodePreference$$InjectAdapter() {
    super(null, "members/no.evromex.fmdm.customviews.ResetSecuritycodePreference", false, ResetSecuritycodePreference.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<MainThreadBus>)linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", ResetSecuritycodePreference.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(ResetSecuritycodePreference object) {
    object.mBus = mBus.get();
  }

}
