/*
 * Hands the change-security-code preference its event bus from the dependency graph: attach looks
 * up the bus binding through the Linker, getDependencies lists it as needed for field injection,
 * and injectMembers copies its value into mBus. attach has to run first, or the held binding is
 * still null.
 */
package no.evromex.fmdm.customviews;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;

public final class ChangeSecuritycodePreference$$InjectAdapter extends Binding<ChangeSecuritycodePreference> implements MembersInjector<ChangeSecuritycodePreference> {
  private Binding<MainThreadBus> mBus;

  public ChangeSecuritycodePreference$$InjectAdapter() {
    // There is no provide key and the singleton flag is false, so this binding only fills fields
    // of an instance created elsewhere.
    super(null, "members/no.evromex.fmdm.customviews.ChangeSecuritycodePreference", false, ChangeSecuritycodePreference.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<MainThreadBus>)linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", ChangeSecuritycodePreference.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(ChangeSecuritycodePreference object) {
    object.mBus = mBus.get();
  }

}
