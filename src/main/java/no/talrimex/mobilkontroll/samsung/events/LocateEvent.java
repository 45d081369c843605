/*
 * Gets one location for a locate session. The constructor collects the newest cached fix, asks
 * each enabled provider for a single update and arms a main-thread timeout. report() is the single
 * exit: whichever comes first, a provider callback or the timeout, posts the LocationReport and
 * cancels everything else. Provider callbacks and the timeout both run on the main looper, and the
 * mReported guard keeps a second report from being posted.
 */
package no.talrimex.mobilkontroll.samsung.events;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import no.evromex.fmdm.models.request.LocationReport;
import no.talrimex.mobilkontroll.samsung.FMDMApplication;

/**
 * Locate task from a push: asks every enabled provider for one fix and reports the first one.
 * If none arrives within the timeout, the newest last known location is reported, or none,
 * which the report sends as 200707.
 */
public class LocateEvent extends BaseEvent implements LocationListener {
	/**
	 * Milliseconds to wait for a fresh fix before falling back to the cached location, here 60 s.
	 */
	private static final long TIMEOUT = 60000;

	private String mSessionId;
	private LocationManager mLocationManager;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Location mLastKnown;
	/**
	 * Set on the first report, so a late fix or the timeout posts nothing more.
	 */
	private boolean mReported;

	public LocateEvent(String sessionId) {
		mSessionId = sessionId;
		mLocationManager = (LocationManager) FMDMApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		int requested = 0;
		// getProviders(true) lists only enabled providers. A SecurityException skips that provider
		// without counting it as requested.
		for (String provider : mLocationManager.getProviders(true)) {
			try {
				Location location = mLocationManager.getLastKnownLocation(provider);
				// Keeps the newest cached fix across providers as the fallback. For example, fixes
				// taken at times 1000 and 5000 keep the one at 5000.
				if (location != null && (mLastKnown == null || location.getTime() > mLastKnown.getTime()))
					mLastKnown = location;
				mLocationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
				requested++;
			} catch (SecurityException e) {
				if (mLogger != null)
					mLogger.log(getClass(), Log.getStackTraceString(e));
			}
		}
		// No provider took a request, so no callback will come; the fallback, possibly null, is
		// reported at once.
		if (requested == 0) {
			report(mLastKnown);
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					report(mLastKnown);
				}
			}, TIMEOUT);
		}
	}

	private synchronized void report(Location location) {
		if (mReported)
			return;
		mReported = true;
		// Removes the pending timeout and the other providers' outstanding requests so they cannot
		// fire after the report.
		mHandler.removeCallbacksAndMessages(null);
		mLocationManager.removeUpdates(this);
		mBus.post(new LocationReport(mSessionId, location));
	}

	@Override
	public void onLocationChanged(Location location) {
		report(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
