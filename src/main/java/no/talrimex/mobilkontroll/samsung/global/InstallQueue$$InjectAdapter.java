/*
 * Lets Dagger fill InstallQueue's mConfig field. attach asks the linker for the Config binding,
 * getDependencies reports it as a members-injection dependency, and injectMembers copies that
 * binding's current value into the target. So attach has to run before any injectMembers call, or
 * mConfig here is still null.
 */
package no.talrimex.mobilkontroll.samsung.global;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for the class InstallQueue, provisioning
 * its {@code Config mConfig} field for injection.
 */
public final class InstallQueue$$InjectAdapter extends Binding<InstallQueue>
		implements MembersInjector<InstallQueue> {

		private Binding<Config> mConfig;

		public InstallQueue$$InjectAdapter() {
				super(null, "members/no.talrimex.mobilkontroll.samsung.global.InstallQueue",
						false, InstallQueue.class);
		}

		@Override public void attach(Linker linker) {
				mConfig = (Binding<Config>) linker.requestBinding(
						"no.talrimex.mobilkontroll.samsung.global.Config", InstallQueue.class,
						getClass().getClassLoader());
		}

		@Override public void getDependencies(Set<Binding<?>> getBindings,
				Set<Binding<?>> injectMembersBindings) {
				injectMembersBindings.add(mConfig);
		}

		@Override public void injectMembers(InstallQueue object) {
				object.mConfig = mConfig.get();
		}

}
