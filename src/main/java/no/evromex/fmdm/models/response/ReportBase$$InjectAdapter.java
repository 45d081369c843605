/*
 * Supplies ReportBase instances and fills their injected Config and Functions fields for Dagger.
 * attach must run first: it looks up both bindings by their class-name keys through the Linker,
 * and get and injectMembers read from them. getDependencies lists both bindings as
 * member-injection dependencies and none as constructor dependencies. get builds a ReportBase with
 * its no-argument constructor and then injects its members.
 */
package no.evromex.fmdm.models.response;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

public final class ReportBase$$InjectAdapter extends Binding<ReportBase> implements Provider<ReportBase>, MembersInjector<ReportBase> {
  private Binding<Config> mConfig;
  private Binding<Functions> mFunctions;

  public ReportBase$$InjectAdapter() {
    // The false argument marks this binding as not a singleton, so each call to get creates a new
    // ReportBase.
    super("no.evromex.fmdm.models.response.ReportBase", "members/no.evromex.fmdm.models.response.ReportBase", false, ReportBase.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", ReportBase.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", ReportBase.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mFunctions);
  }

  @Override
  public ReportBase get() {
    ReportBase result = new ReportBase();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ReportBase object) {
    object.mConfig = mConfig.get();
    object.mFunctions = mFunctions.get();
  }
}
