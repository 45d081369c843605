/*
 * Lets Dagger's object graph build GcmRegisterService instances and fill their fields. attach
 * resolves bindings for MainThreadBus, ILog and Functions by class name, and getDependencies
 * reports all three as members-injection dependencies. get constructs the service and then assigns
 * each bound value to the field of the same type.
 */
package no.talrimex.mobilkontroll.samsung.eventbus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

public final class GcmRegisterService$$InjectAdapter extends
		Binding<GcmRegisterService> implements Provider<GcmRegisterService>,
		MembersInjector<GcmRegisterService> {
	private Binding<ILog> mLogger;
	private Binding<MainThreadBus> mBus;
	private Binding<Functions> mFunctions;

	public GcmRegisterService$$InjectAdapter() {
		// The first key lets the graph provide the service itself and the members/ key serves
		// field injection, with false giving each request its own instance.
		super(
				"no.talrimex.mobilkontroll.samsung.eventbus.GcmRegisterService",
				"members/no.talrimex.mobilkontroll.samsung.eventbus.GcmRegisterService",
				false, GcmRegisterService.class);
	}

	@Override
	public void attach(Linker linker) {
		mBus = (Binding<MainThreadBus>) linker.requestBinding(
				"no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus",
				GcmRegisterService.class, getClass().getClassLoader());
		mLogger = (Binding<ILog>) linker.requestBinding(
				"no.talrimex.mobilkontroll.samsung.helpers.ILog",
				GcmRegisterService.class, getClass().getClassLoader());
		// The Functions binding is needed here because the service stores the registration token
		// through it.
		mFunctions = (Binding<Functions>) linker.requestBinding(
				"no.talrimex.mobilkontroll.samsung.global.Functions",
				GcmRegisterService.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mBus);
		injectMembersBindings.add(mLogger);
		injectMembersBindings.add(mFunctions);
	}

	@Override
	public GcmRegisterService get() {
		// The constructor already injects and registers itself through the application, so
		// injectMembers sets the fields again.
		GcmRegisterService result = new GcmRegisterService();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(GcmRegisterService object) {
		// Relies on attach having run; otherwise the binding fields are null.
		object.mBus = mBus.get();
		object.mLogger = mLogger.get();
		object.mFunctions = mFunctions.get();
	}
}
