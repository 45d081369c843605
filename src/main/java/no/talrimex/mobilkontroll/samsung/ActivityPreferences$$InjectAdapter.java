/*
 * Creates ActivityPreferences objects and fills their three injected fields through dagger's
 * Binding and Linker API. attach must run first: it asks the linker for the Config, MainThreadBus
 * and FileCache bindings by their class-name keys and keeps them in the fields. getDependencies
 * reports those bindings so the linker can resolve them. injectMembers then copies each binding's
 * get() value into the matching field, and get() builds a new instance and injects it before
 * returning it.
 */
package no.talrimex.mobilkontroll.samsung;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;

/**
 * A {@code Binding<ActivityPreferences>} implementation which injects the
 * annotated fields of {@code ActivityPreferences}.
 */
public final class ActivityPreferences$$InjectAdapter extends Binding<ActivityPreferences> implements
        Provider<ActivityPreferences>, MembersInjector<ActivityPreferences> {
    private Binding<MainThreadBus> mBus;
    private Binding<Config> mConfig;
    private Binding<FileCache> mFileCache;

    public ActivityPreferences$$InjectAdapter() {
        // The first key is the plain class name used to provide instances; the second, prefixed
        // with "members/", is the key for member injection only.
        super("no.talrimex.mobilkontroll.samsung.ActivityPreferences",
                "members/no.talrimex.mobilkontroll.samsung.ActivityPreferences", false, ActivityPreferences.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each request names ActivityPreferences as the requester and uses this adapter's class
        // loader. Until attach has run the three fields are null, so injectMembers would throw
        // NullPointerException.
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config",
                ActivityPreferences.class, getClass().getClassLoader());
        mBus = (Binding<MainThreadBus>) linker.requestBinding(
                "no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", ActivityPreferences.class, getClass()
                        .getClassLoader());
        mFileCache = (Binding<FileCache>) linker.requestBinding(
                "no.talrimex.mobilkontroll.samsung.helpers.FileCache", ActivityPreferences.class, getClass()
                        .getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go in the members set and none in the get set, because the no-argument
        // constructor in get() needs no bindings.
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mFileCache);
    }

    @Override
    public ActivityPreferences get() {
        ActivityPreferences result = new ActivityPreferences();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ActivityPreferences object) {
        // These writes reach the package-private fields directly, which requires this adapter to
        // be in the same package.
        object.mConfig = mConfig.get();
        object.mBus = mBus.get();
        object.mFileCache = mFileCache.get();
    }
}
