package no.talrimex.mobilkontroll.samsung;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Functions;

/**
 * A binding is a single entry in the object graph. For each injectable type, this injector has
 * a corresponding field to store that type's bindings.
 */
public final class FMDMApplication$$InjectAdapter extends Binding<FMDMApplication> implements Provider<FMDMApplication>, MembersInjector<FMDMApplication>
{
   /**
    * Bindings resolved in attach; they are null until the linker has called it.
    */
   private Binding<Functions> mFunctions;
   private Binding<MainThreadBus> mBus;

   public FMDMApplication$$InjectAdapter()
   {
      // The key strings name the provided type and its members-injection entry; false means no
      // singleton scope.
      super("no.talrimex.mobilkontroll.samsung.FMDMApplication", "members/no.talrimex.mobilkontroll.samsung.FMDMApplication", false, FMDMApplication.class);
   }

   /**
    * Used internally to link bindings/providers together at run time
    * according to their dependency graph.
    */
   @SuppressWarnings("unchecked")
   @Override public void attach(Linker linker)
   {
      // Keys must match how the modules bind Functions and MainThreadBus, or linking fails for
      // this class.
      mFunctions = (Binding<Functions>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Functions", FMDMApplication.class, getClass().getClassLoader());
      mBus = (Binding<MainThreadBus>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", FMDMApplication.class, getClass().getClassLoader());
   }

   /**
    * Used internally to collect dependencies at run time
    * according to their dependency graph.
    */
   @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
   {
      // Both are members-injection dependencies, since they are assigned to fields rather than
      // passed to a constructor.
      injectMembersBindings.add(mFunctions);
      injectMembersBindings.add(mBus);
   }

   /**
    * Returns a new instance with its {@code @Inject} annotated members assigned.
    *
    *  @return The provisioned instance.
    */
   @Override public FMDMApplication get()
   {
      // Creating the application directly gives an instance without any Android lifecycle; only
      // the two fields are filled in.
      FMDMApplication result = new FMDMApplication();
      injectMembers(result);
      return result;
   }

   /**
    * Injects the {@code @Inject} annotated fields in the given instance.
    */
   @Override public void injectMembers(FMDMApplication object)
   {
      // Writes the package-private fields of FMDMApplication directly, so those fields must stay
      // non-private.
      object.mFunctions = mFunctions.get();
      object.mBus = mBus.get();
   }
}
