/*
 * Supplies the app-wide objects of a Dagger 1 graph, all rooted in the FMDMApplication instance
 * passed to the constructor. That instance is exposed as the AppContext Context, which the logger,
 * DeviceManager and FileCache are built from. Config is built with no arguments and feeds
 * DeviceManager, ScheduleHelper and Functions. Six providers are @Singleton, so the graph builds
 * each of those once. ScheduleHelper and Functions are unscoped and built anew per request, yet
 * share the singleton Config. The logger is null when the local_logv boolean resource is false, so
 * every ILog consumer must handle null.
 */
package no.talrimex.mobilkontroll.samsung;

import android.content.Context;

import com.garravel.android.aidl.TDCommunicationService;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import no.evromex.fmdm.customviews.ChangeSecuritycodePreference;
import no.evromex.fmdm.customviews.ResetSecuritycodePreference;
import no.evromex.fmdm.customviews.SecureEmailPreference;
import no.evromex.fmdm.models.DeviceItem;
import no.evromex.fmdm.models.EulaItem;
import no.evromex.fmdm.models.PushTask;
import no.evromex.fmdm.models.SimItem;
import no.evromex.fmdm.models.VirusItem;
import no.evromex.fmdm.models.request.DownloadFileRequest;
import no.evromex.fmdm.models.request.EnrollRequest;
import no.evromex.fmdm.models.request.EulaReport;
import no.evromex.fmdm.models.request.FinalizeEnrollRequest;
import no.evromex.fmdm.models.request.GetApplicationsRequest;
import no.evromex.fmdm.models.request.GetELMLicenseRequest;
import no.evromex.fmdm.models.request.GetStatusRequest;
import no.evromex.fmdm.models.request.GetTaskRequest;
import no.evromex.fmdm.models.request.InstallAppRequest;
import no.evromex.fmdm.models.request.LocationReport;
import no.evromex.fmdm.models.request.LocationRequest;
import no.evromex.fmdm.models.request.LocationUpdateRequest;
import no.evromex.fmdm.models.request.LongPINRequest;
import no.evromex.fmdm.models.request.MonaAuthenticationRequest;
import no.evromex.fmdm.models.request.PerformActionRequest;
import no.evromex.fmdm.models.request.RegisterGlobalSecurityCodeRequest;
import no.evromex.fmdm.models.request.RegisterSecureEmailRequest;
import no.evromex.fmdm.models.request.ReportRequest;
import no.evromex.fmdm.models.request.ResetSecurityCodeRequest;
import no.evromex.fmdm.models.request.SendLongPinRequest;
import no.evromex.fmdm.models.request.ValidateOTPRequest;
import no.evromex.fmdm.models.request.WebRootApkChangeReport;
import no.evromex.fmdm.models.request.WebrootReportRequest;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.EnrollService;
import no.talrimex.mobilkontroll.samsung.eventbus.EventQueue;
import no.talrimex.mobilkontroll.samsung.eventbus.GcmRegisterService;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.eventbus.TaskService;
import no.talrimex.mobilkontroll.samsung.events.BaseEvent;
import no.talrimex.mobilkontroll.samsung.events.ConnectivityEvent;
import no.talrimex.mobilkontroll.samsung.events.DownloadFileEvent;
import no.talrimex.mobilkontroll.samsung.events.ExchangeEvent;
import no.talrimex.mobilkontroll.samsung.events.FavoriteEvent;
import no.talrimex.mobilkontroll.samsung.events.GetTaskSuccessEvent;
import no.talrimex.mobilkontroll.samsung.events.InstallFileEvent;
import no.talrimex.mobilkontroll.samsung.events.LocateEvent;
import no.talrimex.mobilkontroll.samsung.events.LockEvent;
import no.talrimex.mobilkontroll.samsung.events.LockSettingsEvent;
import no.talrimex.mobilkontroll.samsung.events.PushInitEvent;
import no.talrimex.mobilkontroll.samsung.events.RebootEvent;
import no.talrimex.mobilkontroll.samsung.events.RestrictionsEvent;
import no.talrimex.mobilkontroll.samsung.events.SelectiveWipeEvent;
import no.talrimex.mobilkontroll.samsung.events.SettingsEvent;
import no.talrimex.mobilkontroll.samsung.events.SimChangeEvent;
import no.talrimex.mobilkontroll.samsung.events.StatusDataUpdatedEvent;
import no.talrimex.mobilkontroll.samsung.events.StatusEvent;
import no.talrimex.mobilkontroll.samsung.events.TimeEvent;
import no.talrimex.mobilkontroll.samsung.events.UnbootstrapEvent;
import no.talrimex.mobilkontroll.samsung.events.UninstallEvent;
import no.talrimex.mobilkontroll.samsung.events.UpgradeEvent;
import no.talrimex.mobilkontroll.samsung.events.WifiEvent;
import no.talrimex.mobilkontroll.samsung.events.WipeExternalEvent;
import no.talrimex.mobilkontroll.samsung.events.WipeInternalEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.global.InstallQueue;
import no.talrimex.mobilkontroll.samsung.global.UninstallQueue;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.helpers.LogHelper;
import no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper;
import no.talrimex.mobilkontroll.samsung.receiver.DeviceAdmin;
import no.talrimex.mobilkontroll.samsung.receiver.GcmBroadcastReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.HandoverRequestReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.HandoverResponseReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.IsActiveBroadcastReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.LicenseStatusReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.LocalUnbootstrapRequestReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.LocalUnbootstrapResponseReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.OnAlarmReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.OnBootReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.OnExchangeAccountAdded;
import no.talrimex.mobilkontroll.samsung.receiver.OnPhoneStateReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.OnSimStateChangedReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.OnUpdateReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.OnUserPresent;
import no.talrimex.mobilkontroll.samsung.receiver.OnWapPushReceiver;
import no.talrimex.mobilkontroll.samsung.receiver.WifiReceiver;
import no.talrimex.mobilkontroll.samsung.webroot.MyScannerListener;
import no.talrimex.mobilkontroll.samsung.wizard.ActivityWizard;
import no.talrimex.mobilkontroll.samsung.wizard.guidesteps.NewFragmentGuideStepAntivirus;
import no.talrimex.mobilkontroll.samsung.wizard.guidesteps.NewFragmentGuideStepCustomerService;
import no.talrimex.mobilkontroll.samsung.wizard.guidesteps.NewFragmentGuideStepFinish;
import no.talrimex.mobilkontroll.samsung.wizard.guidesteps.NewFragmentGuideStepMoreDevices;
import no.talrimex.mobilkontroll.samsung.wizard.guidesteps.NewFragmentGuideStepWelcome;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentDeviceadmin;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentEula;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentGoogle;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentOTP;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentRegister;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentScreenLock;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentSecurity;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentSecurityConfirm;
import no.talrimex.mobilkontroll.samsung.wizard.steps.FragmentWelcome;

