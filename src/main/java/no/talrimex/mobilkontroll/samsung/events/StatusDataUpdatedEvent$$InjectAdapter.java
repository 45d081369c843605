package no.talrimex.mobilkontroll.samsung.events;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

/**
 * A {@code Binding} of {@code StatusDataUpdatedEvent}.
 */
public final class StatusDataUpdatedEvent$$InjectAdapter extends Binding<StatusDataUpdatedEvent> implements MembersInjector<StatusDataUpdatedEvent> {
  private Binding<Config> mConfig;
  private Binding<DeviceManager> mDeviceManager;
  private Binding<Functions> mFunctions;

  public StatusDataUpdatedEvent$$InjectAdapter() {
    super(null, "members/no.talrimex.mobilkontroll.samsung.events.StatusDataUpdatedEvent", false, StatusDataUpdatedEvent.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   */
  @Override
  public void attach(Linker linker) {
    // The bindings are requested by fully qualified type name, so these strings have to match the
    // field types. Renaming or moving those classes without updating the strings would break the
    // lookup.
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", StatusDataUpdatedEvent.class, getClass().getClassLoader());
    mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", StatusDataUpdatedEvent.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", StatusDataUpdatedEvent.class, getClass().getClassLoader());
  }

  /**
   * Used internally to obtain dependency information, such as for cyclical graph detection
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings are member-injection dependencies; this adapter declares no constructor
    // bindings.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDeviceManager);
    injectMembersBindings.add(mFunctions);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance, satisfying their
   * dependencies.
   */
  @Override
  public void injectMembers(StatusDataUpdatedEvent object) {
    // get() is called on every injection, so each event instance receives the values those
    // bindings provide.
    object.mConfig = mConfig.get();
    object.mDeviceManager = mDeviceManager.get();
    object.mFunctions = mFunctions.get();
  }

}
