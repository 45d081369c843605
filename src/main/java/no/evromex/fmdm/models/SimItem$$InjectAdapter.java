/*
 * Dagger members-injection binding for SimItem. attach asks the linker for the MainThreadBus
 * binding by its key, and getDependencies reports that binding as a members dependency.
 * injectMembers then writes the resolved bus into SimItem's package-visible mBus field. attach
 * must run before injectMembers, or mBus is still null there.
 */
package no.evromex.fmdm.models;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;

public final class SimItem$$InjectAdapter extends Binding<SimItem> implements MembersInjector<SimItem> {
  private Binding<MainThreadBus> mBus;

  public SimItem$$InjectAdapter() {
    super(null, "members/no.evromex.fmdm.models.SimItem", false, SimItem.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", SimItem.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(SimItem object) {
    object.mBus = mBus.get();
  }
}