/**
 * The injects list names every class the graph may field-inject or obtain directly; an inject call
 * for a class not listed fails at runtime. AndroidModule$$ModuleAdapter's INJECTS must carry a
 * matching "members/" key for each entry. library = true stops Dagger 1 from reporting providers
 * here that no listed class uses.
 */
@Module(injects = { GcmBroadcastReceiver.class, OnWapPushReceiver.class, ActivityMainActionbar.class,
		PushTask.class, ActivityNewDevice.class, FragmentEnterpriseAppstore.class, EventQueue.class,
		OnBootReceiver.class, OnSimStateChangedReceiver.class, OnUpdateReceiver.class,
		BaseEvent.class, GcmRegisterService.class, EnrollService.class, TaskService.class, PushTask.class,

		SettingsEvent.class, ConnectivityEvent.class, DownloadFileEvent.class, FavoriteEvent.class,
		InstallFileEvent.class, LockEvent.class, LockSettingsEvent.class, RebootEvent.class,
		RestrictionsEvent.class, SelectiveWipeEvent.class, SettingsEvent.class, SimChangeEvent.class,
		StatusEvent.class, TimeEvent.class, UnbootstrapEvent.class, UninstallEvent.class,
		UpgradeEvent.class, WifiEvent.class, WipeExternalEvent.class, WipeInternalEvent.class,

		OnAlarmReceiver.class, WifiReceiver.class, TDCommunicationService.class,
		ResetSecuritycodePreference.class, InstallQueue.class, UninstallQueue.class,
		GetTaskSuccessEvent.class, PushInitEvent.class, Config.class, OnUserPresent.class,
		ScheduleHelper.class, Functions.class, DeviceManager.class, GetTaskRequest.class,
		ReportRequest.class, WebRootApkChangeReport.class, EnrollRequest.class,
		DeviceAdmin.class, FinalizeEnrollRequest.class, GetStatusRequest.class,
		PerformActionRequest.class, GetApplicationsRequest.class, LongPINRequest.class,
		SendLongPinRequest.class, OnPhoneStateReceiver.class, MonaAuthenticationRequest.class,
		ActivityWizard.class, NewFragmentGuideStepCustomerService.class,
		NewFragmentGuideStepFinish.class, NewFragmentGuideStepWelcome.class,
		NewFragmentGuideStepAntivirus.class, NewFragmentGuideStepMoreDevices.class,
		FragmentWelcome.class, FragmentGoogle.class, FragmentRegister.class, FragmentOTP.class,
		FragmentDeviceadmin.class, FragmentScreenLock.class, FragmentSecurity.class,
		FragmentSecurityConfirm.class, ValidateOTPRequest.class, StatusDataUpdatedEvent.class,
        FragmentDevices.class, ActivityDeviceInfo.class, MyScannerListener.class,
        WebrootReportRequest.class, DeviceItem.class, ActivityPerformAction.class, ResetSecurityCodeRequest.class,
        SimItem.class, ActivityRiskDetails.class, ActivityAntiVirus.class, DownloadFileRequest.class,
        ActivityAppReputation.class, ActivityAppReputationDetails.class, ActivityPreferences.class,
        ResetSecuritycodePreference.class,
        RegisterSecureEmailRequest.class,
        SecureEmailPreference.class,
        VirusItem.class,
        ActivityVirusDetails.class,
        GetELMLicenseRequest.class,
        RegisterGlobalSecurityCodeRequest.class,
        FMDMApplication.class,
        InstallAppRequest.class,
        ExchangeEvent.class,
        LicenseStatusReceiver.class,
        ChangeSecuritycodePreference.class,
        HandoverRequestReceiver.class,
        HandoverResponseReceiver.class,
        LocalUnbootstrapRequestReceiver.class,
        LocalUnbootstrapResponseReceiver.class,
        IsActiveBroadcastReceiver.class,
        OnExchangeAccountAdded.class,
        LocationRequest.class,
        ActivityLocation.class,
        LocateEvent.class,
        LocationUpdateRequest.class,
        FragmentEula.class,
        EulaItem.class,
        ActivityWebview.class,
        EulaReport.class,
        LocationReport.class,
        ActivityEula.class

}, library = true)
public class AndroidModule {
	// The application object handed in at construction; it is returned as the AppContext Context,
	// so it must be non-null for provideLogger and the other Context users to work.
	private final FMDMApplication mApplication;

