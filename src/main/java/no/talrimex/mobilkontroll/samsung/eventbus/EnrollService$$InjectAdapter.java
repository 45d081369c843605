/*
 * Lets Dagger's object graph build EnrollService instances and fill their fields. attach looks up
 * the MainThreadBus and ILog bindings by key, and getDependencies reports both as
 * members-injection dependencies. get constructs a service and then copies the two bound values
 * into its package-private fields.
 */
package no.talrimex.mobilkontroll.samsung.eventbus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.helpers.ILog;

public final class EnrollService$$InjectAdapter extends Binding<EnrollService>
		implements Provider<EnrollService>, MembersInjector<EnrollService> {
	private Binding<ILog> mLogger;
	private Binding<MainThreadBus> mBus;

	public EnrollService$$InjectAdapter() {
		// The first key lets the graph provide EnrollService itself, the members/ key serves field
		// injection on an existing object, and false leaves each request with a new instance.
		super("no.talrimex.mobilkontroll.samsung.eventbus.EnrollService",
				"members/no.talrimex.mobilkontroll.samsung.eventbus.EnrollService",
				false, EnrollService.class);
	}

	@Override
	public void attach(Linker linker) {
		mBus = (Binding<MainThreadBus>) linker.requestBinding(
				"no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus",
				EnrollService.class, getClass().getClassLoader());
		mLogger = (Binding<ILog>) linker.requestBinding(
				"no.talrimex.mobilkontroll.samsung.helpers.ILog",
				EnrollService.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mBus);
		injectMembersBindings.add(mLogger);
	}

	@Override
	public EnrollService get() {
		// The EnrollService constructor already injects and registers itself through the
		// application, so injectMembers assigns the same fields a second time.
		EnrollService result = new EnrollService();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(EnrollService object) {
		// Relies on attach having run; until then both binding fields are null.
		object.mBus = mBus.get();
		object.mLogger = mLogger.get();
	}
}
