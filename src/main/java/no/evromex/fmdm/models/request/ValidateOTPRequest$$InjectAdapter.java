/*
 * Dagger binding that both creates and fills ValidateOTPRequest. The Linker first calls attach to
 * resolve bindings for Config, DeviceManager and Functions. getDependencies then reports them so
 * the graph can be linked. get builds a new request through its no-argument constructor and hands
 * it to injectMembers, which copies one instance from each binding into the request's fields.
 * attach must run before get or injectMembers, because the binding fields stay null until it does.
 */
package no.evromex.fmdm.models.request;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;

/**
 * A {@link Binding} implementation for {@link ValidateOTPRequest}.
 */
public final class ValidateOTPRequest$$InjectAdapter extends Binding<ValidateOTPRequest>
        implements Provider<ValidateOTPRequest>, MembersInjector<ValidateOTPRequest> {

    /**
     * Set by attach and read by injectMembers; each of the three binding fields is null before
     * linking.
     */
    private Binding<Config> mConfig;
    private Binding<DeviceManager> mDeviceManager;
    private Binding<Functions> mFunctions;

    public ValidateOTPRequest$$InjectAdapter() {
        // The first key lets this adapter provide instances and the "members/" key lets it inject
        // existing ones; false marks it as not a singleton, so each get yields a new request.
        super("no.evromex.fmdm.models.request.ValidateOTPRequest", "members/" + "no.evromex.fmdm.models.request.ValidateOTPRequest",
                false, ValidateOTPRequest.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each dependency is looked up by its fully qualified class name; the request class is
        // passed as the requiring object for error reporting.
        mConfig = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", ValidateOTPRequest.class, getClass().getClassLoader());
        mDeviceManager = (Binding<DeviceManager>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", ValidateOTPRequest.class,
                getClass().getClassLoader());
        mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", ValidateOTPRequest.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go into the members-injection set and none into getBindings, because the
        // constructor takes no injected arguments.
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mDeviceManager);
        injectMembersBindings.add(mFunctions);
    }

    @Override
    public ValidateOTPRequest get() {
        ValidateOTPRequest result = new ValidateOTPRequest();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ValidateOTPRequest object) {
        // The fields are written directly, which works because the target fields are
        // package-private and this adapter is in the same package.
        object.mConfig = mConfig.get();
        object.mDeviceManager = mDeviceManager.get();
        object.mFunctions = mFunctions.get();
    }
}
