/*
 * Dagger binding that both creates and injects PushTask. attach resolves the bus, logger and
 * config bindings by their type keys, and getDependencies lists them as member-injection
 * dependencies. get builds an instance with the no-argument constructor, and injectMembers then
 * copies the three resolved values into its fields.
 */
package no.evromex.fmdm.models;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

public final class PushTask$$InjectAdapter extends Binding<PushTask> implements Provider<PushTask>, MembersInjector<PushTask> {
  private Binding<MainThreadBus> mBus;
  private Binding<ILog> mLogger;
  private Binding<Config> mConfig;

  public PushTask$$InjectAdapter() {
    // Unlike the EulaItem binding, a provide key is given here, so the graph can hand out PushTask
    // instances through get.
    super("no.evromex.fmdm.models.PushTask", "members/no.evromex.fmdm.models.PushTask", false, PushTask.class);
  }

  @Override
  public void attach(Linker linker) {
      mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus",
              PushTask.class, getClass().getClassLoader());
      mLogger = (Binding<ILog>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.ILog",
              PushTask.class, getClass().getClassLoader());
      mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config",
              PushTask.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(mBus);
      injectMembersBindings.add(mLogger);
      injectMembersBindings.add(mConfig);
  }

  @Override
  public PushTask get() {
    PushTask result = new PushTask();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PushTask object) {
      object.mBus = mBus.get();
      object.mLogger = mLogger.get();
      object.mConfig = mConfig.get();
  }
}
