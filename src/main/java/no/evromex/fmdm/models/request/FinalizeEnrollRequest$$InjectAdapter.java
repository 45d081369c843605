/*
 * Dagger binding that only injects the Config, DeviceManager and Functions fields of an existing
 * FinalizeEnrollRequest. The provide key given to the superclass is null and no Provider is
 * implemented, which matches the class having only a constructor with arguments. attach must
 * resolve the three bindings through the linker before injectMembers reads them. getDependencies
 * lists them as member-injection dependencies.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

public final class FinalizeEnrollRequest$$InjectAdapter extends Binding<FinalizeEnrollRequest> implements MembersInjector<FinalizeEnrollRequest> {
  private Binding<Config> mConfig;
  private Binding<DeviceManager> mDeviceManager;
  private Binding<Functions> mFunctions;

  public FinalizeEnrollRequest$$InjectAdapter() {
    super(null, "members/no.evromex.fmdm.models.request.FinalizeEnrollRequest", false, FinalizeEnrollRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", FinalizeEnrollRequest.class, getClass().getClassLoader());
    mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", FinalizeEnrollRequest.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", FinalizeEnrollRequest.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDeviceManager);
    injectMembersBindings.add(mFunctions);
  }

  @Override
  public void injectMembers(FinalizeEnrollRequest object) {
    object.mConfig = mConfig.get();
    object.mDeviceManager = mDeviceManager.get();
    object.mFunctions = mFunctions.get();
  }
}
