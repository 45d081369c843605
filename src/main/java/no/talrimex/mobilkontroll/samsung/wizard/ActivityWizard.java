/*
 * Runs device enrolment as a state machine whose state lives mostly in Config. showStep() reads
 * the stored keys, enrol status and OTP flag plus a few answers held in memory, and swaps the
 * matching step fragment into fl_wizard. Each bus handler stores a step's answer or a server
 * response and calls showStep() again. Requests (enrol, OTP validation, finalize, MONA, GCM) go
 * out as bus posts, and their results arrive as subscribed events. An event meant for a newly
 * shown step is held in mStepEvent and posted only once the fragment transaction has run and the
 * fragments are resumed.
 */
package no.talrimex.mobilkontroll.samsung.wizard;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;

import no.evromex.fmdm.models.request.EnrollRequest;
import no.evromex.fmdm.models.request.FinalizeEnrollRequest;
import no.evromex.fmdm.models.request.MonaAuthenticationRequest;
import no.evromex.fmdm.models.request.ValidateOTPRequest;
import no.evromex.fmdm.models.response.EnrollResponse;
import no.evromex.fmdm.models.response.FinalizeEnrollResponse;
import no.evromex.fmdm.models.response.MonaResponse;
import no.evromex.fmdm.models.response.ValidateOTPResponse;
import no.talrimex.mobilkontroll.samsung.ActivityMainActionbar;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.ChangeMonaStatusTextEvent;
import no.talrimex.mobilkontroll.samsung.events.ChangeWelcomeInfoTextEvent;
import no.talrimex.mobilkontroll.samsung.events.DisableWifiButtonClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.FragmentEulaNextClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.FragmentOtpNextClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.FragmentRegisterNextClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.FragmentSecurityConfirmNextClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.FragmentSecurityNextClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.FragmentWelcomeNextClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.GcmRegisteredEvent;
import no.talrimex.mobilkontroll.samsung.events.GcmRegisteredFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.GooglePlayServicesInstalledEvent;
import no.talrimex.mobilkontroll.samsung.events.KeysHandedOverEvent;
import no.talrimex.mobilkontroll.samsung.events.MonaAuthenticationFailed;
import no.talrimex.mobilkontroll.samsung.events.NextButtonEnableEvent;
import no.talrimex.mobilkontroll.samsung.events.PasswordChangedEvent;
import no.talrimex.mobilkontroll.samsung.events.PushInitEvent;
import no.talrimex.mobilkontroll.samsung.events.RegisterGcmEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowEnableWifiButtonEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowResetSecurityCodeEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowWaitingForGCMStatusEvent;
import no.talrimex.mobilkontroll.samsung.events.StartAddAccountEvent;
import no.talrimex.mobilkontroll.samsung.events.StartEnableDeviceadminEvent;
import no.talrimex.mobilkontroll.samsung.events.StartRegisterGcmEvent;
import no.talrimex.mobilkontroll.samsung.events.StartRegistrationWizardEvent;
import no.talrimex.mobilkontroll.samsung.events.StartScreenLockEvent;
import no.talrimex.mobilkontroll.samsung.events.StartUpdateGooglePlayServicesEvent;
import no.talrimex.mobilkontroll.samsung.events.ToastEvent;
import no.talrimex.mobilkontroll.samsung.events.TriggerMonaProgessEnabledEvent;
import no.talrimex.mobilkontroll.samsung.events.TriggerMonaStatusVisibilityEvent;
import no.talrimex.mobilkontroll.samsung.events.UpdateRegistrationMethodEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.events.WifiConnectionChangedEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.global.Constants.EnrollStatus;
import no.talrimex.mobilkontroll.samsung.global.Constants.RegistrationType;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;
import no.talrimex.mobilkontroll.samsung.helpers.NetworkHelper;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;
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
 * Launcher. A registered device goes straight to ActivityMainActionbar. Otherwise the guide pages
 * are shown (until key_seen_welcome is set), then the registration steps, one fragment at a time in
 * fl_wizard. showStep() picks the step from what is stored so far; the bus handlers below store
 * each answer and call it again.
 */
public class ActivityWizard extends BaseFragmentActivity {

	/**
	 * Request codes for startActivityForResult. onActivityResult ignores them and calls
	 * showStep(), so they only tell the launches apart.
	 */
	private static final int REQUEST_GOOGLE = 1;
	private static final int REQUEST_DEVICE_ADMIN = 2;
	private static final int REQUEST_SCREEN_LOCK = 3;

