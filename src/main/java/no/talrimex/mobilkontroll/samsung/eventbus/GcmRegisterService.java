/*
 * Registers the device with Google Cloud Messaging when a RegisterGcmEvent arrives on the bus. The
 * blocking register call runs on a new thread. It stores the token and posts GcmRegisteredEvent,
 * or on an IOException logs it and posts GcmRegisteredFailedEvent.
 */
package no.talrimex.mobilkontroll.samsung.eventbus;

import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Subscribe;

import java.io.IOException;

import javax.inject.Inject;

import no.talrimex.mobilkontroll.samsung.FMDMApplication;
import no.talrimex.mobilkontroll.samsung.events.GcmRegisteredEvent;
import no.talrimex.mobilkontroll.samsung.events.GcmRegisteredFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.RegisterGcmEvent;
import no.talrimex.mobilkontroll.samsung.global.Functions;
import no.talrimex.mobilkontroll.samsung.helpers.ILog;

public class GcmRegisterService {

	private final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	@Inject
	ILog mLogger;
	@Inject
	Functions mFunctions;
	@Inject
	MainThreadBus mBus;

	/**
	 * Runs off the calling thread because GoogleCloudMessaging.register blocks on network I/O.
	 */
	private Runnable doRegister = new Runnable() {

		@Override
		public void run() {
			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging
						.getInstance(FMDMApplication.getAppContext());
				String gcmToken = gcm.register(SENDER_ID);
				// The token is stored before the event is posted, so a listener that reads the
				// stored id finds the new value.
				mFunctions.storeRegistrationId(gcmToken);
				mBus.post(new GcmRegisteredEvent(gcmToken));
			} catch (IOException ex) {
				if (mLogger != null)
					mLogger.log(getClass(), "registerInBackground() Error :"
							+ Log.getStackTraceString(ex));
				mBus.post(new GcmRegisteredFailedEvent(ex));
			}
		}
	};

	public GcmRegisterService() {
		((FMDMApplication) FMDMApplication.getAppContext()).inject(this);
		// Injection comes first because register dereferences mBus.
		mBus.register(this);
	}

	@Subscribe
	public void onRegisterGcm(RegisterGcmEvent event) {
		// Each event starts its own thread, so two events posted close together run two
		// registrations at the same time.
		new Thread(doRegister).start();
	}
}
