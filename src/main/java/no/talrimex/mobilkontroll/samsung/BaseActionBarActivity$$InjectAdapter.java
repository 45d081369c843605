/*
 * Supplies Dagger's object graph with instances of BaseActionBarActivity and fills the seven
 * injectable fields of existing ones. The graph first calls attach to resolve one binding per
 * field by key, then getDependencies to report those bindings as member-injection dependencies.
 * Only after that linking can get or injectMembers read values from them. get builds a fresh
 * activity with the no-argument constructor and delegates to injectMembers, so both paths fill the
 * same fields in the same order.
 */
package no.talrimex.mobilkontroll.samsung;

import android.content.Context;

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
 * A binding {@code BaseActionBarActivity$$InjectAdapter} used to inject members on instances of {@code BaseActionBarActivity}.
 */
public final class BaseActionBarActivity$$InjectAdapter extends Binding<BaseActionBarActivity> implements Provider<BaseActionBarActivity>, MembersInjector<BaseActionBarActivity> {
  /**
   * Each binding handle stays null until attach runs; injectMembers dereferences them, so calling
   * it before linking throws a NullPointerException.
   */
  private Binding<ILog> mLogger;
  private Binding<MainThreadBus> mBus;
  private Binding<Context> appContext;
  private Binding<Config> mConfig;
  private Binding<DeviceManager> mDeviceManager;
  private Binding<FileCache> mFileCache;
  private Binding<Functions> mFunctions;

  public BaseActionBarActivity$$InjectAdapter() {
    // Passes the provider key, the members key prefixed with members/, false for a binding that is
    // not a singleton, and the class that required it.
    super("no.talrimex.mobilkontroll.samsung.BaseActionBarActivity", "members/no.talrimex.mobilkontroll.samsung.BaseActionBarActivity", false, BaseActionBarActivity.class);
  }

  /**
   * Used internally by Dagger to inject bindings based on the information provided by
   * {@code BaseActionBarActivity$$InjectAdapter#getDependencies()}.
   *
   * @param linker the linker from the {@link Dagger} used to link the bindings
   */
  @Override
  public void attach(Linker linker) {
    mLogger = (Binding<ILog>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.ILog", BaseActionBarActivity.class, getClass().getClassLoader());
    mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", BaseActionBarActivity.class, getClass().getClassLoader());
    // The Context is requested under a key qualified by the AppContext annotation, so an
    // unqualified Context binding would not satisfy it.
    appContext = (Binding<Context>) linker.requestBinding("@no.talrimex.mobilkontroll.samsung.AppContext()/android.content.Context", BaseActionBarActivity.class, getClass().getClassLoader());
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", BaseActionBarActivity.class, getClass().getClassLoader());
    mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", BaseActionBarActivity.class, getClass().getClassLoader());
    mFileCache = (Binding<FileCache>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.FileCache", BaseActionBarActivity.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", BaseActionBarActivity.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger to inject bindings based on the injections returned by
   * {@code BaseActionBarActivity$$InjectAdapter#attach(Dagger.Linker)}.
   *
   * @param getBindings the set used to request injections
   * @param injectMembersBindings the set used to request injections for members
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into the member-injection set and none into getBindings, because
    // construction itself needs no injected arguments.
    injectMembersBindings.add(mLogger);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(appContext);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDeviceManager);
    injectMembersBindings.add(mFileCache);
    injectMembersBindings.add(mFunctions);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BaseActionBarActivity get() {
    // A new instance is created on every call; nothing is cached here.
    BaseActionBarActivity result = new BaseActionBarActivity();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(BaseActionBarActivity object) {
    // Each value is fetched from its binding at injection time, so the scope of each binding
    // decides whether instances are shared between activities.
    object.mLogger = mLogger.get();
    object.mBus = mBus.get();
    object.appContext = appContext.get();
    object.mConfig = mConfig.get();
    object.mDeviceManager = mDeviceManager.get();
    object.mFileCache = mFileCache.get();
    object.mFunctions = mFunctions.get();
  }
}
