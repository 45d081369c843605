/*
 * Dagger 1 members injector for RegisterSecureEmailRequest. attach looks up bindings for Config,
 * Functions and DeviceManager, getDependencies reports them, and injectMembers writes one value
 * from each into the request's @Inject fields. attach has to run before injectMembers, because the
 * binding fields are null until then.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

public final class RegisterSecureEmailRequest$$InjectAdapter extends Binding<RegisterSecureEmailRequest> implements MembersInjector<RegisterSecureEmailRequest> {
  private Binding<Config> mConfig;
  private Binding<Functions> mFunctions;
  private Binding<DeviceManager> mDeviceManager;

  public RegisterSecureEmailRequest$$InjectAdapter() {
    // The provide key is null, so this binding only injects members and never constructs the
    // request. That matches a class whose only constructor takes an email argument.
    super(null, "members/no.evromex.fmdm.models.request.RegisterSecureEmailRequest", false, RegisterSecureEmailRequest.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", RegisterSecureEmailRequest.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", RegisterSecureEmailRequest.class, getClass().getClassLoader());
    mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", RegisterSecureEmailRequest.class, getClass().getClassLoader());
  }

  /**
   * Only the members set is filled, because the three values arrive through fields rather than
   * constructor parameters.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mFunctions);
    injectMembersBindings.add(mDeviceManager);
  }

  @Override public void injectMembers(RegisterSecureEmailRequest object) {
    object.mConfig = mConfig.get();
    object.mFunctions = mFunctions.get();
    object.mDeviceManager = mDeviceManager.get();
  }
}
