/*
 * Shows on a map where a target phone is, as up to two locations: one reported by the device
 * itself and one from the network, each drawn as a marker with an accuracy circle. Location data
 * arrives as bus events, and ProcessLocations keeps the newest location per source, redraws it,
 * hides the less accurate one when the two overlap, and builds the camera bounds that
 * showLocations animates to. Polling runs on a one-shot Timer whose delay comes from the server's
 * nextPoll. When the window lacks focus, that delay is parked in mNextPoll and onResume schedules
 * what is left of it. Locations that arrive before the map is ready wait in tempLocations until
 * onMapReady processes them.
 */
package no.talrimex.mobilkontroll.samsung;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.evromex.fmdm.models.request.LocationRequest;
import no.evromex.fmdm.models.request.LocationUpdateRequest;
import no.evromex.fmdm.models.response.Location;
import no.evromex.fmdm.models.response.LocationResponse;
import no.evromex.fmdm.models.response.LocationUpdateResponse;
import no.talrimex.mobilkontroll.samsung.events.LocationFailedEvent;
import no.talrimex.mobilkontroll.samsung.events.UserFeedbackEvent;
import no.talrimex.mobilkontroll.samsung.wizard.BaseFragmentActivity;

public class ActivityLocation extends BaseFragmentActivity implements OnMapReadyCallback {

	/**
	 * Intent extra keys; onCreate reads the session id, the two target ids and the first poll
	 * delay through these.
	 */
	public static final String BUNDLE_KEY_SESSIONID = "key_sessionId";
	public static final String BUNDLE_KEY_TARGETDEVICEID = "key_target_di";
	public static final String BUNDLE_KEY_TARGETMSISDN = "key_target_mi";
	public static final String BUNDLE_KEY_NEXTPOLL = "key_nextPoll";
	public static final String BUNDLE_KEY_STATUS = "key_status";
	public static final String BUNDLE_KEY_STATUSDESCRIPTION = "key_statusDescription";

	/**
	 * Milliseconds (60 000) after which the refresh button is enabled again, even if no reply has
	 * come.
	 */
	private static final long TIMEOUT = 60 * 1000;

	private String sessionId;
	private String targetDeviceId;
	private String targetMsisdn;
	private Timer timer;
	/**
	 * Poll delay in ms that still has to be scheduled by onResume; set only when a response
	 * arrives while the window has no focus, and -1 when nothing is pending.
	 */
	private long mNextPoll = -1;
	/**
	 * Wall-clock time at which the current poll delay began to count. onResume subtracts the
	 * elapsed time from mNextPoll; -1 means no poll is counting down.
	 */
	private long mSystemTimeAtTimerStart = -1;
	/**
	 * onCreate schedules this first instance. Later schedules always create a new PollingTask,
	 * because a TimerTask can be scheduled only once.
	 */
	private PollingTask pollingTask = new PollingTask();

	private Timer enableRefreshButtonTimer;
	private EnableRefreshButtonTask enableRefreshButtonTask;

	private GoogleMap map;
	/**
	 * Camera target built by ProcessLocations; while it is null, showLocations does nothing.
	 */
	LatLngBounds bounds;

	/**
	 * Four points per source, north, south, west and east of the location, each 5% beyond its
	 * accuracy circle; cleared and refilled for each new successful location.
	 */
	List<LatLng> networkBound = new ArrayList<>();
	List<LatLng> deviceBound = new ArrayList<>();
	Marker deviceMarker;
	Circle deviceCircle;
	/**
	 * Newest location seen for each source, chosen by the highest id; it also holds a failed
	 * result when that result has the newest id.
	 */
	Location deviceLocation;
	Marker networkMarker;
	Circle networkCircle;
	Location networkLocation;

	/**
	 * Keyed by marker position, so the info window adapter can find a location from
	 * marker.getPosition().
	 */
	HashMap<LatLng, Location> locationsMap = new HashMap<>();

    /**
     * Locations received while the map was still null; onMapReady processes them, and
     * ProcessLocations clears the field once it has drawn something new.
     */
    private List<Location> tempLocations;

	/**
	 * Both flags start true and are only ever cleared in this class, so a source hidden by the
	 * overlap rule stays hidden for the life of the activity.
	 */
	boolean showDeviceLocation = true;
	boolean showNetworkLocation = true;

