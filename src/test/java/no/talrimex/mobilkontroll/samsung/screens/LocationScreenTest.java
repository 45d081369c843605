/*
 * Drives the "Locate" action end to end against the stub server and checks the location screen's
 * map. It opens the other device's details, picks the Locate row, and confirms with the security
 * code. The server is then seeded with a network fix under the session id of the intent the action
 * screen started. The test opens the location screen from that intent and waits for the map. It
 * then checks that exactly one location request was made and that one marker and one circle sit at
 * the seeded coordinates.
 */
package no.talrimex.mobilkontroll.samsung.screens;

import android.content.Intent;
import android.widget.AbsListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import no.talrimex.mobilkontroll.samsung.ActivityDeviceInfo;
import no.talrimex.mobilkontroll.samsung.ActivityLocation;
import no.talrimex.mobilkontroll.samsung.ActivityPerformAction;
import no.talrimex.mobilkontroll.samsung.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationScreenTest extends ScreenTestBase {

    @Test
    public void locateShowsTheServersLocationsAsMarkers() throws Exception {
        ActivityDeviceInfo info = openOtherDevice();
        clickRow((AbsListView) info.findViewById(R.id.grid_actions), "Locate");
        ActivityPerformAction action = next(info, ActivityPerformAction.class);
        // A null defined code leaves the defined-code field untouched; "2468" matches the security
        // code startMain gives the server.
        confirm(action, null, "2468");
        assertEquals("Locate", server.requests("PerformAction").get(0).value("PerformAction"));

        // peek, not get, leaves the intent queued so next() below can still take and check it; the
        // fix must be on the server before the location screen starts polling with this session
        // id.
        Intent started = shadowOf(action).peekNextStartedActivity();
        server.addLocation(started.getStringExtra(ActivityLocation.BUNDLE_KEY_SESSIONID), "Source", "network", "Status", "0",
                "Latitude", "59.91", "Longitude", "10.75", "Accuracy", "300", "TimeStamp", "1700000000000");
        ActivityLocation location = next(action, ActivityLocation.class);
        // A one-element array lets the anonymous callback hand the map out, since the callback can
        // only capture final locals.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        settle();
        // This allows up to five more settles while no marker has appeared, and it assumes
        // onMapReady already ran during the first settle.
        for (int i = 0; i < 5 && map[0].markers.isEmpty(); i++) settle();

        assertEquals(1, server.requests("/getLocation_v1.ashx").size());
        assertEquals(1, map[0].markers.size());
        assertEquals(59.91, map[0].markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(10.75, map[0].markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(1, map[0].circles.size());
        assertTrue(text(location.findViewById(R.id.tv_statusNetwork)).startsWith(location.getString(R.string.locating_network_success)));
    }
}
