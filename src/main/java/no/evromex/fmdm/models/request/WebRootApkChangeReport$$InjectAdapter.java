/*
 * Dagger binding for WebRootApkChangeReport with a single dependency, Config. attach resolves that
 * binding from the Linker and getDependencies reports it. injectMembers copies its instance into
 * the report, and get builds a report and injects it. attach must come first.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.global.Config;

/**
 * A {@link Binding} implementation for {@link WebRootApkChangeReport}.
 */
public final class WebRootApkChangeReport$$InjectAdapter extends Binding<WebRootApkChangeReport>
        implements Provider<WebRootApkChangeReport>, MembersInjector<WebRootApkChangeReport> {

    /**
     * Null until attach runs, and read on every injectMembers call.
     */
    private Binding<Config> mConfig;

    public WebRootApkChangeReport$$InjectAdapter() {
        // Not a singleton, so each get returns a separate report.
        super("no.evromex.fmdm.models.request.WebRootApkChangeReport", "members/" + "no.evromex.fmdm.models.request.WebRootApkChangeReport",
                false, WebRootApkChangeReport.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", WebRootApkChangeReport.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed only as a members dependency, because the report's constructor takes no injected
        // arguments.
        injectMembersBindings.add(mConfig);
    }

    @Override
    public WebRootApkChangeReport get() {
        WebRootApkChangeReport result = new WebRootApkChangeReport();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(WebRootApkChangeReport object) {
        // Writes the package-private field directly.
        object.mConfig = mConfig.get();
    }
}
