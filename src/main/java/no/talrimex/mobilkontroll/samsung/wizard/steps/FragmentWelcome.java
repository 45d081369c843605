/*
 * Builds the welcome step of the wizard from flags passed in the fragment arguments. Those flags
 * choose one of three layouts: a MONA panel while authentication runs, the same panel once it is
 * done, or the radio group for picking an enrollment method. Next posts whatever
 * registrationMethod holds at click time. Both the radio listener and
 * UpdateRegistrationMethodEvent write that field. The other bus subscribers change the Next
 * button, texts and the visibility of the MONA panel, progress bar and enable-wifi button through
 * getView(), so they expect the view to exist.
 */
package no.talrimex.mobilkontroll.samsung.wizard.steps;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.squareup.otto.Subscribe;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.BaseFragment;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.ChangeMonaStatusTextEvent;
import no.talrimex.mobilkontroll.samsung.events.ChangeWelcomeInfoTextEvent;
import no.talrimex.mobilkontroll.samsung.events.DisableWifiButtonClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.FragmentWelcomeNextClickedEvent;
import no.talrimex.mobilkontroll.samsung.events.NextButtonEnableEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowEnableWifiButtonEvent;
import no.talrimex.mobilkontroll.samsung.events.TriggerMonaProgessEnabledEvent;
import no.talrimex.mobilkontroll.samsung.events.TriggerMonaStatusVisibilityEvent;
import no.talrimex.mobilkontroll.samsung.events.UpdateRegistrationMethodEvent;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;

public class FragmentWelcome extends BaseFragment {

	/**
	 * Holds a radio button view id, matched against R.id values below. onCreateView overwrites the
	 * -1 with getInt, which yields 0 when the key is absent.
	 */
	private int				registrationMethod		= -1;	// Use to store the registration method selected.

