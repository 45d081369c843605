package no.talrimex.mobilkontroll.samsung;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

/**
 * A binding {@code BaseActivity$$InjectAdapter} used to inject members on instances of {@code BaseActivity}.
 */
public final class BaseActivity$$InjectAdapter extends Binding<BaseActivity> implements Provider<BaseActivity>, MembersInjector<BaseActivity> {
  private Binding<ILog> mLogger;
  private Binding<MainThreadBus> mBus;
  private Binding<Config> mConfig;
  private Binding<Functions> mFunctions;
  private Binding<DeviceManager> mDeviceManager;
  private Binding<FileCache> mFileCache;

  public BaseActivity$$InjectAdapter() {
    // The provide key and members key, not a singleton.
    super("no.talrimex.mobilkontroll.samsung.BaseActivity", "members/no.talrimex.mobilkontroll.samsung.BaseActivity", false, BaseActivity.class);
  }

  /**
   * Used internally by Dagger to inject bindings based on the information provided by
   * {@code BaseActivity$$InjectAdapter#getDependencies()}.
   *
   * @param linker the linker from the {@link Dagger} used to link the bindings
   */
  @Override
  public void attach(Linker linker) {
    // The keys are fully qualified type names and must match the module's provided keys.
    mLogger = (Binding<ILog>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.ILog", BaseActivity.class, getClass().getClassLoader());
    mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", BaseActivity.class, getClass().getClassLoader());
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", BaseActivity.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", BaseActivity.class, getClass().getClassLoader());
    mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", BaseActivity.class, getClass().getClassLoader());
    mFileCache = (Binding<FileCache>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.FileCache", BaseActivity.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger to inject bindings based on the injections returned by
   * {@code BaseActivity$$InjectAdapter#attach(Dagger.Linker)}.
   *
   * @param getBindings the set used to request injections
   * @param injectMembersBindings the set used to request injections for members
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Members-only dependencies, as there is no injected constructor.
    injectMembersBindings.add(mLogger);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mFunctions);
    injectMembersBindings.add(mDeviceManager);
    injectMembersBindings.add(mFileCache);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BaseActivity get() {
    // Not used for real screens; the system creates activities and onCreate calls inject.
    BaseActivity result = new BaseActivity();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(BaseActivity object) {
    // Fills the fields during onCreate; they stay null before that.
    object.mLogger = mLogger.get();
    object.mBus = mBus.get();
    object.mConfig = mConfig.get();
    object.mFunctions = mFunctions.get();
    object.mDeviceManager = mDeviceManager.get();
    object.mFileCache = mFileCache.get();
  }
}
