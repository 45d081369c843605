/*
 * Dagger binding that creates EulaReport objects and injects their Config and Functions fields.
 * attach resolves both bindings through the linker, and getDependencies reports them as
 * member-injection dependencies. injectMembers copies their values, so it depends on attach having
 * run. get builds the report with its no-argument constructor, which already asks the application
 * to inject it, then injects it again here.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

public final class EulaReport$$InjectAdapter extends Binding<EulaReport> implements Provider<EulaReport>, MembersInjector<EulaReport> {
  private Binding<Config> mConfig;
  private Binding<Functions> mFunctions;

  public EulaReport$$InjectAdapter() {
    super("no.evromex.fmdm.models.request.EulaReport", "members/no.evromex.fmdm.models.request.EulaReport", false, EulaReport.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", EulaReport.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", EulaReport.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mFunctions);
  }

  @Override
  public EulaReport get() {
    EulaReport result = new EulaReport();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EulaReport object) {
    object.mConfig = mConfig.get();
    object.mFunctions = mFunctions.get();
  }
}