	private boolean			isMonaAuthenticating;
	private boolean			isMonaAuthenticated;
	private boolean			hasDeviceKey;				// Whether a device key was received.

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mLogger != null) {
			mLogger.log(getClass(), "onCreateView()");
		}

		View rootView = inflater.inflate(R.layout.fragment_wizard_welcome, container, false);

		Bundle mArguments = getArguments();
		// Both return values are discarded, so these two reads change nothing.
		mArguments.getBoolean("key_has_phone_capabilities");
		mArguments.getBoolean("key_has_sim_card");
		// A missing key gives 0 here, which fails the registrationMethod > 0 test, so no radio
		// button is pre-checked.
		registrationMethod = mArguments.getInt("key_registration_method");
		String registrationId = mArguments.getString("key_registration_id");
		isMonaAuthenticating = mArguments.getBoolean("key_mona__auth");
		isMonaAuthenticated = mArguments.getBoolean("key_mona_auth_done");
		boolean hasGoogleAccount = mArguments.getBoolean("key_google_account");
		boolean hasGooglePlayServices = mArguments.getBoolean("key_google_play_services");
		hasDeviceKey = mArguments.getBoolean("key_has_devicekey");
		boolean isWifiConnected = mArguments.getBoolean("key_is_wifi_connected");
		boolean hasTelenorSimcard = mArguments.getBoolean("key_has_telenor_simcard");

		final TelenorTextView tv_welcome_header = (TelenorTextView) rootView.findViewById(R.id.tv_welcome_header);
		tv_welcome_header.setText(StringHelper.getCorrectProductString(R.string.welcome_header2));
		final TelenorTextView tv_welcome_text = (TelenorTextView) rootView.findViewById(R.id.tv_welcome_text);
		tv_welcome_text.setText(StringHelper.getCorrectProductString(R.string.welcome_text));

		if (FlavorHelper.getProduct() == Constants.Product.SIKKERMOBIL) {
			rootView.findViewById(R.id.rb_email).setVisibility(View.GONE);
		}

		// All five conditions must hold and the product must not be TMKDK. If the
		// MONA-authenticating branch below runs afterwards, it sets the progress bar back to
		// VISIBLE.
		if(isWifiConnected && hasTelenorSimcard && hasGoogleAccount &&
				hasGooglePlayServices && !FlavorHelper.getProduct().equals(Constants.Product.TMKDK))
		{
			rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
			rootView.findViewById(R.id.b_enableWifi).setVisibility(View.VISIBLE);
			tv_welcome_text.setText(StringHelper.getCorrectProductString(R.string.tv_mona_enable_wifi));
		}

		// Next starts disabled, and each branch below decides whether to enable it.
		rootView.findViewById(R.id.b_next).setEnabled(false);
		rootView.findViewById(R.id.b_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is read when the click happens, so it reflects the latest radio choice
				// or bus update.
				mBus.post(new FragmentWelcomeNextClickedEvent(registrationMethod));
			}
		});

		rootView.findViewById(R.id.b_enableWifi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBus.post(new DisableWifiButtonClickedEvent());
			}
		});

		// Authenticating takes priority over authenticated, which takes priority over a saved
		// registration method.
		if (isMonaAuthenticating) {

			rootView.findViewById(R.id.rg_enrollMethod).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_mona).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

			// While authentication runs, Next is enabled only if a non-empty registration id and a
			// device key are both present.
			if (!TextUtils.isEmpty(registrationId) && hasDeviceKey) {
				rootView.findViewById(R.id.b_next).setEnabled(true);
			}

		} else if (isMonaAuthenticated) {
			rootView.findViewById(R.id.rg_enrollMethod).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_mona).setVisibility(View.VISIBLE);

			// Without a device key, Next stays disabled and the progress bar and status text are
			// left as inflated.
			if (hasDeviceKey) {
				((TelenorTextView) rootView.findViewById(R.id.tv_mona_status)).setText(R.string.tv_mona_authenticated);
				rootView.findViewById(R.id.b_next).setEnabled(true);
				rootView.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
			} else {
				rootView.findViewById(R.id.b_next).setEnabled(false);
			}
		} else if (registrationMethod > 0) {
			// The default label falls through to the phone number case. For example, a positive
			// value matching none of the three ids checks rb_phonenumber, and registrationMethod
			// keeps that unmatched value. The change listener is attached after this switch, so
			// this setChecked does not overwrite it.
			switch (registrationMethod) {
				default:
				case R.id.rb_phonenumber:
					((RadioButton) rootView.findViewById(R.id.rb_phonenumber)).setChecked(true);

					break;
				case R.id.rb_email:
					((RadioButton) rootView.findViewById(R.id.rb_email)).setChecked(true);

					break;
				case R.id.rb_longpin:
					((RadioButton) rootView.findViewById(R.id.rb_longpin)).setChecked(true);

					break;
			}
			rootView.findViewById(R.id.b_next).setEnabled(true);
		}

		((RadioGroup) rootView.findViewById(R.id.rg_enrollMethod)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View view = getView();
				if (view != null) {
					// RadioGroup reports -1 when the selection is cleared, and registrationMethod
					// then keeps its last value.
					if (checkedId == -1) {
						view.findViewById(R.id.b_next).setEnabled(false);
					} else {
						// Save registration method
						registrationMethod = checkedId;
						view.findViewById(R.id.b_next).setEnabled(true);
					}
				}
			}
		});

		return rootView;
	}

	@Subscribe
	public void onNextButtonEnable(NextButtonEnableEvent event) {
		if (mLogger != null) {
			mLogger.log(getClass(), "onNextButtonEnable(): event.isEnable() = " + event.isEnable());
		}
		// The event's flag replaces whatever state the branches in onCreateView set.
		getView().findViewById(R.id.b_next).setEnabled(event.isEnable());
	}

	@Subscribe
	public void onChangeMonaStatusText(ChangeMonaStatusTextEvent event) {
		if (mLogger != null) {
			mLogger.log(getClass(), "onChangeMonaStatusText(): event.getText() = " + event.getText());
		}

		((TelenorTextView) getView().findViewById(R.id.tv_mona_status)).setText(event.getText());
	}

	@Subscribe
	public void onChangeWelcomeInfoText(ChangeWelcomeInfoTextEvent event) {
		((TelenorTextView) getView().findViewById(R.id.tv_welcome_text)).setText(event.getText());
	}

	@Subscribe
	public void onShowMonaStatus(TriggerMonaStatusVisibilityEvent event) {
		if (mLogger != null) {
			mLogger.log(getClass(), "onShowMonaStatus(): event.getVisibility() = " + event.getVisibility());
		}
		// 0, 4 and 8 are the values of View.VISIBLE, INVISIBLE and GONE, and any other value is
		// ignored. The panel and the radio group are kept opposite: showing the panel hides the
		// group, while hiding the panel shows the group. Nothing changes if the panel is already
		// in the requested state.
		switch (event.getVisibility()) {
			case 0:
				if (getView().findViewById(R.id.rl_mona).getVisibility() != View.VISIBLE) {
					getView().findViewById(R.id.rl_mona).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.rg_enrollMethod).setVisibility(View.GONE);
				}

				break;
			case 4:
				if (getView().findViewById(R.id.rl_mona).getVisibility() != View.INVISIBLE) {
					getView().findViewById(R.id.rl_mona).setVisibility(View.INVISIBLE);
					getView().findViewById(R.id.rg_enrollMethod).setVisibility(View.VISIBLE);
				}

				break;
			case 8:
				if (getView().findViewById(R.id.rl_mona).getVisibility() != View.GONE) {
					getView().findViewById(R.id.rl_mona).setVisibility(View.GONE);
					getView().findViewById(R.id.rg_enrollMethod).setVisibility(View.VISIBLE);
				}

				break;
		}
	}

	@Subscribe
	public void onShowMonaProgress(TriggerMonaProgessEnabledEvent event) {
		if (mLogger != null) {
			mLogger.log(getClass(), "onShowMonaProgress(): event.getVisibility() = " + event.getVisibility());
		}
		// Uses the same 0, 4 and 8 mapping as onShowMonaStatus but touches only the progress bar.
		switch (event.getVisibility()) {
			case 0:
				if (getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE) {
					getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				}

				break;
			case 4:
				if (getView().findViewById(R.id.progressBar).getVisibility() != View.INVISIBLE) {
					getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
				}

				break;
			case 8:
				if (getView().findViewById(R.id.progressBar).getVisibility() != View.GONE) {
					getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
				}

				break;
		}
	}

	@Subscribe
	public void onShowEnableWifiButton(ShowEnableWifiButtonEvent event)
	{
		// Hiding uses INVISIBLE and only applies to a VISIBLE button, so a GONE button stays GONE.
		if(event.isVisible())
		{
			getView().findViewById(R.id.b_enableWifi).setVisibility(View.VISIBLE);
		}
		else
		{
			if(getView().findViewById(R.id.b_enableWifi).getVisibility() == View.VISIBLE)
			{
				getView().findViewById(R.id.b_enableWifi).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Subscribe
	public void onUpdateRegistrationMethod(UpdateRegistrationMethodEvent event)
	{
		// Only the stored value changes and the radio selection is left as it is, so Next posts
		// this value until the user picks another option.
		registrationMethod = event.getRegistationMethod();
	}

}
