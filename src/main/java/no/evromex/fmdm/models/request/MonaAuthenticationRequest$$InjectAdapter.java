/*
 * Dagger binding for MonaAuthenticationRequest that can create instances and fill their Config,
 * DeviceManager and Functions fields. attach asks the linker for all three bindings,
 * getDependencies reports them as field dependencies so they are linked first, and get builds an
 * object with the no-argument constructor before injectMembers assigns each field from its
 * binding.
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

/**
 * INTERNAL. DO NOT USE.
 */
public final class MonaAuthenticationRequest$$InjectAdapter extends Binding<MonaAuthenticationRequest>
    implements Provider<MonaAuthenticationRequest>, MembersInjector<MonaAuthenticationRequest> {
  private Binding<Config> mConfig;
  private Binding<DeviceManager> mDeviceManager;
  private Binding<Functions> mFunctions;

  public MonaAuthenticationRequest$$InjectAdapter() {
    // A provide key plus a members key lets the graph both supply new objects and inject existing
    // ones.
    super("no.evromex.fmdm.models.request.MonaAuthenticationRequest",
        "members/no.evromex.fmdm.models.request.MonaAuthenticationRequest", false,
        MonaAuthenticationRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding(
        "no.talrimex.mobilkontroll.samsung.global.Config", MonaAuthenticationRequest.class,
        getClass().getClassLoader());
    mDeviceManager = (Binding<DeviceManager>) linker.requestBinding(
        "no.talrimex.mobilkontroll.samsung.dm.DeviceManager", MonaAuthenticationRequest.class,
        getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding(
        "no.talrimex.mobilkontroll.samsung.global.Functions", MonaAuthenticationRequest.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDeviceManager);
    injectMembersBindings.add(mFunctions);
  }

  @Override
  public MonaAuthenticationRequest get() {
    MonaAuthenticationRequest result = new MonaAuthenticationRequest();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MonaAuthenticationRequest object) {
    // Each field gets the current value of its own binding; attach must have run first, or these
    // bindings are still null.
    object.mConfig = mConfig.get();
    object.mDeviceManager = mDeviceManager.get();
    object.mFunctions = mFunctions.get();
  }
}
