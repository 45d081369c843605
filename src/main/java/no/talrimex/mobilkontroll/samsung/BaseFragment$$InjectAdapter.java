package no.talrimex.mobilkontroll.samsung;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

/**
 * A binding {@code BaseFragment$$InjectAdapter} used to inject members on instances of {@code BaseFragment}.
 */
public final class BaseFragment$$InjectAdapter extends Binding<BaseFragment> implements Provider<BaseFragment>, MembersInjector<BaseFragment> {
  private Binding<ILog> mLogger;
  private Binding<MainThreadBus> mBus;
  private Binding<Config> mConfig;
  private Binding<DeviceManager> mDeviceManager;
  private Binding<FileCache> mFileCache;

  public BaseFragment$$InjectAdapter() {
    // The provide key and members key, not a singleton.
    super("no.talrimex.mobilkontroll.samsung.BaseFragment", "members/no.talrimex.mobilkontroll.samsung.BaseFragment", false, BaseFragment.class);
  }

  /**
   * Used internally by Dagger to inject bindings based on the information provided by
   * {@code BaseFragment$$InjectAdapter#getDependencies()}.
   *
   * @param linker the linker from the {@link Dagger} used to link the bindings
   */
  @Override
  public void attach(Linker linker) {
    // The keys must match the types the application module provides.
    mLogger = (Binding<ILog>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.ILog", BaseFragment.class, getClass().getClassLoader());
    mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", BaseFragment.class, getClass().getClassLoader());
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", BaseFragment.class, getClass().getClassLoader());
    mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", BaseFragment.class, getClass().getClassLoader());
    mFileCache = (Binding<FileCache>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.FileCache", BaseFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger to inject bindings based on the injections returned by
   * {@code BaseFragment$$InjectAdapter#attach(Dagger.Linker)}.
   *
   * @param getBindings the set used to request injections
   * @param injectMembersBindings the set used to request injections for members
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members bindings, as there is no injected constructor.
    injectMembersBindings.add(mLogger);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDeviceManager);
    injectMembersBindings.add(mFileCache);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BaseFragment get() {
    // Creates the fragment and fills it at once. Fragments the system recreates get injected in
    // onCreate instead.
    BaseFragment result = new BaseFragment();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(BaseFragment object) {
    // Plain field writes; they need the public or package-visible fields of BaseFragment.
    object.mLogger = mLogger.get();
    object.mBus = mBus.get();
    object.mConfig = mConfig.get();
    object.mDeviceManager = mDeviceManager.get();
    object.mFileCache = mFileCache.get();
  }
}
