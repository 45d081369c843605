/*
 * Gives Dagger 1 the field injection for ReportRequest. attach looks up the Config and Functions
 * bindings by key through the linker, and getDependencies reports them as members-injection
 * dependencies. injectMembers then copies each binding's current instance into the request's
 * fields. attach must run before injectMembers, because both bindings are null until then.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

public final class ReportRequest$$InjectAdapter extends Binding<ReportRequest> implements MembersInjector<ReportRequest> {
  private Binding<Config> mConfig;
  private Binding<Functions> mFunctions;

  public ReportRequest$$InjectAdapter() {
    // A null provide key means this adapter offers no Provider for ReportRequest, only members
    // injection.
    super(null, "members/no.evromex.fmdm.models.request.ReportRequest", false, ReportRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", ReportRequest.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", ReportRequest.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mFunctions);
  }

  @Override
  public void injectMembers(ReportRequest object) {
    object.mConfig = mConfig.get();
    object.mFunctions = mFunctions.get();
  }
}
