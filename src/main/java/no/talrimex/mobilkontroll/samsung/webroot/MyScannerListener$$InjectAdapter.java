/*
 * Dagger binding for MyScannerListener whose only injected member is mBus. attach resolves the
 * MainThreadBus binding through the linker, and getDependencies reports it as a members-injection
 * dependency. get builds the listener with its no-argument constructor, then injectMembers fills
 * mBus, so attach must run before either of those.
 */
package no.talrimex.mobilkontroll.samsung.webroot;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;

public final class MyScannerListener$$InjectAdapter extends Binding<MyScannerListener> implements Provider<MyScannerListener>, MembersInjector<MyScannerListener> {
  private Binding<MainThreadBus> mBus;

  public MyScannerListener$$InjectAdapter() {
    // The false argument marks this binding as not a singleton, so each get() returns a new
    // listener.
    super("no.talrimex.mobilkontroll.samsung.webroot.MyScannerListener", "members/no.talrimex.mobilkontroll.samsung.webroot.MyScannerListener", false, MyScannerListener.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", MyScannerListener.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override
  public MyScannerListener get() {
    MyScannerListener result = new MyScannerListener();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MyScannerListener object) {
    object.mBus = mBus.get();
  }

}
