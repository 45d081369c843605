/*
 * Binds SendLongPinRequest for Dagger 1. attach() resolves the Config binding through the linker,
 * and getDependencies() reports it only as a member-injection dependency. get() builds a new
 * instance with the no-arg constructor, then sets mConfig from that binding. attach must run
 * before get or injectMembers, because mConfig is null until then.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.global.Config;

public final class SendLongPinRequest$$InjectAdapter extends Binding<SendLongPinRequest> implements Provider<SendLongPinRequest>, MembersInjector<SendLongPinRequest> {

    private Binding<Config> mConfig;

    public SendLongPinRequest$$InjectAdapter() {
        // The third argument, false, marks the binding as not a singleton, so each get() returns a
        // new request.
        super("no.evromex.fmdm.models.request.SendLongPinRequest", "members/no.evromex.fmdm.models.request.SendLongPinRequest", false, SendLongPinRequest.class);
    }

    @Override
    public void attach(Linker linker) {
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", SendLongPinRequest.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mConfig);
    }

    @Override
    public SendLongPinRequest get() {
        SendLongPinRequest result = new SendLongPinRequest();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SendLongPinRequest object) {
        object.mConfig = mConfig.get();
    }

}
