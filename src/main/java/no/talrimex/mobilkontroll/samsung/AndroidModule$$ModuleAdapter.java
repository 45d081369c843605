/*
 * Connects AndroidModule's provider methods to a Dagger 1 object graph. getBindings registers one
 * ProvidesBinding per provider method, each under a string key. When the linker links a binding,
 * attach looks up the bindings it depends on by key and getDependencies reports them. get then
 * calls the matching module method with each dependency's current value. Keys must match character
 * for character between contributeProvidesBinding, each binding's super call and every
 * requestBinding call, because lookups compare the strings. attach must run before get, or the
 * dependency fields are still null.
 */
package no.talrimex.mobilkontroll.samsung;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper;

/**
 * Module adapter for {@link AndroidModule}: lists its injectable classes and
 * contributes a binding for each of its provider methods.
 */
public final class AndroidModule$$ModuleAdapter extends ModuleAdapter<AndroidModule> {
	private static final String[] INJECTS = new String[] {
			"members/no.talrimex.mobilkontroll.samsung.receiver.GcmBroadcastReceiver", "members/no.talrimex.mobilkontroll.samsung.receiver.OnWapPushReceiver",
			"members/no.talrimex.mobilkontroll.samsung.ActivityMainActionbar", "members/no.evromex.fmdm.models.PushTask",
			"members/no.talrimex.mobilkontroll.samsung.ActivityNewDevice", "members/no.talrimex.mobilkontroll.samsung.FragmentEnterpriseAppstore",
			"members/no.talrimex.mobilkontroll.samsung.eventbus.EventQueue", "members/no.talrimex.mobilkontroll.samsung.receiver.OnBootReceiver",
			"members/no.talrimex.mobilkontroll.samsung.receiver.OnSimStateChangedReceiver", "members/no.talrimex.mobilkontroll.samsung.receiver.OnUpdateReceiver",
			"members/no.talrimex.mobilkontroll.samsung.events.BaseEvent", "members/no.talrimex.mobilkontroll.samsung.eventbus.GcmRegisterService",
			"members/no.talrimex.mobilkontroll.samsung.eventbus.EnrollService", "members/no.talrimex.mobilkontroll.samsung.eventbus.TaskService",
			"members/no.evromex.fmdm.models.PushTask", "members/no.talrimex.mobilkontroll.samsung.events.SettingsEvent",
			"members/no.talrimex.mobilkontroll.samsung.events.ConnectivityEvent", "members/no.talrimex.mobilkontroll.samsung.events.DownloadFileEvent",
			"members/no.talrimex.mobilkontroll.samsung.events.FavoriteEvent", "members/no.talrimex.mobilkontroll.samsung.events.InstallFileEvent",
			"members/no.talrimex.mobilkontroll.samsung.events.LockEvent", "members/no.talrimex.mobilkontroll.samsung.events.LockSettingsEvent",
			"members/no.talrimex.mobilkontroll.samsung.events.RebootEvent", "members/no.talrimex.mobilkontroll.samsung.events.RestrictionsEvent",
			"members/no.talrimex.mobilkontroll.samsung.events.SelectiveWipeEvent", "members/no.talrimex.mobilkontroll.samsung.events.SettingsEvent",
			"members/no.talrimex.mobilkontroll.samsung.events.SimChangeEvent", "members/no.talrimex.mobilkontroll.samsung.events.StatusEvent",
			"members/no.talrimex.mobilkontroll.samsung.events.TimeEvent", "members/no.talrimex.mobilkontroll.samsung.events.UnbootstrapEvent",
			"members/no.talrimex.mobilkontroll.samsung.events.UninstallEvent", "members/no.talrimex.mobilkontroll.samsung.events.UpgradeEvent",
			"members/no.talrimex.mobilkontroll.samsung.events.WifiEvent", "members/no.talrimex.mobilkontroll.samsung.events.WipeExternalEvent",
			"members/no.talrimex.mobilkontroll.samsung.events.WipeInternalEvent", "members/no.talrimex.mobilkontroll.samsung.receiver.OnAlarmReceiver",
			"members/no.talrimex.mobilkontroll.samsung.receiver.WifiReceiver", "members/com.garravel.android.aidl.TDCommunicationService",
			"members/no.evromex.fmdm.customviews.ResetSecuritycodePreference", "members/no.talrimex.mobilkontroll.samsung.global.InstallQueue",
			"members/no.talrimex.mobilkontroll.samsung.global.UninstallQueue", "members/no.talrimex.mobilkontroll.samsung.events.GetTaskSuccessEvent",
			"members/no.talrimex.mobilkontroll.samsung.events.PushInitEvent", "members/no.talrimex.mobilkontroll.samsung.global.Config",
			"members/no.talrimex.mobilkontroll.samsung.receiver.OnUserPresent", "members/no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper",
			"members/no.talrimex.mobilkontroll.samsung.global.Functions", "members/no.talrimex.mobilkontroll.samsung.dm.DeviceManager",
			"members/no.evromex.fmdm.models.request.GetTaskRequest", "members/no.evromex.fmdm.models.request.ReportRequest",
			"members/no.evromex.fmdm.models.request.WebRootApkChangeReport", "members/no.evromex.fmdm.models.request.EnrollRequest",
			"members/no.talrimex.mobilkontroll.samsung.receiver.DeviceAdmin", "members/no.evromex.fmdm.models.request.FinalizeEnrollRequest",
			"members/no.evromex.fmdm.models.request.GetStatusRequest", "members/no.evromex.fmdm.models.request.PerformActionRequest",
			"members/no.evromex.fmdm.models.request.GetApplicationsRequest", "members/no.evromex.fmdm.models.request.LongPINRequest",
			"members/no.evromex.fmdm.models.request.SendLongPinRequest", "members/no.talrimex.mobilkontroll.samsung.receiver.OnPhoneStateReceiver",
			"members/no.evromex.fmdm.models.request.MonaAuthenticationRequest", "members/no.talrimex.mobilkontroll.samsung.wizard.ActivityWizard",
			"members/no.talrimex.mobilkontroll.samsung.wizard.guidesteps.NewFragmentGuideStepCustomerService",
			"members/no.talrimex.mobilkontroll.samsung.wizard.guidesteps.NewFragmentGuideStepFinish", "members/no.talrimex.mobilkontroll.samsung.wizard.guidesteps.NewFragmentGuideStepWelcome",
			"members/no.talrimex.mobilkontroll.samsung.wizard.guidesteps.NewFragmentGuideStepAntivirus", "members/no.talrimex.mobilkontroll.samsung.wizard.guidesteps.NewFragmentGuideStepMoreDevices",
			"members/no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentWelcome", "members/no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentGoogle",
			"members/no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentRegister", "members/no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentOTP",
			"members/no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentDeviceadmin", "members/no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentScreenLock",
			"members/no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentSecurity", "members/no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentSecurityConfirm",
			"members/no.evromex.fmdm.models.request.ValidateOTPRequest", "members/no.talrimex.mobilkontroll.samsung.events.StatusDataUpdatedEvent",
			"members/no.talrimex.mobilkontroll.samsung.FragmentDevices",
			"members/no.talrimex.mobilkontroll.samsung.ActivityDeviceInfo",
      "members/no.talrimex.mobilkontroll.samsung.webroot.MyScannerListener",
      "members/no.evromex.fmdm.models.request.WebrootReportRequest",
      "members/no.evromex.fmdm.models.DeviceItem",
      "members/no.talrimex.mobilkontroll.samsung.ActivityPerformAction",
      "members/no.evromex.fmdm.models.request.ResetSecurityCodeRequest",
      "members/no.evromex.fmdm.models.SimItem",
      "members/no.talrimex.mobilkontroll.samsung.ActivityRiskDetails",
        "members/no.talrimex.mobilkontroll.samsung.ActivityAntiVirus",
      "members/no.evromex.fmdm.models.request.DownloadFileRequest",
        "members/no.talrimex.mobilkontroll.samsung.ActivityAppReputation",
        "members/no.talrimex.mobilkontroll.samsung.ActivityAppReputationDetails",
      "members/no.talrimex.mobilkontroll.samsung.ActivityPreferences",
      "members/no.evromex.fmdm.customviews.ResetSecuritycodePreference",
      "members/no.evromex.fmdm.models.request.RegisterSecureEmailRequest",
      "members/no.evromex.fmdm.customviews.SecureEmailPreference",
      "members/no.evromex.fmdm.models.VirusItem",
      "members/no.talrimex.mobilkontroll.samsung.ActivityVirusDetails",
        "members/no.evromex.fmdm.models.request.GetELMLicenseRequest",
        "members/no.evromex.fmdm.models.request.RegisterGlobalSecurityCodeRequest",
        "members/no.talrimex.mobilkontroll.samsung.FMDMApplication",
        "members/no.evromex.fmdm.models.request.InstallAppRequest",
        "members/no.talrimex.mobilkontroll.samsung.events.ExchangeEvent",
        "members/no.talrimex.mobilkontroll.samsung.receiver.LicenseStatusReceiver",
        "members/no.evromex.fmdm.customviews.ChangeSecuritycodePreference",
        "members/no.talrimex.mobilkontroll.samsung.receiver.HandoverRequestReceiver",
        "members/no.talrimex.mobilkontroll.samsung.receiver.HandoverResponseReceiver",
        "members/no.talrimex.mobilkontroll.samsung.receiver.LocalUnbootstrapRequestReceiver",
        "members/no.talrimex.mobilkontroll.samsung.receiver.LocalUnbootstrapResponseReceiver",
        "members/no.talrimex.mobilkontroll.samsung.receiver.IsActiveBroadcastReceiver",
        "members/no.talrimex.mobilkontroll.samsung.receiver.OnExchangeAccountAdded",
        "members/no.evromex.fmdm.models.request.LocationRequest",
        "members/no.talrimex.mobilkontroll.samsung.ActivityLocation",
        "members/no.talrimex.mobilkontroll.samsung.events.LocateEvent",
        "members/no.evromex.fmdm.models.request.LocationUpdateRequest",
        "members/no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentEula",
        "members/no.evromex.fmdm.models.EulaItem",
        "members/no.talrimex.mobilkontroll.samsung.ActivityWebview",
        "members/no.evromex.fmdm.models.request.EulaReport",
        "members/no.evromex.fmdm.models.request.LocationReport",
        "members/no.talrimex.mobilkontroll.samsung.ActivityEula"
};
	/**
	 * Empty: the module asks for no static field injection.
	 */
	private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {};
	/**
	 * Empty: the module pulls in no other modules, so every binding it offers comes from
	 * getBindings below.
	 */
	private static final Class<?>[] INCLUDES = new Class<?>[] {};

