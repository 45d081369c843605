/*
 * Dagger binding that fills the Config and Functions fields of an existing DownloadFileRequest.
 * The provide key passed to the superclass is null and no Provider is implemented, so this binding
 * cannot create instances and only injects members. attach must resolve both bindings through the
 * linker before injectMembers reads them. getDependencies reports them as member-injection
 * dependencies.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

public final class DownloadFileRequest$$InjectAdapter extends Binding<DownloadFileRequest> implements MembersInjector<DownloadFileRequest> {
  private Binding<Config> mConfig;
  private Binding<Functions> mFunctions;

  public DownloadFileRequest$$InjectAdapter() {
    // The false argument marks the binding as not a singleton.
    super(null, "members/no.evromex.fmdm.models.request.DownloadFileRequest", false, DownloadFileRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", DownloadFileRequest.class, getClass().getClassLoader());
    mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", DownloadFileRequest.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mFunctions);
  }

  @Override
  public void injectMembers(DownloadFileRequest object) {
    object.mConfig = mConfig.get();
    object.mFunctions = mFunctions.get();
  }
}
