/*
 * Dagger binding that gives EulaItem member injection only: attach must run first to resolve the
 * MainThreadBus binding, getDependencies reports it so the graph can link it, and injectMembers
 * then writes the bus into mBus.
 */
package no.evromex.fmdm.models;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;

public final class EulaItem$$InjectAdapter extends Binding<EulaItem> implements MembersInjector<EulaItem> {
  private Binding<MainThreadBus> mBus;

  public EulaItem$$InjectAdapter() {
    // The null provide key means this binding never constructs EulaItem itself; it only fills
    // fields of an instance created elsewhere.
    super(null, "members/no.evromex.fmdm.models.EulaItem", false, EulaItem.class);
  }

  @Override
  public void attach(Linker linker) {
      mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus",
              EulaItem.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(EulaItem object) {
      object.mBus = mBus.get();
  }
}