	public AndroidModule$$ModuleAdapter() {
		// Dagger 1 argument order: module class, injectable keys, static injections, overrides =
		// false, includes, complete = true, library = true. The last matches library = true on the
		// @Module annotation.
		super(AndroidModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
	}

	@Override
	public void getBindings(BindingsGroup map, AndroidModule module) {
		// A qualified key puts the qualifier annotation, written as "@type()", before a slash and
		// the type name. A Context requested without the AppContext qualifier uses the bare key
		// "android.content.Context" and does not match this binding.
		map.contributeProvidesBinding("@no.talrimex.mobilkontroll.samsung.AppContext()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
		// Unqualified keys are just the fully qualified type name, so any injection point of type
		// ILog resolves here.
		map.contributeProvidesBinding("no.talrimex.mobilkontroll.samsung.helpers.ILog", new ProvideLoggerProvidesAdapter(module));
		map.contributeProvidesBinding("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", new ProvideBusProvidesAdapter(module));
		map.contributeProvidesBinding("no.talrimex.mobilkontroll.samsung.global.Config", new ProvideConfigProvidesAdapter(module));
		map.contributeProvidesBinding("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", new ProvideDeviceManagerProvidesAdapter(module));
		map.contributeProvidesBinding("no.talrimex.mobilkontroll.samsung.helpers.FileCache", new ProvideFileCacheProvidesAdapter(module));
		// ScheduleHelper and Functions are registered like the rest, but their adapters pass false
		// for singleton, so each request builds a new instance.
		map.contributeProvidesBinding("no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper", new ProvideScheduleHelperProvidesAdapter(module));
		map.contributeProvidesBinding("no.talrimex.mobilkontroll.samsung.global.Functions", new ProvideFunctionsProvidesAdapter(module));
	}

	/**
	 * A {@code Binding<Context>} which was generated from
	 * {@code AndroidModule.provideApplicationContext()}.
	 */
	public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
		/**
		 * The module instance whose provideApplicationContext is called; the same object is shared
		 * by all eight adapters created in getBindings.
		 */
		private final AndroidModule module;

		public ProvideApplicationContextProvidesAdapter(AndroidModule module) {
			// Arguments are the provided key (it must equal the key used in getBindings),
			// singleton = true, and the module class and method name used in messages about this
			// binding.
			super("@no.talrimex.mobilkontroll.samsung.AppContext()/android.content.Context", true,
					"no.talrimex.mobilkontroll.samsung.AndroidModule", "provideApplicationContext");
			this.module = module;
			// Marks the binding as part of a library module, so Dagger 1 does not report it when
			// nothing in the graph uses it.
			setLibrary(true);
		}

		@Override
		public Context get() {
			// No attach or getDependencies override is needed because provideApplicationContext
			// takes no arguments. Because of the singleton flag the linker reuses the first result
			// instead of calling this each time.
			return module.provideApplicationContext();
		}
	}

	/**
	 * A {@code Binding<ILog>} which was generated from
	 * {@code AndroidModule.provideLogger(android.content.Context)}.
	 */
	public static final class ProvideLoggerProvidesAdapter extends ProvidesBinding<ILog> implements Provider<ILog> {
		private final AndroidModule module;
		/**
		 * Null until attach runs; set to the AppContext Context binding, which supplies the
		 * argument for provideLogger.
		 */
		private Binding<Context> context;

		public ProvideLoggerProvidesAdapter(AndroidModule module) {
			super("no.talrimex.mobilkontroll.samsung.helpers.ILog", true, "no.talrimex.mobilkontroll.samsung.AndroidModule", "provideLogger");
			this.module = module;
			setLibrary(true);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void attach(Linker linker) {
			// Asks the linker for the binding under the qualified Context key. AndroidModule.class
			// is recorded as the requester for error messages, and the class loader is used if the
			// key must be resolved by loading a class.
			context = (Binding<Context>) linker.requestBinding("@no.talrimex.mobilkontroll.samsung.AppContext()/android.content.Context",
					AndroidModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			// Only the provision set is filled: provideLogger gets its Context as a method
			// argument, so no members-injection dependency exists and injectMembersBindings stays
			// untouched.
			getBindings.add(context);
		}

		@Override
		public ILog get() {
			// Can return null: provideLogger yields null when the local_logv resource is false,
			// and that null reaches every ILog injection point, including the logger argument of
			// ScheduleHelper.
			return module.provideLogger(context.get());
		}
	}

	/**
	 * A {@code Binding<MainThreadBus>} which was generated from
	 * {@code AndroidModule.provideBus()}.
	 */
	public static final class ProvideBusProvidesAdapter extends ProvidesBinding<MainThreadBus> implements Provider<MainThreadBus> {
		private final AndroidModule module;

		public ProvideBusProvidesAdapter(AndroidModule module) {
			super("no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus", true, "no.talrimex.mobilkontroll.samsung.AndroidModule", "provideBus");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public MainThreadBus get() {
			// MainThreadBus has no constructor dependencies here, so there are no attach or
			// getDependencies overrides; the singleton flag makes every injection point share one
			// bus.
			return module.provideBus();
		}
	}

	/**
	 * A {@code Binding<Config>} which was generated from
	 * {@code AndroidModule.provideConfig()}.
	 */
	public static final class ProvideConfigProvidesAdapter extends ProvidesBinding<Config> implements Provider<Config> {
		private final AndroidModule module;

		public ProvideConfigProvidesAdapter(AndroidModule module) {
			super("no.talrimex.mobilkontroll.samsung.global.Config", true, "no.talrimex.mobilkontroll.samsung.AndroidModule", "provideConfig");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public Config get() {
			// Config needs nothing from the graph; as a singleton, one Config is passed to
			// DeviceManager, ScheduleHelper and Functions.
			return module.provideConfig();
		}
	}

	/**
	 * A {@code Binding<DeviceManager>} which was generated from
	 * {@code AndroidModule.provideDeviceManager(android.content.Context, no.talrimex.mobilkontroll.samsung.global.Config)}
	 * .
	 */
	public static final class ProvideDeviceManagerProvidesAdapter extends ProvidesBinding<DeviceManager> implements Provider<DeviceManager> {
		private final AndroidModule module;
		/**
		 * Both dependency fields are filled only in attach and read only in get.
		 */
		private Binding<Context> context;
		private Binding<Config> config;

		public ProvideDeviceManagerProvidesAdapter(AndroidModule module) {
			super("no.talrimex.mobilkontroll.samsung.dm.DeviceManager", true, "no.talrimex.mobilkontroll.samsung.AndroidModule", "provideDeviceManager");
			this.module = module;
			setLibrary(true);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void attach(Linker linker) {
			// Context and Config are requested in the same order as provideDeviceManager's
			// parameters; the order of the requests does not affect resolution, since each is
			// looked up by its own key.
			context = (Binding<Context>) linker.requestBinding("@no.talrimex.mobilkontroll.samsung.AppContext()/android.content.Context",
					AndroidModule.class, getClass().getClassLoader());
			config = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", AndroidModule.class, getClass()
					.getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			// Reports both dependencies so the linker links and validates Context and Config
			// before this binding's get can be called.
			getBindings.add(context);
			getBindings.add(config);
		}

		@Override
		public DeviceManager get() {
			// Reads each dependency fresh on every call; with the singleton flag set, this runs
			// once and the result is reused.
			return module.provideDeviceManager(context.get(), config.get());
		}
	}

	/**
	 * A {@code Binding<FileCache>} which was generated from
	 * {@code AndroidModule.provideFileCache(android.content.Context)}.
	 */
	public static final class ProvideFileCacheProvidesAdapter extends ProvidesBinding<FileCache> implements Provider<FileCache> {
		private final AndroidModule module;
		/**
		 * Filled in attach with the AppContext Context binding; get passes its value straight to
		 * provideFileCache.
		 */
		private Binding<Context> context;

		public ProvideFileCacheProvidesAdapter(AndroidModule module) {
			super("no.talrimex.mobilkontroll.samsung.helpers.FileCache", true, "no.talrimex.mobilkontroll.samsung.AndroidModule", "provideFileCache");
			this.module = module;
			setLibrary(true);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void attach(Linker linker) {
			context = (Binding<Context>) linker.requestBinding("@no.talrimex.mobilkontroll.samsung.AppContext()/android.content.Context",
					AndroidModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			getBindings.add(context);
		}

		@Override
		public FileCache get() {
			// Builds the FileCache from the application Context; the singleton flag in the
			// constructor means one cache for the whole graph.
			return module.provideFileCache(context.get());
		}
	}

	/**
	 * A {@code Binding<ScheduleHelper>} which was generated from
	 * {@code AndroidModule.provideScheduleHelper(no.talrimex.mobilkontroll.samsung.global.Config, no.talrimex.mobilkontroll.samsung.helpers.ILog)}
	 * .
	 */
	public static final class ProvideScheduleHelperProvidesAdapter extends ProvidesBinding<ScheduleHelper> implements Provider<ScheduleHelper> {
		private final AndroidModule module;
		private Binding<Config> config;
		private Binding<ILog> logger;

		public ProvideScheduleHelperProvidesAdapter(AndroidModule module) {
			// singleton = false, matching provideScheduleHelper having no @Singleton, so the
			// linker calls get for every request instead of caching.
			super("no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper", false, "no.talrimex.mobilkontroll.samsung.AndroidModule",
					"provideScheduleHelper");
			this.module = module;
			setLibrary(true);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void attach(Linker linker) {
			config = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", AndroidModule.class, getClass()
					.getClassLoader());
			// The logger is requested under the plain ILog key, so it resolves to the
			// AppContext-backed logger binding, which may supply null.
			logger = (Binding<ILog>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.helpers.ILog", AndroidModule.class, getClass()
					.getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			getBindings.add(config);
			getBindings.add(logger);
		}

		@Override
		public ScheduleHelper get() {
			// Each call makes a new ScheduleHelper. For example, two classes injecting
			// ScheduleHelper get two distinct objects, but both hold the same singleton Config and
			// the same ILog (or both hold null).
			return module.provideScheduleHelper(config.get(), logger.get());
		}
	}

	/**
	 * A {@code Binding<Functions>} which was generated from
	 * {@code AndroidModule.provideFunctions(no.talrimex.mobilkontroll.samsung.global.Config)}.
	 */
	public static final class ProvideFunctionsProvidesAdapter extends ProvidesBinding<Functions> implements Provider<Functions> {
		private final AndroidModule module;
		private Binding<Config> config;

		public ProvideFunctionsProvidesAdapter(AndroidModule module) {
			// singleton = false as well: every injection of Functions gets a new instance built
			// around the shared Config.
			super("no.talrimex.mobilkontroll.samsung.global.Functions", false, "no.talrimex.mobilkontroll.samsung.AndroidModule", "provideFunctions");
			this.module = module;
			setLibrary(true);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void attach(Linker linker) {
			config = (Binding<Config>) linker.requestBinding("no.talrimex.mobilkontroll.samsung.global.Config", AndroidModule.class, getClass()
					.getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			getBindings.add(config);
		}

		@Override
		public Functions get() {
			// config.get() returns the singleton Config, so all Functions instances see the same
			// configuration state.
			return module.provideFunctions(config.get());
		}
	}
}
