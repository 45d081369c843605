/*
 * Dagger members-injection binding for VirusItem. attach resolves the MainThreadBus binding from
 * the linker, and getDependencies lists it among the members dependencies. injectMembers then
 * assigns the bus to VirusItem's package-visible mBus field. injectMembers relies on attach having
 * run first; otherwise mBus is still null there.
 */
package no.evromex.fmdm.models;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;

public final class VirusItem$$InjectAdapter extends Binding<VirusItem> implements MembersInjector<VirusItem> {
  private Binding<MainThreadBus> mBus;

  public VirusItem$$InjectAdapter() {
    super(null, "members/no.evromex.fmdm.models.VirusItem", false, VirusItem.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", VirusItem.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(VirusItem object) {
    object.mBus = mBus.get();
  }
}
