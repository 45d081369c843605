/*
 * Dagger binding for TDCommunicationService. attach asks the linker for the Config and
 * MainThreadBus bindings, getDependencies lists both as member-injection dependencies, and
 * injectMembers copies their current values into the service's fields. get builds a service with
 * the no-argument constructor and injects it straight away.
 */
package com.garravel.android.aidl;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;

public final class TDCommunicationService$$InjectAdapter extends Binding<TDCommunicationService> implements Provider<TDCommunicationService>, MembersInjector<TDCommunicationService> {
  private Binding<Config> mConfig;
  private Binding<MainThreadBus> mBus;

  public TDCommunicationService$$InjectAdapter() {
    // The first key is the provides key and the second the members key; false marks the binding as
    // not a singleton, so each get returns a new service.
    super("com.garravel.android.aidl.TDCommunicationService", "members/com.garravel.android.aidl.TDCommunicationService", false, TDCommunicationService.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", TDCommunicationService.class, getClass().getClassLoader());
    mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", TDCommunicationService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mBus);
  }

  @Override
  public TDCommunicationService get() {
    TDCommunicationService result = new TDCommunicationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TDCommunicationService object) {
    // attach must have run first, since these fields are null until the linker supplies the
    // bindings.
    object.mConfig = mConfig.get();
    object.mBus = mBus.get();
  }

}
