/*
 * Builds TaskService instances and fills their fields for Dagger's object graph. During linking,
 * attach looks up one binding per injected dependency by its fully qualified type key, and
 * getDependencies reports those bindings to the graph. get then creates a TaskService with its
 * no-argument constructor, and injectMembers copies a value from each binding into the matching
 * field. attach must run before get or injectMembers, because the binding fields stay null until
 * then.
 */
package no.talrimex.mobilkontroll.samsung.eventbus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

public final class TaskService$$InjectAdapter extends Binding<TaskService> implements Provider<TaskService>,
    MembersInjector<TaskService> {
  private Binding<MainThreadBus> mBus;
  private Binding<Config> mConfig;
  private Binding<DeviceManager> mDeviceManager;
  private Binding<Functions> mFunctions;
  private Binding<FileCache> mFileCache;
  private Binding<ILog> mLogger;

  public TaskService$$InjectAdapter() {
    // The false singleton flag means every get call builds a new TaskService rather than reusing
    // one.
    super("no.talrimex.mobilkontroll.samsung.eventbus.TaskService", "members/no.talrimex.mobilkontroll.samsung.eventbus.TaskService", false,
        TaskService.class);
  }

  @Override
  public void attach(Linker linker) {
    // TaskService.class is passed as the class that requires each binding, so a failed lookup is
    // reported against it.
    mBus =
        (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", TaskService.class,
            getClass().getClassLoader());
    mConfig =
        (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", TaskService.class, getClass()
            .getClassLoader());
    mDeviceManager =
        (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", TaskService.class,
            getClass().getClassLoader());
    mFunctions =
        (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", TaskService.class, getClass()
            .getClassLoader());
    mFileCache =
        (Binding<FileCache>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.FileCache", TaskService.class, getClass()
            .getClassLoader());
    mLogger =
        (Binding<ILog>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.ILog", TaskService.class, getClass()
            .getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings go to the members set, not getBindings, because TaskService takes no
    // constructor arguments; only its fields are injected.
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDeviceManager);
    injectMembersBindings.add(mFunctions);
    injectMembersBindings.add(mFileCache);
    injectMembersBindings.add(mLogger);
  }

  @Override
  public TaskService get() {
    TaskService result = new TaskService();
    // Without this call the new instance would keep all six fields unset.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TaskService object) {
    // The fields are assigned directly, so they must be reachable from this class in the same
    // package.
    object.mBus = mBus.get();
    object.mConfig = mConfig.get();
    object.mDeviceManager = mDeviceManager.get();
    object.mFunctions = mFunctions.get();
    object.mFileCache = mFileCache.get();
    object.mLogger = mLogger.get();
  }
}
