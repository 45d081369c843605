/*
 * Runs the remote locate flow for the other device and then its refresh. Locate is picked on the
 * device screen and confirmed with a code, and the session id is peeked from the intent that would
 * open the map. The server then gets a device fix and a network fix for that session. The map
 * screen is built from that intent with window focus, and its GoogleMap is captured through
 * getMapAsync. Refresh must send an update for the same session and target, disable itself, and
 * replace the old marker with the new fix.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.widget.AbsListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import no.talrimex.mobilkontroll.samsung.ActivityDeviceInfo;
import no.talrimex.mobilkontroll.samsung.ActivityLocation;
import no.talrimex.mobilkontroll.samsung.ActivityPerformAction;
import no.talrimex.mobilkontroll.samsung.R;
import no.talrimex.mobilkontroll.samsung.stub.DmServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map's refresh button asks the server to locate the device again and shows where it is now. */
public class LocationRefreshTest extends ScreenTestBase {
    /**
     * Set only in onMapReady; markerAt reads its markers, so it must not run before a settle() has
     * let the callback fire.
     */
    private GoogleMap map;

    /** Runs the screen's polls until a marker shows at this latitude. */
    private boolean markerAt(double latitude) throws Exception {
        // Six rounds, each checking before it settles: a marker that appears only after the sixth
        // settle is never seen, and the method returns false.
        for (int i = 0; i < 6; i++) {
            for (Marker m : map.markers) {
                // Latitudes match within 1e-9 rather than with ==, so 59.91 sent to the server as
                // text still matches the marker's double.
                if (Math.abs(m.getPosition().latitude - latitude) < 1e-9) return true;
            }
            settle();
        }
        return false;
    }

    @Test
    public void refreshLocatesTheDeviceAgainAndShowsItsNewPosition() throws Exception {
        ActivityDeviceInfo info = openOtherDevice();
        clickRow((AbsListView) info.findViewById(R.id.grid_actions), "Locate");
        ActivityPerformAction action = next(info, ActivityPerformAction.class);
        confirm(action, null, "2468");
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can take
        // the same intent when the map screen is built.
        String session = shadowOf(action).peekNextStartedActivity().getStringExtra(ActivityLocation.BUNDLE_KEY_SESSIONID);
        // The other phone's report and the network's position reach the server.
        server.addLocation(session, "Source", "device", "Status", "0", "Latitude", "59.91", "Longitude", "10.75", "Accuracy", "20", "Age", "5000");
        // Only the device fix at 59.91 is looked for; the network fix at 59.0 supplies the second
        // source the refresh check depends on.
        server.addLocation(session, "Source", "network", "Status", "0", "Latitude", "59.0", "Longitude", "10.0", "Accuracy", "2000");

        // The screen in front with window focus, where it keeps polling after a refresh.
        ActivityLocation location = Robolectric.buildActivity(ActivityLocation.class, shadowOf(action).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // This settle lets the map callback set map before markerAt first reads its markers.
        settle();
        assertTrue(markerAt(59.91));
        // Both positions came back, so refresh is offered at once rather than after the timeout.
        assertTrue(location.findViewById(R.id.ib_refresh).isEnabled());

        location.findViewById(R.id.ib_refresh).performClick();
        settle();
        // get(0) is the refresh's request, since nothing earlier in this test calls the update
        // endpoint.
        DmServerStub.Req update = server.requests("/updateLocation_v1.ashx").get(0);
        assertEquals(session, update.value("SessionId"));
        assertEquals(OTHER_ID, update.value("TargetDevice"));
        assertFalse(location.findViewById(R.id.ib_refresh).isEnabled());
        // The new fix reaches the server only after the refresh, so the screen can show it only
        // through its later polls.
        server.addLocation(session, "Source", "device", "Status", "0", "Latitude", "60.39", "Longitude", "5.32", "Accuracy", "20", "Age", "5000");
        assertTrue(markerAt(60.39));
        // markerAt(59.91) now runs all six rounds and must find no marker there, so the old
        // position is removed rather than kept next to the new one.
        assertFalse(markerAt(59.91));
    }
}
