/*
 * Base for screens on a plain Activity: it injects its collaborators from the application,
 * finishes the screen when the device is unbootstrapped, and shows alert dialogs and a progress
 * spinner on request while focused. A lifetime listener stays on the bus from onResume to
 * onDestroy, while the activity itself and a focus-only listener are removed in onPause. A forced
 * status request is posted on resume after more than fifteen minutes in the background, and the
 * transition timer runs between onPause and onResume.
 */
package no.talrimex.mobilkontroll.samsung;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import no.evromex.fmdm.models.request.GetStatusRequest;
import no.talrimex.mobilkontroll.samsung.customviews.MyProgressDialog;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.DeviceUnbootstrappedEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

public class BaseActivity extends Activity {
    @Inject ILog mLogger;
    protected Object busEventListener, busActivityFocusedListener;
    @Inject MainThreadBus mBus;
    @Inject Config mConfig;
    @Inject Functions mFunctions;
    @Inject DeviceManager mDeviceManager;
    @Inject FileCache mFileCache;

    private MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Injection has to happen before the listeners or onResume touch mBus, mConfig or
        // mDeviceManager, which would otherwise be null.
        super.onCreate(savedInstanceState);
        ((FMDMApplication) getApplicationContext()).inject(this);

        busEventListener = new Object() {
            @Subscribe
            public void onDeviceUnbootstrapped(DeviceUnbootstrappedEvent event) {
                finish();
            }
        };

        busActivityFocusedListener = new Object() {
            @Subscribe
            public void onShowUserFeedback(UserFeedbackEvent event) {
                new AlertDialog.Builder(BaseActivity.this).setIcon(event.getIconRes())
                        .setMessage(event.getMessage()).setPositiveButton(android.R.string.ok, null)
                        .setTitle(event.getTitle()).show();
            }

            @Subscribe
            public void onShowProgressSpinner(ShowProgressSpinnerEvent event) {
                if (event.shouldShow()) {
                    showProgressSpinner(event.getText());
                } else {
                    hideProgressSpinner();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering the activity itself lets Otto deliver events to @Subscribe methods declared
        // by subclasses.
        mBus.register(this);
        mBus.register(busEventListener);
        mBus.register(busActivityFocusedListener);

        FMDMApplication myApp = (FMDMApplication) FMDMApplication.getAppContext();
        // The gap must exceed 900000 ms (15 * 60 * 1000); resuming 14 minutes after backgrounding
        // gives 840000 ms and no request, and a zero timestamp also skips it.
        if (myApp.wasInBackground
                && myApp.putToBackgroundTimestamp != 0
                && (System.currentTimeMillis() - myApp.putToBackgroundTimestamp) > 15 * 60 * 1000
                && mConfig.isProvisioned()
                && mDeviceManager.isActivePasswordSufficient()
                && mDeviceManager.isAdminActive()) {
            // Perform the status call here.
            GetStatusRequest request = new GetStatusRequest(true);
            request.setForced(0);
            mBus.post(request);
        }
        // Stopped only after the check above has read wasInBackground and
        // putToBackgroundTimestamp.
        myApp.stopActivityTransitionTimer();

    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Removing the activity here keeps subclass subscribers from receiving events while
            // paused; if Otto throws IllegalArgumentException for an unregistered object, the next
            // unregister in this try is skipped.
            mBus.unregister(this);

            // busEventListener stays registered until onDestroy.
            mBus.unregister(busActivityFocusedListener);
        } catch (IllegalArgumentException ex) {
            // Do nothing
        }
        // The spinner is dismissed because the listener that would hide it is no longer on the
        // bus.
        hideProgressSpinner();

        ((FMDMApplication) FMDMApplication.getAppContext()).startActivityTransitionTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Only the lifetime listener remains registered at this point, since onPause already
            // removed the activity and the focus-only listener.
            mBus.unregister(busEventListener);
        } catch (IllegalArgumentException ex) {
            // Do nothing
        }
    }

    private void showProgressSpinner(String text) {
        // Shows at most one spinner: while one is visible, further show requests are ignored, text
        // included; null or empty text falls back to the loading string.
        if (dialog == null || !dialog.isShowing()) {
            if (TextUtils.isEmpty(text)) {
                dialog = new MyProgressDialog(this, R.style.NewDialog, getString(R.string.loading));
            } else {
                dialog = new MyProgressDialog(this, R.style.NewDialog, text);
            }
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private void hideProgressSpinner() {
        // dialog is still null before the first show, so there is nothing to dismiss then.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