	public AndroidModule(FMDMApplication application) {
		mApplication = application;
	}

	// The AppContext qualifier puts this binding under a qualified key. A consumer must annotate
	// its Context with @AppContext to get it; a plain Context injection finds no binding in this
	// module.
	@Provides
	@Singleton
	@AppContext
	Context provideApplicationContext() {
		return mApplication;
	}

	@Provides
	@Singleton
	ILog provideLogger(@AppContext Context context) {
		// The switch comes from the boolean resource local_logv. When it is true, a LogHelper is
		// built with the application Context; when it is false, the method returns null. Because
		// the method is @Singleton, the graph asks only once per graph, so changing the resource
		// has no effect until a new graph is built.
		boolean enableLogging = context.getResources().getBoolean(R.bool.local_logv);
		return enableLogging ? new LogHelper(context) : null;
	}

	// One bus for the whole graph, so events posted through any injected MainThreadBus reach
	// subscribers registered on any other.
	@Provides
	@Singleton
	MainThreadBus provideBus() {
		return new MainThreadBus();
	}

	// A single Config instance is shared by DeviceManager, ScheduleHelper, Functions and any class
	// injecting Config, so changes made through one reference are seen by all.
	@Provides
	@Singleton
	Config provideConfig() {
		return new Config();
	}

	// Built once from the application Context and the shared Config; both arguments are resolved
	// by the graph before this runs.
	@Provides
	@Singleton
	DeviceManager provideDeviceManager(@AppContext Context context, Config config) {
		return new DeviceManager(context, config);
	}

	// One FileCache for the graph, built on the application Context instead of an Activity
	// Context.
	@Provides
	@Singleton
	FileCache provideFileCache(@AppContext Context context) {
		return new FileCache(context);
	}

	// No @Singleton: each injection point gets a new ScheduleHelper. The config and logger passed
	// in are the singletons above, and the logger may be null when logging is off.
	@Provides
	ScheduleHelper provideScheduleHelper(Config config, ILog logger) {
		return new ScheduleHelper(config, logger);
	}

	// Unscoped like provideScheduleHelper: every request gets a new Functions wrapping the one
	// shared Config.
	@Provides
	Functions provideFunctions(Config config) {
		return new Functions(config);
	}
}
