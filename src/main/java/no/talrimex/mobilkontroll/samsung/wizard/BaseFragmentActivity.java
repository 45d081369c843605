/*
 * Base for the wizard's fragment activities: it injects shared services in onCreate and listens on
 * the main-thread event bus. Two anonymous listeners split the subscriptions by lifetime. One
 * finishes the activity when the device becomes unbootstrapped; the other shows user-feedback
 * dialogs and drives the progress spinner. onResume registers both, plus the activity itself.
 * onPause unregisters only the feedback listener and hides the spinner, and onDestroy unregisters
 * the rest, so the finish listener keeps reacting while the activity is in the background.
 */
package no.talrimex.mobilkontroll.samsung.wizard;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.customviews.MyProgressDialog;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.DeviceUnbootstrappedEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;
import no.talrimex.mobilkontroll.samsung.helpers.ScheduleHelper;

/*
 * Base activity for activities using fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Listener created in onCreate; it stays registered through pauses until onDestroy.
	 */
	protected Object busEventListener;
	/**
	 * Listener registered only between onResume and onPause, so dialogs and spinners are shown
	 * only while the activity is in front.
	 */
	protected Object busActivityFocusedListener;

	/**
	 * Null until the first spinner is shown; replaced by a new dialog whenever a spinner is
	 * requested while none is visible.
	 */
	private MyProgressDialog dialog;

	@Inject
	public ILog mLogger;
	@Inject
	public MainThreadBus mBus;
	@Inject
	public Config mConfig;
	@Inject
	DeviceManager mDeviceManager;
	@Inject
	Functions mFunctions;
	@Inject
	ScheduleHelper mScheduleHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((FMDMApplication) getApplicationContext()).inject(this);

		busEventListener = new Object() {
			@Subscribe
			public void onDeviceUnbootstrapped(
					DeviceUnbootstrappedEvent notification) {
				// Runs even while the activity is paused, because this listener is unregistered
				// only in onDestroy.
				finish();
			}
		};

		busActivityFocusedListener = new Object() {
			@Subscribe
			public void onShowUserFeedback(UserFeedbackEvent event) {
				// The OK button has a null listener, so tapping it only closes the dialog.
				new AlertDialog.Builder(BaseFragmentActivity.this)
						.setIcon(event.getIconRes())
						.setMessage(event.getMessage())
						.setPositiveButton(android.R.string.ok, null)
						.setTitle(event.getTitle()).show();
			}

			@Subscribe
			public void onShowProgressSpinner(ShowProgressSpinnerEvent event) {
				// The event's text is passed on; null or empty text falls back to the loading
				// string.
				if(event.shouldShow()){
					showProgressSpinner(event.getText());
				}else{
					hideProgressSpinner();
				}
			}
		};
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering the activity itself lets Otto find any @Subscribe methods declared on the
		// runtime subclass.
		mBus.register(this);
		mBus.register(busActivityFocusedListener);
		mBus.register(busEventListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Otto throws IllegalArgumentException when unregistering an object that is not
		// registered; that case is ignored.
		try {
			mBus.unregister(busActivityFocusedListener);
		} catch (IllegalArgumentException e) {
			// No problem.
		}
		// The spinner is hidden here because spinner events, including the one that would close
		// it, stop arriving once the listener is unregistered.
		hideProgressSpinner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both unregistrations share one try block, and every exception is ignored.
		try {
			mBus.unregister(this);
			mBus.unregister(busEventListener);
		} catch (Exception e) {
		}
	}
	
	private void showProgressSpinner(String text) {
		// A new dialog is built only when none is visible. While one is showing, the call does
		// nothing, so a second request with other text leaves the first text on screen.
		if (dialog == null || !dialog.isShowing()) {
			if (TextUtils.isEmpty(text)) {
				dialog = new MyProgressDialog(this, R.style.NewDialog,
						getString(R.string.loading));
			} else {
				dialog = new MyProgressDialog(this, R.style.NewDialog, text);
			}
			dialog.setCanceledOnTouchOutside(false);
			// The back button can cancel the spinner, but a touch outside it cannot.
			dialog.setCancelable(true);

			dialog.show();
		}
	}

	private void hideProgressSpinner() {
		
		// Does nothing when no spinner has been created yet or the current one is already
		// dismissed.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
