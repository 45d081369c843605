/*
 * Dagger binding for EnrollRequest that can both create instances and fill their Config,
 * DeviceManager and Functions fields. attach resolves the three bindings through the linker by
 * key, and getDependencies lists them as member-injection dependencies. injectMembers copies their
 * current values into the object's fields, so attach must have run first. The false superclass
 * argument leaves the binding unscoped.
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

public final class EnrollRequest$$InjectAdapter extends Binding<EnrollRequest> implements Provider<EnrollRequest>, MembersInjector<EnrollRequest> {
  private Binding<Config> mConfig;
  private Binding<DeviceManager> mDeviceManager;
  private Binding<Functions> mFunctions;

  public EnrollRequest$$InjectAdapter() {
    super("no.evromex.fmdm.models.request.EnrollRequest", "members/no.evromex.fmdm.models.request.EnrollRequest", false, EnrollRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", EnrollRequest.class, getClass().getClassLoader());
    mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", EnrollRequest.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", EnrollRequest.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDeviceManager);
    injectMembersBindings.add(mFunctions);
  }

  @Override
  public EnrollRequest get() {
    // Uses the no-argument constructor, which itself asks the application to inject the object,
    // and then injects members once more through this binding.
    EnrollRequest result = new EnrollRequest();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EnrollRequest object) {
    object.mConfig = mConfig.get();
    object.mDeviceManager = mDeviceManager.get();
    object.mFunctions = mFunctions.get();
  }
}
