/*
 * Fragment counterpart of the base activities: collaborators are injected through the application
 * in onCreate, and the fragment stays on the bus only between onResume and onPause.
 */
package no.talrimex.mobilkontroll.samsung;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.dm.DeviceManager;
import no.talrimex.mobilkontroll.samsung.eventbus.MainThreadBus;
import no.talrimex.mobilkontroll.samsung.events.ResumedFromBackgroundEvent;
import no.talrimex.mobilkontroll.samsung.global.Config;
import no.talrimex.mobilkontroll.samsung.helpers.FileCache;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

/**
 * Registers the fragment on mBus while resumed, drives the app-wide
 * activity transition timer, and transmits "wakeup from background" to the
 * active fragment.
 */
public class BaseFragment extends Fragment {

    @Inject public MainThreadBus mBus;
    @Inject public ILog mLogger;
    @Inject public Config mConfig;
    @Inject public FileCache mFileCache;
    @Inject public DeviceManager mDeviceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((FMDMApplication)FMDMApplication.getAppContext()).inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mBus.register(this);

        FMDMApplication myApp = (FMDMApplication) FMDMApplication.getAppContext();
        // Unlike the base activities there is no fifteen-minute or provisioning check; any resume
        // with wasInBackground set posts the event with the raw timestamp for subscribers to
        // judge.
        if (myApp.wasInBackground) {
            mBus.post(new ResumedFromBackgroundEvent(myApp.putToBackgroundTimestamp));
        }
        myApp.stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Otto throws IllegalArgumentException for an unregistered object; it is swallowed so
            // the transition timer still starts.
            mBus.unregister(this);
        } catch (IllegalArgumentException ex) {
            // Do nothing
        }
        ((FMDMApplication) FMDMApplication.getAppContext()).startActivityTransitionTimer();
    }
}