	/**
	 * The registration method travels as the id of its view on the welcome step, indexed by
	 * RegistrationType.ordinal(); rl_mona stands for the automatic network (MONA) method.
	 */
	private static final int[] METHOD_IDS = { R.id.rb_phonenumber, R.id.rb_email, R.id.rb_longpin, R.id.rl_mona };

	// MONA states: NONE may start it on the welcome step, OFF never again in this run.
	private static final int MONA_NONE = 0;
	/**
	 * AUTHENTICATING: a MonaAuthenticationRequest is out and the welcome step shows its own
	 * progress. DONE: enrolment with the MONA code succeeded and the welcome step waits for the
	 * push with the keys.
	 */
	private static final int MONA_AUTHENTICATING = 1;
	private static final int MONA_DONE = 2;
	private static final int MONA_OFF = 3;

	/**
	 * Kept in memory only, so a new activity instance starts at MONA_NONE and may try MONA again.
	 */
	private int mMonaState = MONA_NONE;
	// Answers of the current enrolment that the server does not keep for us.
	private boolean mShowEula;
	private String mEulaUrl;
	/**
	 * Null until the EULA step answers. While it is null and mShowEula is set, showStep() shows
	 * the location EULA.
	 */
	private Integer mLocationEulaState;
	private boolean mHasGlobalSecurityCode;
	/**
	 * The code typed on FragmentSecurity. Non-null sends showStep() to the confirm step; a
	 * mismatch there resets it to null.
	 */
	private String mSecurityCode;
	/**
	 * Held from the OTP step until validation succeeds, then stored as KEY_OTP.
	 */
	private String mOtp;

	/**
	 * Set when onCreate skips the guide; onResumeFragments then calls showStep() once.
	 */
	private boolean mStartPending;
	/**
	 * True between onResumeFragments and onPause, while step fragments can receive mStepEvent.
	 */
	private boolean mFragmentsResumed;
	// Posted to the new step once it is resumed, i.e. registered on the bus.
	private Object mStepEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A provisioned device with an active admin and a sufficient password leaves at once. This
		// check does not look at the enrol status, which showStep() also requires.
		if (mConfig.isProvisioned() && mDeviceManager.isAdminActive() && mDeviceManager.isActivePasswordSufficient()) {
			startActivity(new Intent(this, ActivityMainActionbar.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_wizard);

		// With the guide already seen, the steps start on resume. Otherwise the guide pager shows,
		// and StartRegistrationWizardEvent later sets this flag and calls showStep().
		if (mConfig.getBooleanValue(Config.KEY_SEEN_WELCOMESCREEN)) {
			// The first step may post requests, so it waits until the bus is registered.
			mStartPending = true;
		} else {
			findViewById(R.id.fl_wizard).setVisibility(View.GONE);
			findViewById(R.id.vp_guide).setVisibility(View.VISIBLE);
			((ViewPager) findViewById(R.id.vp_guide)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// getCount limits positions to 0..4, so the default branch serves the last
					// page, position 4.
					switch (position) {
					case 0:
						return new NewFragmentGuideStepWelcome();
					case 1:
						return new NewFragmentGuideStepMoreDevices();
					case 2:
						return new NewFragmentGuideStepAntivirus();
					case 3:
						return new NewFragmentGuideStepCustomerService();
					default:
						return new NewFragmentGuideStepFinish();
					}
				}

				@Override
				public int getCount() {
					return 5;
				}
			});
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		mFragmentsResumed = true;
		// After a pending start the first step is shown. Otherwise a step event held while paused,
		// e.g. from a response that arrived while settings were on top, is delivered now.
		if (mStartPending) {
			mStartPending = false;
			showStep();
		} else {
			postStepEvent();
		}
	}

	@Override
	protected void onPause() {
		// Cleared first, so a step shown from now on keeps its event in mStepEvent until
		// onResumeFragments.
		mFragmentsResumed = false;
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Account settings, store, device admin and screen lock all come back here; whatever the
		// result code, the stored state decides the next step.
		showStep();
	}

