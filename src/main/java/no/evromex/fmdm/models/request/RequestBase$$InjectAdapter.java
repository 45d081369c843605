/*
 * Lets Dagger 1 both create and field-inject RequestBase. attach resolves Config, DeviceManager
 * and Functions through the linker, and getDependencies lists them as members-injection
 * dependencies. get builds a new instance and then fills its fields. attach must run before get or
 * injectMembers, because the bindings are null until then.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

public final class RequestBase$$InjectAdapter extends Binding<RequestBase> implements Provider<RequestBase>, MembersInjector<RequestBase> {
  private Binding<Config> mConfig;
  private Binding<DeviceManager> mDeviceManager;
  private Binding<Functions> mFunctions;

  public RequestBase$$InjectAdapter() {
    // Giving both a provide key and a members key lets RequestBase be supplied as a dependency and
    // also be field-injected after it is constructed.
    super("no.evromex.fmdm.models.request.RequestBase", "members/no.evromex.fmdm.models.request.RequestBase", false, RequestBase.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", RequestBase.class, getClass().getClassLoader());
    mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", RequestBase.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", RequestBase.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDeviceManager);
    injectMembersBindings.add(mFunctions);
  }

  @Override
  public RequestBase get() {
    // The no-argument constructor already calls the application's inject on the new object, and
    // injectMembers then assigns the three fields again from these bindings.
    RequestBase result = new RequestBase();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RequestBase object) {
    object.mConfig = mConfig.get();
    object.mDeviceManager = mDeviceManager.get();
    object.mFunctions = mFunctions.get();
  }
}
