/*
 * Base for action-bar screens: it injects its collaborators from the application, listens on the
 * main-thread bus, shows alert dialogs and a progress spinner on request, and posts a forced
 * status request when the app returns after more than fifteen minutes in the background.
 * Subscribers are split into two anonymous objects so they can leave the bus at different times.
 * onPause starts and onResume stops the application's activity transition timer, and onResume
 * reads the background flags before stopping it.
 */
package no.talrimex.mobilkontroll.samsung;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import no.evromex.fmdm.models.request.GetStatusRequest;
import no.talrimex.mobilkontroll.samsung.customviews.MyProgressDialog;
import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.DeviceUnbootstrappedEvent;
import no.talrimex.mobilkontroll.samsung.events.PackageInstalledEvent;
import no.talrimex.mobilkontroll.samsung.events.ShowProgressSpinnerEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

public class BaseActionBarActivity extends ActionBarActivity implements Constants {
    @Inject ILog mLogger;
    protected Object busEventListener, busActivityFocusedListener;
    @Inject MainThreadBus mBus;
    @Inject @AppContext Context appContext;
    @Inject Config mConfig;
    @Inject DeviceManager mDeviceManager;
    @Inject FileCache mFileCache;
    @Inject Functions mFunctions;

    private MyProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ((FMDMApplication) getApplicationContext()).inject(this);

        // Finishing on unbootstrap must still work while paused, which is why this listener is not
        // removed in onPause.
        busEventListener = new Object() {
            @Subscribe
            public void onDeviceUnbootstrapped(DeviceUnbootstrappedEvent event) {
                finish();
            }

            @Subscribe
            public void onPackageInstalled(PackageInstalledEvent event) {
            }
        };

        busActivityFocusedListener = new Object() {
            @Subscribe
            public void onShowUserFeedback(UserFeedbackEvent event) {
                // Builds the dialog on this activity, so it only appears on a screen that
                // currently holds this listener, that is, one between onResume and onPause.
                new AlertDialog.Builder(BaseActionBarActivity.this).setIcon(event.getIconRes())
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
        // Registering the activity itself lets Otto deliver events to any @Subscribe methods a
        // subclass declares.
        mBus.register(this);
        mBus.register(busEventListener);
        mBus.register(busActivityFocusedListener);

        FMDMApplication myApp = (FMDMApplication) FMDMApplication.getAppContext();
        // Worked example: 15 * 60 * 1000 is 900000 ms; a gap of 960000 ms (16 minutes) passes,
        // while 840000 ms, a zero timestamp, or any failed provisioning, password or admin check
        // skips the request.
        if (myApp.wasInBackground
                && myApp.putToBackgroundTimestamp != 0
                && (System.currentTimeMillis() - myApp.putToBackgroundTimestamp) > 15 * 60 * 1000
                && mConfig.isProvisioned()
                && mDeviceManager.isActivePasswordSufficient()
                && mDeviceManager.isAdminActive()) {
            // Perform the status call here.
            GetStatusRequest request = new GetStatusRequest(true);
            request.setForced(0);
            // The request goes out on the bus; whichever subscriber handles GetStatusRequest
            // performs the call.
            mBus.post(request);
        }
        myApp.stopActivityTransitionTimer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Otto throws IllegalArgumentException for an object that is not registered; both calls
        // share one try, so if the first throws the second is skipped.
        try {
            mBus.unregister(this);
            mBus.unregister(busEventListener);
        } catch (IllegalArgumentException ex) {
            // Do nothing
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // busEventListener stays registered until onDestroy.
            mBus.unregister(busActivityFocusedListener);
        } catch (IllegalArgumentException ex) {
            // Do nothing
        }

        ((FMDMApplication) FMDMApplication.getAppContext()).startActivityTransitionTimer();

        // Dismissing here keeps a spinner from staying on screen after the listener that could
        // hide it has left the bus.
        hideProgressSpinner();
    }

    private void showProgressSpinner(String text) {
        // A new dialog is made only when none is showing, so a second show request while one is
        // visible keeps the old text.
        if (dialog == null || !dialog.isShowing()) {
            // Null or empty text falls back to the loading string resource.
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
        // dialog is still null before the first show, so there is nothing to hide then.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
