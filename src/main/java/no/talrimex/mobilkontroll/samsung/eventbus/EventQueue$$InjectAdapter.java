/*
 * Lets Dagger fill the MainThreadBus and ILog fields of an existing EventQueue. It offers no get
 * and implements no Provider, so the graph can only inject an instance that is already built, such
 * as the private singleton. attach resolves both bindings, and injectMembers copies their values
 * in.
 */
package no.talrimex.mobilkontroll.samsung.eventbus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.talrimex.mobilkontroll.samsung.helpers.ILog;

public final class EventQueue$$InjectAdapter extends Binding<EventQueue>
		implements MembersInjector<EventQueue> {
	private Binding<ILog> mLogger;
	private Binding<MainThreadBus> mBus;

	public EventQueue$$InjectAdapter() {
		// A null provide key means the graph has no way to construct an EventQueue here and only
		// supports members injection.
		super(null,
				"members/no.talrimex.mobilkontroll.samsung.eventbus.EventQueue",
				false, EventQueue.class);
	}

	@Override
	public void attach(Linker linker) {
		mBus = (Binding<MainThreadBus>) linker.requestBinding(
				"no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus",
				EventQueue.class, getClass().getClassLoader());
		mLogger = (Binding<ILog>) linker.requestBinding(
				"no.talrimex.mobilkontroll.samsung.helpers.ILog",
				EventQueue.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mBus);
		injectMembersBindings.add(mLogger);
	}

	@Override
	public void injectMembers(EventQueue object) {
		// Relies on attach having run; until then both binding fields are null.
		object.mBus = mBus.get();
		object.mLogger = mLogger.get();
	}
}