    /**
     * Runs on the main looper; ProcessLocations uses it to trigger the camera move.
     */
    private MyHandler mHandler;
    /**
     * Value carried in Message.arg1 rather than Message.what.
     */
    private int MESSAGE_DO_MAP_UPDATE = 1;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);

		// getExtras() must be non-null here. Bundle.getLong returns 0 for an absent key, so a
		// missing poll delay schedules a poll at once.
		sessionId = this.getIntent().getExtras().getString(BUNDLE_KEY_SESSIONID);
		long nextPoll = this.getIntent().getExtras().getLong(BUNDLE_KEY_NEXTPOLL);
		targetDeviceId = this.getIntent().getExtras().getString(BUNDLE_KEY_TARGETDEVICEID);
		targetMsisdn = this.getIntent().getExtras().getString(BUNDLE_KEY_TARGETMSISDN);

		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		findViewById(R.id.ib_resetView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showLocations();
			}
		});

		findViewById(R.id.ib_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The server's reply to this request arrives in onLocationUpdate.
				mBus.post(new LocationUpdateRequest(sessionId, targetDeviceId, targetMsisdn));
				v.setEnabled(false);

				findViewById(R.id.pb_spinnerNetwork).setVisibility(View.VISIBLE);
				findViewById(R.id.pb_spinnerDevice).setVisibility(View.VISIBLE);

				TelenorTextView statusDevice = (TelenorTextView) findViewById(R.id.tv_statusDevice);
				TelenorTextView statusNetwork = (TelenorTextView) findViewById(R.id.tv_statusNetwork);
				statusDevice.setText(R.string.locating_device);
				statusNetwork.setText(R.string.locating_network);

				statusDevice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				statusDevice.setSingleLine(true);
				statusDevice.setMarqueeRepeatLimit(3);
				statusDevice.setSelected(true);

				statusNetwork.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				statusNetwork.setSingleLine(true);
				statusNetwork.setMarqueeRepeatLimit(3);
				statusNetwork.setSelected(true);


				// A cancelled Timer cannot schedule again, so a new one is made; cancelling the
				// older timer and task stops an earlier countdown from enabling the button before
				// the new 60 s are up.
				if (enableRefreshButtonTimer != null) {
					enableRefreshButtonTimer.cancel();
				}
				enableRefreshButtonTimer = new Timer();

				if (enableRefreshButtonTask != null) {
					enableRefreshButtonTask.cancel();
				}
				enableRefreshButtonTask = new EnableRefreshButtonTask();

				enableRefreshButtonTimer.schedule(enableRefreshButtonTask, TIMEOUT);
			}
		});
		// The button starts disabled and is enabled again by the timeout below, by a response with
		// two or more locations, or by any failure handler.
		findViewById(R.id.ib_refresh).setEnabled(false);

		enableRefreshButtonTimer = new Timer();
		enableRefreshButtonTask  = new EnableRefreshButtonTask();
		enableRefreshButtonTimer.schedule(enableRefreshButtonTask, TIMEOUT);

		// An empty target id hides that source's status row for the whole session.
		if (TextUtils.isEmpty(targetDeviceId)) { // Network only
			findViewById(R.id.ll_statusDevice).setVisibility(View.GONE);
		} else {
			TelenorTextView statusDevice = (TelenorTextView) findViewById(R.id.tv_statusDevice);
			statusDevice.setText(R.string.locating_device);
		}
		if (TextUtils.isEmpty(targetMsisdn)) { // Gps Only
			findViewById(R.id.ll_statusNetwork).setVisibility(View.GONE);
		} else {
			TelenorTextView statusNetwork = (TelenorTextView) findViewById(R.id.tv_statusNetwork);
			statusNetwork.setText(R.string.locating_network);
		}
		// Sets the start time but leaves mNextPoll at -1, so onResume does not reschedule this
		// first poll.
		if (nextPoll >= 0) {
			if(timer == null) {
				timer = new Timer();
			}
			timer.schedule(pollingTask, nextPoll);
			mSystemTimeAtTimerStart = System.currentTimeMillis();
		}

		// Called before the map is used, so factory classes such as BitmapDescriptorFactory work.
		MapsInitializer.initialize(this);
        mHandler = new MyHandler(Looper.getMainLooper());

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// onMapReady is called back once the map is available.
		mapFragment.getMapAsync(this);

	}

    @Override
	protected void onResume() {
		super.onResume();
		if (mNextPoll >= 0) {
			long currentTime = System.currentTimeMillis();
			if (mSystemTimeAtTimerStart >= 0) {
				// The whole delay passed while the screen was away, so the poll is due now.
				if (currentTime - mSystemTimeAtTimerStart > mNextPoll) {
					mBus.post(new LocationRequest(sessionId));
					timer.cancel();
					mNextPoll = -1;
					mSystemTimeAtTimerStart = -1;
					return;
				} else {
					// mNextPoll now holds only the remaining part of the delay.
					mNextPoll -= (currentTime - mSystemTimeAtTimerStart);
				}
			}
			// Old timer and task are cancelled and replaced, because neither can schedule again.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			if (pollingTask != null) {
				pollingTask.cancel();
			}
			pollingTask = new PollingTask();
			timer.schedule(pollingTask, mNextPoll);
			mSystemTimeAtTimerStart = currentTime;
			// Cleared so a later onResume does not schedule this poll a second time.
			mNextPoll = -1;
		}

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// Locations that came in before the map existed are drawn now.
		if (tempLocations != null && tempLocations.size() > 0) {
			new ProcessLocations(tempLocations).run();
		}

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public android.view.View getInfoWindow(Marker marker) {
				// Builds the whole window from R.layout.infowindow; a marker whose position is not
				// in locationsMap gets the layout with its fields unfilled.
				View v = LayoutInflater.from(ActivityLocation.this).inflate(R.layout.infowindow, null);
				Location location = locationsMap.get(marker.getPosition());
				if (location != null) {
					((TextView) v.findViewById(R.id.tv_latitudeValue)).setText("" + location.getLatitude());
					((TextView) v.findViewById(R.id.tv_longitudeValue)).setText("" + location.getLongitude());
					((TextView) v.findViewById(R.id.tv_accuracyValue)).setText(Math.round(location.getAccuracy()) + "m");
					String sourceText;
					// Case-insensitive "device" means the device's own location; any other source
					// is treated as network, the same rule ProcessLocations uses.
					if (location.getSource().toLowerCase().equals("device")) {
						sourceText = getString(R.string.source_device);
					} else {
						sourceText = getString(R.string.source_network);
					}

					// Pattern gives short weekday, day, month and year, then a 01–24 hour clock
					// ("kk") and minutes.
					String dateString = (String) DateFormat.format("E dd. MMM yyyy, kk:mm", location.getTimestamp());
					((TextView) v.findViewById(R.id.tv_description)).setText(getString(R.string.details_description, sourceText, dateString));
				}
				return v;
			}

			@Override
			public View getInfoContents(Marker marker) {
				// Not reached while getInfoWindow returns a view, as it does here.
				return null;
			}
		});
	}

	/**
	 * Enables the refresh button once TIMEOUT has passed after a refresh or after onCreate.
	 */
	private class EnableRefreshButtonTask extends TimerTask {

		@Override
		public void run() {
			if (mLogger != null) {
				mLogger.log(getClass(), "run()");
			}
			// The task runs on the Timer thread, so the view change is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.ib_refresh).setEnabled(true);
				}
			});
		}
	}

	/**
	 * One-shot poll: the bus response arrives in onLocationResponse, which schedules the next poll
	 * from its nextPoll.
	 */
	private class PollingTask extends TimerTask {

		@Override
		public void run() {
			mBus.post(new LocationRequest(sessionId));
			// Ends this timer's thread after its single task; the next poll creates a new Timer.
			timer.cancel();
			// Marks that no countdown is running, so onResume's elapsed-time check sees none.
			mSystemTimeAtTimerStart = -1;
		}
	}

    private class MyHandler extends Handler {
        public MyHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message message) {
           // Only messages whose arg1 is MESSAGE_DO_MAP_UPDATE move the camera.
           if (message.arg1 == MESSAGE_DO_MAP_UPDATE) {
               showLocations();
           }
        }
    }

	/**
	 * Is a Runnable, but every caller invokes run() directly, so it changes map, views and fields
	 * on the caller's thread. It needs map to be non-null; both callers make sure of that.
	 */
	private class ProcessLocations implements Runnable {

		private List<Location> locations;

		private ProcessLocations(List<Location> locations) {
			this.locations = locations;
		}

		@Override
		public void run() {
			boolean newNetworkLocation = false;
			boolean newDeviceLocation = false;
			// Keeps the newest location per source by id. Example: with the device at id 7, a
			// batch holding device ids 6 and 9 keeps 9 and marks the device as new.
			for (Location location : locations) {
				if (location.getSource().toLowerCase().equals("device")) {
					if (deviceLocation == null || location.getId() > deviceLocation.getId()) {
						deviceLocation = location; //this is a newer
						newDeviceLocation = true;
					}
				} else {
					if (networkLocation == null || location.getId() > networkLocation.getId()) {
						networkLocation = location; //this is a newer
						newNetworkLocation = true;
					}
				}
			}
            // When nothing in the batch is newer, nothing is redrawn and tempLocations is left as
            // it is.
            if (newNetworkLocation || newDeviceLocation) {
                tempLocations = null;
                long timeStart = -1;
                if (mLogger != null) {
                    timeStart = System.currentTimeMillis();
                    mLogger.log(getClass(), "Start calculation");
                }

                // Overlap rule: when the distance between the two locations is less than either
                // accuracy radius, the less accurate one is hidden. Example: network accuracy 500
                // m, device 20 m, 100 m apart, so 100 < 500 and the network location is hidden;
                // equal accuracy hides neither.
                if (networkLocation != null && deviceLocation != null) {
                    float[] results = new float[3];
                    android.location.Location.distanceBetween(networkLocation.getLatitude(), networkLocation.getLongitude(), deviceLocation.getLatitude(), deviceLocation.getLongitude(), results);
                    if (results != null) {
                        // results[0] is the distance in metres, floored to an int.
                        int distance = (int) Math.floor(results[0]);
                        if (distance < networkLocation.getAccuracy() || distance < deviceLocation.getAccuracy()) {
                            if (networkLocation.getAccuracy() < deviceLocation.getAccuracy()) {
                                showDeviceLocation = false;
                            } else if (deviceLocation.getAccuracy() < networkLocation.getAccuracy()) {
                                showNetworkLocation = false;
                            }
                        }
                    }

                    if (networkLocation != null && deviceLocation.getAge() > 300000) {

                    }
                }

                if (newDeviceLocation) {
                    // Status 0 means the device was located; any other status only updates the
                    // status text.
                    if (deviceLocation.getStatus() == 0) {
                        findViewById(R.id.pb_spinnerDevice).setVisibility(View.INVISIBLE);

                        TelenorTextView statusDevice = (TelenorTextView) findViewById(R.id.tv_statusDevice);
                        statusDevice.setText(R.string.locating_device_success);

                        statusDevice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        statusDevice.setSingleLine(true);
                        statusDevice.setMarqueeRepeatLimit(3);
                        statusDevice.setSelected(true);
                        // Clears the previous device drawing before the new marker, circle and
                        // bounds points are added.
                        for (Location loc : locationsMap.values()) {
                            if (loc.getId().equals(deviceLocation.getId())) {
                                locationsMap.remove(loc);
                                break;
                            }
                        }
                        if (deviceBound != null) {
                            deviceBound.clear();
                        }
                        if (deviceCircle != null) {
                            deviceCircle.remove();
                        }
                        if (deviceMarker != null) {
                            deviceMarker.remove();
                        }
                        LatLng pos = new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude());
                        // Stored under the same LatLng the marker gets, so the info window lookup
                        // finds it.
                        locationsMap.put(pos, deviceLocation);

                        // Latitude offset is accuracy×1.05/EARTHRADIUS in degrees; longitude uses
                        // 2×(90/π), i.e. 180/π, divided by cos(latitude). Example: 100 m accuracy
                        // gives about 0.00094° north and south, and at 60° latitude about 0.00189°
                        // east and west.
                        deviceBound.add(new LatLng(deviceLocation.getLatitude() + (180 / Math.PI) * (-deviceLocation.getAccuracy() * 1.05 / EARTHRADIUS), deviceLocation.getLongitude()));
                        deviceBound.add(new LatLng(deviceLocation.getLatitude() + (180 / Math.PI) * (deviceLocation.getAccuracy() * 1.05 / EARTHRADIUS), deviceLocation.getLongitude()));
                        deviceBound.add(new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude() + 2 * ((90 / Math.PI) * (-deviceLocation.getAccuracy() * 1.05 / EARTHRADIUS / Math.cos((Math.PI / 180) * deviceLocation.getLatitude())))));
                        deviceBound.add(new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude() + 2 * ((90 / Math.PI) * (deviceLocation.getAccuracy() * 1.05 / EARTHRADIUS / Math.cos((Math.PI / 180) * deviceLocation.getLatitude())))));
                        MarkerOptions marker = new MarkerOptions();
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_position));
                        marker.position(pos);
                        // Marker uses the gps_position icon; the network source uses
                        // network_position.
                        deviceMarker = map.addMarker(marker);

                        CircleOptions circleOptions = new CircleOptions();
                        circleOptions.center(pos);
                        circleOptions.fillColor(getResources().getColor(R.color.telenor_blue_true_tr));
                        // Circle radius is the reported accuracy in metres, with no outline.
                        circleOptions.radius((double) deviceLocation.getAccuracy());
                        circleOptions.strokeWidth(0.0f);

                        deviceCircle = map.addCircle(circleOptions);

                    } else {
                        // On failure the status text shows the server's description, or a default
                        // when it is empty. The previous marker and circle stay on the map.
                        findViewById(R.id.pb_spinnerDevice).setVisibility(View.INVISIBLE);
                        TelenorTextView statusDevice = (TelenorTextView) findViewById(R.id.tv_statusDevice);
                        if (TextUtils.isEmpty(deviceLocation.getStatusDescription())) {
                            statusDevice.setText(R.string.locating_device_failed);
                        } else {
                            statusDevice.setText(deviceLocation.getStatusDescription());
                        }

                        statusDevice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        statusDevice.setSingleLine(true);
                        statusDevice.setMarqueeRepeatLimit(3);
                        statusDevice.setSelected(true);

                        if (deviceLocation == null) {
                            showDeviceLocation = false;
                        }
                    }
                }

                // Same steps as the device branch, with the network icon, colour and bounds list.
                if (newNetworkLocation) {
                    if (networkLocation.getStatus() == 0) {

                        findViewById(R.id.pb_spinnerNetwork).setVisibility(View.INVISIBLE);
                        TelenorTextView statusNetwork = (TelenorTextView) findViewById(R.id.tv_statusNetwork);
                        statusNetwork.setText(R.string.locating_network_success);


                        statusNetwork.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        statusNetwork.setSingleLine(true);
                        statusNetwork.setMarqueeRepeatLimit(3);
                        statusNetwork.setSelected(true);
                        for (Location loc : locationsMap.values()) {
                            if (loc.getId().equals(networkLocation.getId())) {
                                locationsMap.remove(loc);
                                break;
                            }
                        }
                        if (networkBound != null) {
                            networkBound.clear();
                        }
                        if (networkCircle != null) {
                            networkCircle.remove();
                        }
                        if (networkMarker != null) {
                            networkMarker.remove();
                        }

                        LatLng pos = new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude());
                        locationsMap.put(pos, networkLocation);
                        networkBound.add(new LatLng(networkLocation.getLatitude() + (180 / Math.PI) * (-networkLocation.getAccuracy() * 1.05 / EARTHRADIUS), networkLocation.getLongitude()));
                        networkBound.add(new LatLng(networkLocation.getLatitude() + (180 / Math.PI) * (networkLocation.getAccuracy() * 1.05 / EARTHRADIUS), networkLocation.getLongitude()));
                        networkBound.add(new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude() + 2 * ((90 / Math.PI) * (-networkLocation.getAccuracy() * 1.05 / EARTHRADIUS / Math.cos((Math.PI / 180) * networkLocation.getLatitude())))));
                        networkBound.add(new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude() + 2 * ((90 / Math.PI) * (networkLocation.getAccuracy() * 1.05 / EARTHRADIUS / Math.cos((Math.PI / 180) * networkLocation.getLatitude())))));
                        MarkerOptions marker = new MarkerOptions();
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.network_position));
                        marker.position(pos);
                        networkMarker = map.addMarker(marker);

                        CircleOptions circleOptions = new CircleOptions();
                        circleOptions.center(pos);
                        circleOptions.fillColor(getResources().getColor(R.color.telenor_green_tr));
                        circleOptions.radius((double) networkLocation.getAccuracy());
                        circleOptions.strokeWidth(0.0f);
                        networkCircle = map.addCircle(circleOptions);

                    } else {
                        findViewById(R.id.pb_spinnerNetwork).setVisibility(View.INVISIBLE);
                        TelenorTextView statusNetwork = (TelenorTextView) findViewById(R.id.tv_statusNetwork);
                        // An empty description falls back to the default failed text.
                        if (TextUtils.isEmpty(networkLocation.getStatusDescription())) {
                            statusNetwork.setText(R.string.locating_network_failed);
                        } else {
                            statusNetwork.setText(networkLocation.getStatusDescription());
                        }
                        statusNetwork.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        statusNetwork.setSingleLine(true);
                        statusNetwork.setMarqueeRepeatLimit(3);
                        statusNetwork.setSelected(true);

                        if (networkLocation == null) {
                            showNetworkLocation = false;
                        }
                    }
                }
                // Bounds cover only the sources still shown; when both flags are false, the camera
                // is not moved.
                if (showDeviceLocation || showNetworkLocation) {
                    int numPoints = 0;
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    if (showDeviceLocation) {
                        for (LatLng m : deviceBound) {
                            ++numPoints;
                            builder.include(m);
                        }
                    }
                    if (showNetworkLocation) {
                        for (LatLng m : networkBound) {
                            ++numPoints;
                            builder.include(m);
                        }
                    }
                    // Stays 0 when the shown sources have no bounds points, e.g. when the only
                    // shown source has not yet had a successful location.
                    if (numPoints != 0) {
                        LatLngBounds tmpBounds = builder.build();
                        float[] resultsNTMargin = new float[1];
                        float[] resultsETWMargin = new float[1];
                        // Measures the box's north–south span along one meridian, and below its
                        // east–west span along one parallel.
                        android.location.Location.distanceBetween(tmpBounds.northeast.latitude, tmpBounds.northeast.longitude, tmpBounds.southwest.latitude, tmpBounds.northeast.longitude, resultsNTMargin);
                        android.location.Location.distanceBetween(tmpBounds.northeast.latitude, tmpBounds.northeast.longitude, tmpBounds.northeast.latitude, tmpBounds.southwest.longitude, resultsETWMargin);

                        // Margin is 2.5% of each span. Example: a box 2 000 m tall gets 50 m added
                        // to the north and to the south.
                        int marginNT = (int) (0.025f * resultsNTMargin[0]);
                        int marginETW = (int) (0.025f * resultsETWMargin[0]);

                        LatLng bNT = move(tmpBounds.northeast, marginNT, 0);
                        LatLng bST = move(tmpBounds.southwest, -marginNT, 0);
                        LatLng bET = move(tmpBounds.northeast, 0, marginETW);
                        LatLng bWT = move(tmpBounds.southwest, 0, -marginETW);

                        LatLng center = tmpBounds.getCenter();
                        // Points 250 m north-east and south-west of the centre make the box at
                        // least about 500 m on each side, so a very precise location does not zoom
                        // in too far.
                        LatLng bNat500T = move(center, 250, 250);
                        LatLng bSau500T = move(center, -250, -250);

                        builder.include(bNT);
                        builder.include(bST);
                        builder.include(bET);
                        builder.include(bWT);
                        builder.include(bNat500T);
                        builder.include(bSau500T);

                        bounds = builder.build();

                        // Visibility is applied after the overlap rule, so a hidden source keeps
                        // its marker and circle on the map but not shown.
                        if (deviceMarker != null) {
                            deviceMarker.setVisible(showDeviceLocation);
                        }
                        if (deviceCircle != null) {
                            deviceCircle.setVisible(showDeviceLocation);
                        }

                        if (networkMarker != null) {
                            networkMarker.setVisible(showNetworkLocation);
                        }
                        if (networkCircle != null) {
                            networkCircle.setVisible(showNetworkLocation);
                        }

                        if (mLogger != null) {
                            long timeStop = System.currentTimeMillis();
                            mLogger.log(getClass(), "End calculation. Took: " + (timeStop - timeStart) + "ms");
                        }
                        // handleMessage is called directly, so showLocations runs at once on the
                        // current thread and is not queued.
                        Message msg = new Message();
                        msg.arg1 = MESSAGE_DO_MAP_UPDATE;
                        mHandler.handleMessage(msg);
                    }

                }
            }
		}
	}

	/**
	 * Equatorial Earth radius in metres, as in WGS84, used for all metre-to-degree conversions.
	 */
	private static final double EARTHRADIUS = 6378137.0;

	/**
	 * Shifts a point by metres north and east, treating the Earth as a sphere with EARTHRADIUS.
	 * Example: 250 m north adds 250/6378137 rad, about 0.00225° of latitude.
	 */
	private static LatLng move(LatLng startLL, double toNorth, double toEast) {
		double lonDiff = meterToLongitude(toEast, startLL.latitude);
		double latDiff = meterToLatitude(toNorth);
		return new LatLng(startLL.latitude + latDiff, startLL.longitude
				+ lonDiff);
	}

	/**
	 * Divides by the radius of the circle of latitude, R×cos(latitude), so a given distance spans
	 * more degrees of longitude further from the equator; at ±90° the divisor nears zero.
	 */
	private static double meterToLongitude(double meterToEast, double latitude) {
		double latArc = Math.toRadians(latitude);
		double radius = Math.cos(latArc) * EARTHRADIUS;
		double rad = meterToEast / radius;
		return Math.toDegrees(rad);
	}

	/**
	 * Converts metres along a meridian to degrees: 1 000 m is about 0.00898°.
	 */
	private static double meterToLatitude(double meterToNorth) {
		double rad = meterToNorth / EARTHRADIUS;
		return Math.toDegrees(rad);
	}

	@Subscribe
	public void onLocationResponse(final LocationResponse response) {
		// An error status tells the user, enables refresh, stops both spinners and marks both
		// sources as failed.
		if (response.getStatus() != 0) {
            UserFeedbackEvent userFeedbackEvent = new UserFeedbackEvent(response.getStatusDescription());
			userFeedbackEvent.setType(UserFeedbackEvent.Type.ERROR);
			mBus.post(userFeedbackEvent);
			findViewById(R.id.ib_refresh).setEnabled(true);
			findViewById(R.id.pb_spinnerDevice).setVisibility(View.INVISIBLE);
			findViewById(R.id.pb_spinnerNetwork).setVisibility(View.INVISIBLE);

			TelenorTextView statusDevice = (TelenorTextView) findViewById(R.id.tv_statusDevice);
			TelenorTextView statusNetwork = (TelenorTextView) findViewById(R.id.tv_statusNetwork);
			statusDevice.setText(R.string.locating_device_failed);
			statusNetwork.setText(R.string.locating_network_failed);

			statusDevice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			statusDevice.setSingleLine(true);
			statusDevice.setMarqueeRepeatLimit(3);
			statusDevice.setSelected(true);

			statusNetwork.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			statusNetwork.setSingleLine(true);
			statusNetwork.setMarqueeRepeatLimit(3);
			statusNetwork.setSelected(true);

		} else { 
			long nextPoll = response.getNextPoll();
			// The new timer is always made, but the task is scheduled only while the window has
			// focus; otherwise the delay is parked for onResume.
			if (nextPoll >= 0) {
				if(timer != null){
					timer.cancel();
				}
				timer = new Timer();
				if (pollingTask != null) {
					pollingTask.cancel();
				}
				// Recorded even when the poll is parked, so onResume counts the time spent without
				// focus. Example: parked with 30 000 ms at T and resumed at T+5 000, it schedules
				// 25 000 ms.
				mSystemTimeAtTimerStart = System.currentTimeMillis();
				if (hasWindowFocus()) {
					pollingTask = new PollingTask();
					timer.schedule(pollingTask, nextPoll);
					mNextPoll = -1;
				} else {
					mNextPoll = nextPoll;
				}
			} else {
				// A negative nextPoll ends polling: nothing is scheduled, and mNextPoll stays
				// negative, so onResume does nothing.
				mSystemTimeAtTimerStart = -1;
				mNextPoll = nextPoll;
			}
			if (response.getLocations() != null) {
				// Two or more locations count as both sources answered, so refresh is enabled
				// before the 60 s timeout.
				if (response.getLocations().size() >= 2) { //device and network
					findViewById(R.id.ib_refresh).setEnabled(true);
				}

				// With no map yet, the map is requested again and the locations are kept for
				// onMapReady.
				if (map == null) {
					SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
					mapFragment.getMapAsync(this);

					tempLocations = response.getLocations();
				} else {
					new ProcessLocations(response.getLocations()).run();
				}

			}
		}
	}

    @Subscribe
	public void onLocationFailed(LocationFailedEvent event) {
		UserFeedbackEvent userFeedbackEvent = new UserFeedbackEvent(getString(event.getErrorStringRes()));
		userFeedbackEvent.setType(UserFeedbackEvent.Type.ERROR);
		mBus.post(userFeedbackEvent);

		findViewById(R.id.ib_refresh).setEnabled(true);
		findViewById(R.id.pb_spinnerNetwork).setVisibility(View.INVISIBLE);
		findViewById(R.id.pb_spinnerDevice).setVisibility(View.INVISIBLE);

		TelenorTextView statusDevice = (TelenorTextView) findViewById(R.id.tv_statusDevice);
		TelenorTextView statusNetwork = (TelenorTextView) findViewById(R.id.tv_statusNetwork);
		statusDevice.setText(R.string.locating_device_failed);
		statusNetwork.setText(R.string.locating_network_failed);

		statusDevice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		statusDevice.setSingleLine(true);
		statusDevice.setMarqueeRepeatLimit(3);
		statusDevice.setSelected(true);

		statusNetwork.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		statusNetwork.setSingleLine(true);
		statusNetwork.setMarqueeRepeatLimit(3);
		statusNetwork.setSelected(true);
	}

    @Subscribe
	public void onLocationUpdate(final LocationUpdateResponse response) {

		if(response.getStatus() != 0){
			UserFeedbackEvent userFeedbackEvent;
			// An empty description falls back to the generic locating_failed text.
			if(!TextUtils.isEmpty(response.getStatusDescription())) {
				userFeedbackEvent = new UserFeedbackEvent(response.getStatusDescription());
			} else {
				userFeedbackEvent = new UserFeedbackEvent(getString(R.string.locating_failed));
			}
			userFeedbackEvent.setType(UserFeedbackEvent.Type.ERROR);
			mBus.post(userFeedbackEvent);
			findViewById(R.id.ib_refresh).setEnabled(true);
			findViewById(R.id.pb_spinnerNetwork).setVisibility(View.INVISIBLE);
			findViewById(R.id.pb_spinnerDevice).setVisibility(View.INVISIBLE);

			TelenorTextView statusDevice = (TelenorTextView) findViewById(R.id.tv_statusDevice);
			TelenorTextView statusNetwork = (TelenorTextView) findViewById(R.id.tv_statusNetwork);
			statusDevice.setText(R.string.locating_device_failed);
			statusNetwork.setText(R.string.locating_network_failed);

			statusDevice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			statusDevice.setSingleLine(true);
			statusDevice.setMarqueeRepeatLimit(3);
			statusDevice.setSelected(true);

			statusNetwork.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			statusNetwork.setSingleLine(true);
			statusNetwork.setMarqueeRepeatLimit(3);
			statusNetwork.setSelected(true);

		} else {
			// A reply for another session leaves the screen as failed and enables refresh again,
			// without scheduling a poll.
			if(!sessionId.equals(response.getSessionId())) { //this location update is not for the current session
				findViewById(R.id.ib_refresh).setEnabled(true);
				findViewById(R.id.pb_spinnerNetwork).setVisibility(View.INVISIBLE);
				findViewById(R.id.pb_spinnerDevice).setVisibility(View.INVISIBLE);

				TelenorTextView statusDevice = (TelenorTextView) findViewById(R.id.tv_statusDevice);
				TelenorTextView statusNetwork = (TelenorTextView) findViewById(R.id.tv_statusNetwork);
				statusDevice.setText(R.string.locating_device_failed);
				statusNetwork.setText(R.string.locating_network_failed);

				statusDevice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				statusDevice.setSingleLine(true);
				statusDevice.setMarqueeRepeatLimit(3);
				statusDevice.setSelected(true);

				statusNetwork.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				statusNetwork.setSingleLine(true);
				statusNetwork.setMarqueeRepeatLimit(3);
				statusNetwork.setSelected(true);

			} else {
				// Same scheduling rules as onLocationResponse: schedule at once with focus, park
				// in mNextPoll without focus, stop polling on a negative value.
				long nextPoll = response.getNextPoll();
				if (nextPoll >= 0) {
					if(timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					if(pollingTask != null) {
						pollingTask.cancel();
					}
					mSystemTimeAtTimerStart = System.currentTimeMillis();
					if (hasWindowFocus()) {
						pollingTask = new PollingTask();
						timer.schedule(pollingTask, nextPoll);
						mNextPoll = -1;
					} else {
						mNextPoll = nextPoll;
					}
				} else {
					mNextPoll = nextPoll;
					mSystemTimeAtTimerStart = -1;
				}
			}
		}
	}

	/**
	 * Animates the camera to the last computed bounds over 1 000 ms with no padding; the reset
	 * button and ProcessLocations call it.
	 */
	private void showLocations() {

		if ((networkLocation != null || deviceLocation != null)
				&& bounds != null) {
			CameraUpdate u = CameraUpdateFactory.newLatLngBounds(bounds, 0);
			map.animateCamera(u, 1000, null);

		}
	}

}
