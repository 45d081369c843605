/*
 * Dagger 1 binding that builds a RegisterGlobalSecurityCodeRequest and fills its three @Inject
 * fields. attach looks up bindings for Config, DeviceManager and Functions through the Linker, and
 * getDependencies reports them. get or injectMembers then reads one value from each binding.
 * attach has to run before get or injectMembers, because the three binding fields stay null until
 * then.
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

public final class RegisterGlobalSecurityCodeRequest$$InjectAdapter extends Binding<RegisterGlobalSecurityCodeRequest> implements Provider<RegisterGlobalSecurityCodeRequest>, MembersInjector<RegisterGlobalSecurityCodeRequest> {
  private Binding<Config> mConfig;
  private Binding<DeviceManager> mDeviceManager;
  private Binding<Functions> mFunctions;

  public RegisterGlobalSecurityCodeRequest$$InjectAdapter() {
    // The binding is registered under both a provider key and a "members/" key and is not a
    // singleton, so each get call returns a new request.
    super("no.evromex.fmdm.models.request.RegisterGlobalSecurityCodeRequest", "members/no.evromex.fmdm.models.request.RegisterGlobalSecurityCodeRequest", false, RegisterGlobalSecurityCodeRequest.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", RegisterGlobalSecurityCodeRequest.class, getClass().getClassLoader());
    mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", RegisterGlobalSecurityCodeRequest.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", RegisterGlobalSecurityCodeRequest.class, getClass().getClassLoader());
  }

  /**
   * All three dependencies go into the members set and none into the get set. The target has a
   * no-argument constructor and receives these values only through field injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDeviceManager);
    injectMembersBindings.add(mFunctions);
  }

  @Override public RegisterGlobalSecurityCodeRequest get() {
    RegisterGlobalSecurityCodeRequest result = new RegisterGlobalSecurityCodeRequest();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(RegisterGlobalSecurityCodeRequest object) {
    // Each linked binding's get supplies the value that is written straight into the
    // package-visible field.
    object.mConfig = mConfig.get();
    object.mDeviceManager = mDeviceManager.get();
    object.mFunctions = mFunctions.get();
  }
}
