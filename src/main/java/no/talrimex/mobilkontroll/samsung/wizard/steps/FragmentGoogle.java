/*
 * Shows the Google setup step as one of three panels chosen from the arguments: add an account,
 * update Play services, or fetch the GCM token. Each panel has a matching button that posts a
 * start event on the bus for another component to act on. The fragment itself only swaps
 * visibility and button state. A later ShowWaitingForGCMStatusEvent switches to the token panel
 * with its button enabled.
 */
package no.talrimex.mobilkontroll.samsung.wizard.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.BaseFragment;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.events.ShowWaitingForGCMStatusEvent;
import no.talrimex.mobilkontroll.samsung.events.StartAddAccountEvent;
import no.talrimex.mobilkontroll.samsung.events.StartRegisterGcmEvent;
import no.talrimex.mobilkontroll.samsung.events.StartUpdateGooglePlayServicesEvent;

public class FragmentGoogle extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mLogger != null) mLogger.log(getClass(), "onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_wizard_google, container, false);
		// getArguments() must be non-null. Missing booleans read as false, so an empty bundle
		// shows the account panel.
		Bundle b = getArguments();
		boolean googleAccount = b.getBoolean("key_google_account");
		boolean googlePlayServices = b.getBoolean("key_google_play_services");
		// Zero means no GCM error; any other value selects the token panel.
		int gcmErrorCode = b.getInt("key_gcm_error", 0);
		// The checks run in priority order: a missing account wins over outdated Play services,
		// which wins over a token error. Example: account true, services false and error 5 shows
		// only the update panel.
		if (!googleAccount) {
			rootView.findViewById(R.id.rl_activate_google_account).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.rl_update_googleservices).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_fetching_gcm_token).setVisibility(View.GONE);

			rootView.findViewById(R.id.b_activate_googleaccount).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.b_update_googleservices).setVisibility(View.GONE);
			rootView.findViewById(R.id.b_update_gcm_token).setVisibility(View.GONE);
		} else if (!googlePlayServices) {
			rootView.findViewById(R.id.rl_activate_google_account).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_update_googleservices).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.rl_fetching_gcm_token).setVisibility(View.GONE);

			rootView.findViewById(R.id.b_activate_googleaccount).setVisibility(View.GONE);
			rootView.findViewById(R.id.b_update_googleservices).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.b_update_gcm_token).setVisibility(View.GONE);
		} else if (gcmErrorCode != 0) {
			rootView.findViewById(R.id.rl_activate_google_account).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_update_googleservices).setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_fetching_gcm_token).setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.b_activate_googleaccount).setVisibility(View.GONE);
			rootView.findViewById(R.id.b_update_googleservices).setVisibility(View.GONE);
			rootView.findViewById(R.id.b_update_gcm_token).setVisibility(View.VISIBLE);

			((TelenorTextView)rootView.findViewById(R.id.tv_fetching_gcm_token_info)).setText(R.string.warning_no_regid);
			// Enabled explicitly so the retry button is clickable whatever its state in the
			// layout.
			rootView.findViewById(R.id.b_update_gcm_token).setEnabled(true);
		}

		// Listeners go on all three buttons whichever panel is shown. A button set to GONE cannot
		// be pressed.
		rootView.findViewById(R.id.b_activate_googleaccount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBus.post(new StartAddAccountEvent());
			}
		});

		rootView.findViewById(R.id.b_update_googleservices).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBus.post(new StartUpdateGooglePlayServicesEvent());
			}
		});

		rootView.findViewById(R.id.b_update_gcm_token).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling before posting blocks repeat registrations until
				// ShowWaitingForGCMStatusEvent or a rebuilt view enables the button again.
				v.setEnabled(false);

				mBus.post(new StartRegisterGcmEvent());
			}
		});

		return rootView;
	}

	/**
	 * Forces the same token panel and enabled retry button as the error branch in onCreateView,
	 * but leaves the info text unchanged. Does nothing while the fragment has no view.
	 */
	@Subscribe
	public void onShowWaitingForGCMStatus(ShowWaitingForGCMStatusEvent event) {
		if (getView() == null) return;
		getView().findViewById(R.id.rl_activate_google_account).setVisibility(View.GONE);
		getView().findViewById(R.id.rl_update_googleservices).setVisibility(View.GONE);
		getView().findViewById(R.id.rl_fetching_gcm_token).setVisibility(View.VISIBLE);

		getView().findViewById(R.id.b_activate_googleaccount).setVisibility(View.GONE);
		getView().findViewById(R.id.b_update_googleservices).setVisibility(View.GONE);
		getView().findViewById(R.id.b_update_gcm_token).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.b_update_gcm_token).setEnabled(true);
	}
}