	@Override
	public void onBackPressed() {
		// From the code step the user can go back and register again, e.g. after a mistyped id.
		if (isShowing(FragmentOTP.class)) {
			// false shows the register step without the waiting-for-push state, so the id can be
			// sent again.
			showRegister(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Checks in order. First, keys plus FinalizedSuccess lead to device admin, then screen lock,
	 * then the main screen. Missing Play services or GCM id gives the Google step. MONA running or
	 * done, or any status other than Started, StartedSuccess, Finalized or FinalizedFailed, gives
	 * the welcome step. A required OTP not yet stored gives the OTP step, and missing keys the
	 * register step waiting for push. Last come the location EULA, security confirm and security
	 * entry. Example: status Started, OTP required and KEY_OTP empty show FragmentOTP.
	 */
	private void showStep() {
		boolean hasKeys = mConfig.isProvisioned();
		String status = mConfig.getStringValue(Config.KEY_ENROLLSTATUS);

		// Keys plus FinalizedSuccess means the server accepted the enrolment; only local device
		// settings remain.
		if (hasKeys && EnrollStatus.FinalizedSuccess.name().equals(status)) {
			if (!mDeviceManager.isAdminActive()) {
				showFragment(new FragmentDeviceadmin(), new Bundle(), null);
			} else if (!mDeviceManager.isActivePasswordSufficient()) {
				showFragment(new FragmentScreenLock(), new Bundle(), null);
			} else {
				// The linked values are written together by commitValues() before the wizard is
				// left.
				mConfig.setValueLinked(Config.KEY_SHOW_DRAWER, true);
				// Both steps the startup action asks for are done.
				mConfig.setValueLinked(Config.KEY_STARTUP_ACTION, Config.DEFAULT_STRING_VALUE);
				mConfig.commitValues();
				startActivity(new Intent(this, ActivityMainActionbar.class));
				finish();
			}
		} else if (!mFunctions.hasGooglePlayServices() || TextUtils.isEmpty(mFunctions.getRegistrationId())) {
			// 0 means no GCM error, so showGoogle() starts a registration when Play services
			// exist.
			showGoogle(0);
		} else if (mMonaState == MONA_AUTHENTICATING || mMonaState == MONA_DONE || !(EnrollStatus.Started.name().equals(status)
				|| EnrollStatus.StartedSuccess.name().equals(status) || EnrollStatus.Finalized.name().equals(status)
				|| EnrollStatus.FinalizedFailed.name().equals(status))) {
			showWelcome();
		} else if (mConfig.getBooleanValue(Config.KEY_REQUIRE_OTP) && TextUtils.isEmpty(mConfig.getStringValue(Config.KEY_OTP))) {
			// KEY_OTP is cleared on each successful enrol response, so every new enrolment asks
			// for the code again.
			showOtp();
		} else if (!hasKeys) {
			// Enrolment started but the push with the keys has not come; true shows the register
			// step waiting for it.
			showRegister(true);
		} else if (mShowEula && mLocationEulaState == null) {
			// Shown only when the enrol response asked for it and the user has not answered in
			// this run.
			Bundle b = new Bundle();
			b.putBoolean("key_show_location_eula", true);
			b.putString("key_show_location_eula_url", mEulaUrl);
			showFragment(new FragmentEula(), b, null);
		} else if (mHasGlobalSecurityCode || mSecurityCode != null) {
			// With a global code the confirm step gets the device key, and
			// ShowResetSecurityCodeEvent tells it whether the code is global.
			Bundle b = new Bundle();
			b.putString("key_device_key", mConfig.getStringValue(Config.KEY_DEVICEKEY));
			showFragment(new FragmentSecurityConfirm(), b, new ShowResetSecurityCodeEvent(mHasGlobalSecurityCode));
		} else {
			showFragment(new FragmentSecurity(), new Bundle(), null);
		}
	}

	/**
	 * gcmError goes to the step as key_gcm_error. Only with 0 and Play services present is a GCM
	 * registration posted and the step told to show its waiting status. onGcmRegisteredFailed
	 * passes 1, so the failed state shows without a new attempt.
	 */
	private void showGoogle(int gcmError) {
		Object stepEvent = null;
		if (gcmError == 0 && mFunctions.hasGooglePlayServices()) {
			mBus.post(new RegisterGcmEvent());
			stepEvent = new ShowWaitingForGCMStatusEvent();
		}
		Bundle b = new Bundle();
		b.putBoolean("key_google_account", mFunctions.hasGoogleAccount());
		b.putBoolean("key_google_play_services", mFunctions.hasGooglePlayServices());
		b.putInt("key_gcm_error", gcmError);
		showFragment(new FragmentGoogle(), b, stepEvent);
	}

	private void showWelcome() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Compares the SIM operator with the mcc and mnc resources joined together; e.g. resources
		// 123 and 45 match an operator string of 12345.
		boolean hasTelenorSimcard = (getString(R.string.mcc) + getString(R.string.mnc)).equals(tm.getSimOperator());
		// Only asked when it matters: the check waits up to 5 s when no network is up.
		boolean isWifiConnected = hasTelenorSimcard && NetworkHelper.isConnectedToWifi(this);
		boolean hasDeviceKey = !TextUtils.isEmpty(mConfig.getStringValue(Config.KEY_DEVICEKEY));

		// MONA needs the operator's own network; over Wi-Fi the step offers to turn Wi-Fi off first.
		if (mMonaState == MONA_NONE && hasTelenorSimcard && !isWifiConnected && FlavorHelper.getProduct() != Constants.Product.TMKDK) {
			// Moving to AUTHENTICATING before posting keeps later showWelcome() calls from sending
			// a second request.
			mMonaState = MONA_AUTHENTICATING;
			mBus.post(new MonaAuthenticationRequest());
		}

		Bundle b = new Bundle();
		b.putBoolean("key_has_phone_capabilities", getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
		b.putBoolean("key_has_sim_card", mFunctions.hasSimcard(this));
		b.putInt("key_registration_method", getRegistrationMethodId());
		b.putString("key_registration_id", mConfig.getStringValue(Config.KEY_REGISTRATION_ID));
		// These two flags tell the step whether MONA is running or done; MONA_NONE and MONA_OFF
		// give false for both.
		b.putBoolean("key_mona__auth", mMonaState == MONA_AUTHENTICATING);
		b.putBoolean("key_mona_auth_done", mMonaState == MONA_DONE);
		b.putBoolean("key_google_account", mFunctions.hasGoogleAccount());
		b.putBoolean("key_google_play_services", mFunctions.hasGooglePlayServices());
		b.putBoolean("key_has_devicekey", hasDeviceKey);
		b.putBoolean("key_is_wifi_connected", isWifiConnected);
		b.putBoolean("key_has_telenor_simcard", hasTelenorSimcard);
		// After MONA enrolment, until the device key is stored, the step's status text changes to
		// waiting for push.
		showFragment(new FragmentWelcome(), b, mMonaState == MONA_DONE && !hasDeviceKey
				? new ChangeMonaStatusTextEvent(getString(R.string.tv_status_message_waiting_for_push)) : null);
	}

	private void showRegister(boolean waitingForPush) {
		Bundle b = new Bundle();
		b.putInt("key_registration_method", getRegistrationMethodId());
		b.putBoolean("key_waiting_for_push", waitingForPush);
		b.putString("key_registration_id", mConfig.getStringValue(Config.KEY_REGISTRATION_ID));
		showFragment(new FragmentRegister(), b, null);
	}

	private void showOtp() {
		Bundle b = new Bundle();
		// Clamps a negative stored count, such as the -1 the handover receiver treats as unset, to
		// 0.
		b.putInt("key_otp_retires", Math.max(0, mConfig.getIntegerValue(Config.KEY_OTP_RETRIES)));
		b.putInt("key_registration_method", getRegistrationMethodId());
		showFragment(new FragmentOTP(), b, null);
	}

	/**
	 * Replaces the step and records its event. The event is posted at once only while fragments
	 * are resumed; otherwise onResumeFragments posts it. A later call before that replaces the
	 * held event, so only the latest step's event goes out.
	 */
	private void showFragment(Fragment fragment, Bundle args, Object stepEvent) {
		fragment.setArguments(args);
		findViewById(R.id.vp_guide).setVisibility(View.GONE);
		findViewById(R.id.fl_wizard).setVisibility(View.VISIBLE);
		// Answers may arrive while another activity (settings, store) is on top.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_wizard, fragment).commitAllowingStateLoss();
		mStepEvent = stepEvent;
		if (mFragmentsResumed) {
			postStepEvent();
		}
	}

	/**
	 * executePendingTransactions runs the replace now, so the new fragment is attached before the
	 * event is posted. The event is cleared after posting so it goes out once.
	 */
	private void postStepEvent() {
		getSupportFragmentManager().executePendingTransactions();
		if (mStepEvent != null) {
			mBus.post(mStepEvent);
			mStepEvent = null;
		}
	}

	/**
	 * Tests the fragment now in fl_wizard. Handlers use it to ignore events meant for a step that
	 * is no longer shown.
	 */
	private boolean isShowing(Class<? extends Fragment> step) {
		return step.isInstance(getSupportFragmentManager().findFragmentById(R.id.fl_wizard));
	}

	private int getRegistrationMethodId() {
		String method = mConfig.getStringValue(Config.KEY_REGISTRATION_METHOD);
		// Maps the stored enum name to its view id through METHOD_IDS; no stored method gives 0.
		// valueOf throws for a name that is not a RegistrationType constant.
		return method == null ? 0 : METHOD_IDS[RegistrationType.valueOf(method).ordinal()];
	}

	/**
	 * Posts the enrol request; the result comes back in onEnrollResponse.
	 */
	private void enroll(RegistrationType type, String registrationId) {
		EnrollRequest request = new EnrollRequest();
		request.setRegistrationTypeAndId(type, registrationId);
		mBus.post(request);
		// MONA shows its own progress on the welcome step.
		if (mMonaState != MONA_AUTHENTICATING) {
			mBus.post(new ShowProgressSpinnerEvent(true));
		}
	}

	private void showError(String description) {
		// Uses the generic unknown-error text when the description is empty. Callers pass null
		// after a network error.
		mBus.post(new UserFeedbackEvent(TextUtils.isEmpty(description) ? getString(R.string.network_unknown_error) : description));
	}

	/**
	 * MONA_OFF stops any further MONA attempt or response in this run; the welcome step hides MONA
	 * progress and status and shows the failure text.
	 */
	private void monaFailed() {
		mMonaState = MONA_OFF;
		mBus.post(new TriggerMonaProgessEnabledEvent(View.GONE));
		mBus.post(new TriggerMonaStatusVisibilityEvent(View.GONE));
		mBus.post(new ChangeWelcomeInfoTextEvent(getString(R.string.tv_mona_failed)));
	}

	////////////////////////////////////////////////////////////
	///////////////////// EVENT PROCESSING /////////////////////
	////////////////////////////////////////////////////////////

	@Subscribe
	public void onStartRegistrationWizard(StartRegistrationWizardEvent event) {
		// Persisting the flag makes later launches skip the guide pages.
		mConfig.setValue(Config.KEY_SEEN_WELCOMESCREEN, true);
		showStep();
	}

	@Subscribe
	public void onStartAddAccount(StartAddAccountEvent event) {
		Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
		intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" });
		// The result returns through onActivityResult, which re-runs showStep() to check the
		// account and Play services again.
		startActivityForResult(intent, REQUEST_GOOGLE);
	}

	@Subscribe
	public void onStartUpdateGooglePlayServices(StartUpdateGooglePlayServicesEvent event) {
		startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")), REQUEST_GOOGLE);
	}

	@Subscribe
	public void onStartRegisterGcm(StartRegisterGcmEvent event) {
		// Retry path from the Google step; the result arrives as GcmRegistered or
		// GcmRegisteredFailed.
		mBus.post(new RegisterGcmEvent());
	}

	@Subscribe
	public void onGcmRegistered(GcmRegisteredEvent event) {
		// Only the Google step waits for these GCM and Play services events; on other steps they
		// are ignored.
		if (isShowing(FragmentGoogle.class)) showStep();
	}

	@Subscribe
	public void onGcmRegisteredFailed(GcmRegisteredFailedEvent event) {
		if (isShowing(FragmentGoogle.class)) showGoogle(1);
	}

	@Subscribe
	public void onGooglePlayServicesInstalled(GooglePlayServicesInstalledEvent event) {
		if (isShowing(FragmentGoogle.class)) showStep();
	}

	@Subscribe
	public void onDisableWifiButtonClicked(DisableWifiButtonClickedEvent event) {
		// WifiReceiver watches for the disconnect while this is set.
		mConfig.setValue(Config.KEY_DISABLING_WIFI_FOR_MONA, true);
		((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		mBus.post(new ShowEnableWifiButtonEvent(false));
		mBus.post(new TriggerMonaProgessEnabledEvent(View.VISIBLE));
	}

	/**
	 * Acts only while MONA has not started and the welcome step is shown. While Wi-Fi is being
	 * turned off for MONA, the Wi-Fi button is offered again and progress is hidden. Otherwise the
	 * welcome step is rebuilt, which may start MONA now that Wi-Fi is off.
	 */
	@Subscribe
	public void onWifiConnectionChanged(WifiConnectionChangedEvent event) {
		if (mMonaState != MONA_NONE || !isShowing(FragmentWelcome.class)) return;
		// WifiReceiver clears the flag only once Wi-Fi is gone (the event itself does not keep its
		// argument).
		if (mConfig.getBooleanValue(Config.KEY_DISABLING_WIFI_FOR_MONA)) {
			mBus.post(new ShowEnableWifiButtonEvent(true));
			mBus.post(new TriggerMonaProgessEnabledEvent(View.GONE));
		} else {
			showWelcome();
		}
	}

	@Subscribe
	public void onMonaResponse(MonaResponse response) {
		// Late answers after MONA failed or finished are ignored.
		if (mMonaState != MONA_AUTHENTICATING) return;
		// The MONA code becomes the stored registration method and id, so the welcome step shows
		// rl_mona selected.
		mConfig.setValueLinked(Config.KEY_REGISTRATION_METHOD, RegistrationType.MONACode.name());
		mConfig.setValueLinked(Config.KEY_REGISTRATION_ID, response.getCode());
		mConfig.commitValues();
		mBus.post(new UpdateRegistrationMethodEvent(R.id.rl_mona));
		enroll(RegistrationType.MONACode, response.getCode());
	}

	@Subscribe
	public void onMonaAuthenticationFailed(MonaAuthenticationFailed event) {
		if (mMonaState == MONA_AUTHENTICATING) monaFailed();
	}

	@Subscribe
	public void onWelcomeNextClicked(FragmentWelcomeNextClickedEvent event) {
		// rl_mona stands for a MONA enrolment already sent. MONA_OFF ends MONA handling, so
		// showStep() no longer returns to welcome for it and goes on with the later steps.
		if (event.getRegistrationMethod() == R.id.rl_mona) {
			// Authenticated and the keys are here: go on with the steps after the push.
			mMonaState = MONA_OFF;
			showStep();
			return;
		}
		// Maps the clicked view id back to a method; an id not in METHOD_IDS falls back to
		// PhoneNumber.
		RegistrationType type = RegistrationType.PhoneNumber;
		for (RegistrationType t : RegistrationType.values()) {
			if (METHOD_IDS[t.ordinal()] == event.getRegistrationMethod()) type = t;
		}
		// An id typed for another method is not offered again.
		if (!type.name().equals(mConfig.getStringValue(Config.KEY_REGISTRATION_METHOD))) {
			mConfig.setValueLinked(Config.KEY_REGISTRATION_ID, null);
		}
		mConfig.setValueLinked(Config.KEY_REGISTRATION_METHOD, type.name());
		mConfig.commitValues();
		showRegister(false);
	}

	@Subscribe
	public void onRegisterNextClicked(FragmentRegisterNextClickedEvent event) {
		// Stored before enrolling, so the register step can offer the id again after a failure or
		// going back.
		mConfig.setValue(Config.KEY_REGISTRATION_ID, event.getRegistrationId());
		String method = mConfig.getStringValue(Config.KEY_REGISTRATION_METHOD);
		// A missing method defaults to PhoneNumber.
		enroll(method == null ? RegistrationType.PhoneNumber : RegistrationType.valueOf(method), event.getRegistrationId());
	}

	/**
	 * On failure the status becomes StartedFailed, which sends showStep() back to welcome, and a
	 * MONA attempt is ended. On success the status and OTP requirement are stored, the OTP and
	 * retry count are reset, and the in-memory answers are cleared before showStep().
	 */
	@Subscribe
	public void onEnrollResponse(EnrollResponse response) {
		mBus.post(new ShowProgressSpinnerEvent(false));
		// A network error carries no server status, so the server description is shown only for a
		// non-zero status.
		if (response.getNetworkError() != null || response.getStatus() != 0) {
			mConfig.setValue(Config.KEY_ENROLLSTATUS, EnrollStatus.StartedFailed.name());
			showError(response.getNetworkError() == null ? response.getStatusDescription() : null);
			if (mMonaState == MONA_AUTHENTICATING) monaFailed();
			return;
		}
		mConfig.setValueLinked(Config.KEY_ENROLLSTATUS, EnrollStatus.Started.name());
		mConfig.setValueLinked(Config.KEY_REQUIRE_OTP, response.getRequireOTP());
		mConfig.setValueLinked(Config.KEY_OTP, null);
		mConfig.setValueLinked(Config.KEY_OTP_RETRIES, 0);
		mConfig.setValueLinked(Config.KEY_HAS_SECUREEMAIL, response.getHasSecureEmail());
		// The key that encodes the global security code (Functions.encodeGlobalSecurityCode).
		if (!TextUtils.isEmpty(response.getSecurityKey())) {
			mConfig.setValueLinked(Config.KEY_SK, response.getSecurityKey());
		}
		mConfig.commitValues();
		mShowEula = response.getShouldShowEulaView();
		mEulaUrl = response.getLocationEULAUrl();
		mLocationEulaState = null;
		// Decides later whether the user types a code twice or only confirms the global one.
		mHasGlobalSecurityCode = response.getHasGlobalSecurtiyCode();
		mSecurityCode = null;
		if (mMonaState == MONA_AUTHENTICATING) {
			// DONE makes showStep() keep the welcome step, which waits for the push with the keys.
			mMonaState = MONA_DONE;
		}
		showStep();
	}

	@Subscribe
	public void onOtpNextClicked(FragmentOtpNextClickedEvent event) {
		// Kept until the response, since only a successful validation stores it.
		mOtp = event.getOtp();
		mBus.post(new ValidateOTPRequest(mOtp, mConfig.getStringValue(Config.KEY_DEVICEKEY)));
		mBus.post(new ShowProgressSpinnerEvent(true));
	}

	@Subscribe
	public void onValidateOtpResponse(ValidateOTPResponse response) {
		mBus.post(new ShowProgressSpinnerEvent(false));
		if (response.getError() != null) {
			showError(null);
			// Network error: the user stays on the step and may press Next again.
			mBus.post(new NextButtonEnableEvent(true));
		} else if (response.getStatus() != 0) {
			// Wrong code: the step is shown again with the number of failed tries.
			if (!TextUtils.isEmpty(response.getStatusDescription())) showError(response.getStatusDescription());
			// E.g. a stored count of 2 becomes 3 and the OTP step is rebuilt with 3.
			mConfig.setValue(Config.KEY_OTP_RETRIES, Math.max(0, mConfig.getIntegerValue(Config.KEY_OTP_RETRIES)) + 1);
			showOtp();
		} else {
			// Storing KEY_OTP lets showStep() pass the OTP check; the finalize request later sends
			// it.
			mConfig.setValue(Config.KEY_OTP, mOtp);
			showStep();
		}
	}

	@Subscribe
	public void onPushInit(PushInitEvent event) {
		// PushBroadcastReceiver has checked the push and set the enrol status.
		mConfig.setValueLinked(Config.KEY_DEVICEKEY, event.getDeviceKey());
		mConfig.setValueLinked(Config.KEY_SERVERKEY, event.getServerKey());
		mConfig.commitValues();
		// Only the steps that wait for the keys move on; others keep what the user has typed.
		if (isShowing(FragmentRegister.class) || isShowing(FragmentWelcome.class)) showStep();
	}

	@Subscribe
	public void onKeysHandedOver(KeysHandedOverEvent event) {
		// A sibling client hands over its enrolment: the device is registered already.
		mConfig.setValueLinked(Config.KEY_DEVICEKEY, event.getDeviceKey());
		mConfig.setValueLinked(Config.KEY_SERVERKEY, event.getServerKey());
		if (!TextUtils.isEmpty(event.getSecurityKey())) mConfig.setValueLinked(Config.KEY_SK, event.getSecurityKey());
		if (!TextUtils.isEmpty(event.getGlobalSecurityCode())) mConfig.setValueLinked(Config.KEY_PIN, event.getGlobalSecurityCode());
		mConfig.setValueLinked(Config.KEY_PASSWORD_QUALITY, event.getPasswordQuality());
		mConfig.setValueLinked(Config.KEY_PASSWORD_LENGTH, event.getPasswordMinimumLength());
		mConfig.setValueLinked(Config.KEY_MAX_FAILED_PW, event.getMaximumFailedAttempts());
		mConfig.setValueLinked(Config.KEY_MAX_LOCK_TIMEOUT, event.getMaximumLockTimeout());
		mConfig.setValueLinked(Config.KEY_INTERVAL_ROAMING, event.getRoamingInterval());
		mConfig.setValueLinked(Config.KEY_INTERVAL_ROAMING_ENABLED, event.isRoamingIntervalEnabled());
		mConfig.setValueLinked(Config.KEY_INTERVAL, event.getInterval());
		mConfig.setValueLinked(Config.KEY_INTERVAL_ENABLED, event.isIntervalEnabled());
		// FinalizedSuccess with the keys stored makes showStep() skip every server step and go to
		// the device admin check.
		mConfig.setValueLinked(Config.KEY_ENROLLSTATUS, EnrollStatus.FinalizedSuccess.name());
		mConfig.commitValues();
		mScheduleHelper.resetSchedule();
		showStep();
	}

	@Subscribe
	public void onEulaNextClicked(FragmentEulaNextClickedEvent event) {
		// The answer is sent with the finalize request; a non-null value moves showStep() past the
		// EULA.
		mLocationEulaState = event.getLocationEulaStatus();
		showStep();
	}

	@Subscribe
	public void onSecurityNextClicked(FragmentSecurityNextClickedEvent event) {
		// A non-null code sends showStep() to the confirm step.
		mSecurityCode = event.getSecurityCode();
		showStep();
	}

	/**
	 * Without a global code the typed code must match the first entry; on a mismatch the entry is
	 * reset and showStep() returns to FragmentSecurity. With a global code no comparison is made,
	 * and the entered code goes straight to finalize.
	 */
	@Subscribe
	public void onSecurityConfirmNextClicked(FragmentSecurityConfirmNextClickedEvent event) {
		if (!mHasGlobalSecurityCode) {
			if (!event.getCode().equals(mSecurityCode)) {
				mSecurityCode = null;
				mBus.post(new ToastEvent(R.string.pin_not_matching));
				showStep();
				return;
			}
			// Without a security key the code cannot go with the finalize request; TaskService
			// then registers key_pin on the first status request.
			if (TextUtils.isEmpty(mConfig.getStringValue(Config.KEY_SK))) {
				mConfig.setValue(Config.KEY_PIN, mSecurityCode);
			}
		}
		// Finalized keeps showStep() from going back to welcome while the request is out.
		mConfig.setValue(Config.KEY_ENROLLSTATUS, EnrollStatus.Finalized.name());
		mBus.post(new FinalizeEnrollRequest(mConfig.getStringValue(Config.KEY_DEVICEKEY), mConfig.getStringValue(Config.KEY_OTP),
				event.getCode(), mLocationEulaState));
		mBus.post(new ShowProgressSpinnerEvent(true));
	}

	@Subscribe
	public void onFinalizeEnrollResponse(FinalizeEnrollResponse response) {
		mBus.post(new ShowProgressSpinnerEvent(false));
		// A network failure carries no parsed response, so getStatus() must not be reached.
		if (response.getNetworkError() != null || response.getStatus() != 0) {
			mConfig.setValue(Config.KEY_ENROLLSTATUS, EnrollStatus.FinalizedFailed.name());
			showError(response.getNetworkError() == null ? response.getStatusDescription() : null);
			return;
		}
		// With FinalizedSuccess, showStep() moves on to device admin and screen lock.
		mConfig.setValue(Config.KEY_ENROLLSTATUS, EnrollStatus.FinalizedSuccess.name());
		mScheduleHelper.resetSchedule();
		showStep();
	}

	@Subscribe
	public void onStartEnableDeviceadmin(StartEnableDeviceadminEvent event) {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceManager.getComponentName());
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, StringHelper.getCorrectProductString(R.string.device_manager_avtication_message));
		startActivityForResult(intent, REQUEST_DEVICE_ADMIN);
	}

	@Subscribe
	public void onStartScreenLock(StartScreenLockEvent event) {
		// The system lock settings return through onActivityResult; PasswordChangedEvent may move
		// the step on earlier.
		startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), REQUEST_SCREEN_LOCK);
	}

	@Subscribe
	public void onPasswordChanged(PasswordChangedEvent event) {
		// Only the screen lock step waits for this; showStep() checks isActivePasswordSufficient()
		// again.
		if (isShowing(FragmentScreenLock.class)) showStep();
	}
}
