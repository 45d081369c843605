/*
 * Dagger binding that creates GetApplicationsRequest objects and fills their Config and Functions
 * fields. attach looks up both bindings by key through the linker, and getDependencies reports
 * them as dependencies of member injection. injectMembers copies their current values, so attach
 * must run before either get or injectMembers. get calls the no-argument constructor, which
 * already asks the application to inject the object, before injecting it again here.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

public final class GetApplicationsRequest$$InjectAdapter extends Binding<GetApplicationsRequest> implements Provider<GetApplicationsRequest>, MembersInjector<GetApplicationsRequest> {
  private Binding<Config> mConfig;
  private Binding<Functions> mFunctions;

  public GetApplicationsRequest$$InjectAdapter() {
    super("no.evromex.fmdm.models.request.GetApplicationsRequest", "members/no.evromex.fmdm.models.request.GetApplicationsRequest", false, GetApplicationsRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", GetApplicationsRequest.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", GetApplicationsRequest.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mFunctions);
  }

  @Override
  public GetApplicationsRequest get() {
    GetApplicationsRequest result = new GetApplicationsRequest();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GetApplicationsRequest object) {
    object.mConfig = mConfig.get();
    object.mFunctions = mFunctions.get();
  }
}
