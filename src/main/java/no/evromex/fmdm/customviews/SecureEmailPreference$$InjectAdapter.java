/*
 * Fills three injected fields of the secure email preference from the dependency graph: the event
 * bus, the Functions helper and the file cache. attach resolves each binding through the Linker by
 * its key, getDependencies reports all three as field-injection dependencies, and injectMembers
 * copies their current values into the instance. attach must run first, or the bindings are null.
 */
package no.evromex.fmdm.customviews;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;

public final class SecureEmailPreference$$InjectAdapter extends Binding<SecureEmailPreference> implements MembersInjector<SecureEmailPreference> {
  private Binding<MainThreadBus> mBus;
  private Binding<Functions> mFunctions;
  private Binding<FileCache> mFileCache;

  public SecureEmailPreference$$InjectAdapter() {
    // The members key names the target class. With no provide key and a false singleton flag, this
    // binding only injects into an instance that already exists.
    super(null, "members/no.evromex.fmdm.customviews.SecureEmailPreference", false, SecureEmailPreference.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<MainThreadBus>)linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", SecureEmailPreference.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>)linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", SecureEmailPreference.class, getClass().getClassLoader());
    mFileCache = (Binding<FileCache>)linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.FileCache", SecureEmailPreference.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mFunctions);
    injectMembersBindings.add(mFileCache);
  }

  @Override
  public void injectMembers(SecureEmailPreference object) {
    object.mBus = mBus.get();
    object.mFunctions = mFunctions.get();
    object.mFileCache = mFileCache.get();
  }

}
