/*
 * Drives the map screen end to end against the stub server held by the fixture rule. share posts
 * hotspots to its /wifi/share endpoint, openMap fakes a GPS fix and reaches the map through a
 * button on the Wi-Fi list page, and mapOf waits for the fragment's GoogleMap before markers are
 * counted. Hotspots are shared before openMap because the markers come from the map's first load.
 * The refresh check shares one more hotspot afterwards and needs the button press to see it.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obnelio.commonlib.network.OkHttpHelper;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.fragment.WifiListFragment;
import com.obnelio.wifi.map.view.DialogSigWifi;
import com.obnelio.wifi.map.view.MapActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pro.freewifi.password.R;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    /**
     * The body is built by concatenation with no escaping, so ssid and bssid must hold no quote or
     * backslash characters. The password is the same for every share.
     */
    private void share(String ssid, String bssid, double lat, double lng) throws Exception {
        OkHttpHelper.getInstance().post("http://" + fixture.server.getHost() + "/wifi/share", "{\"ssid\":\"" + ssid
                + "\",\"bssid\":\"" + bssid + "\",\"password\":\"pass12345\",\"latitude\":" + lat + ",\"longitude\":" + lng + "}");
    }

    @Test
    public void mapShowsTheSharedHotspotsAroundTheUser() throws Exception {
        // openMap places the user at 52.5200, 13.4050. Cafe and Library lie roughly 0.3 km and 1.5
        // km away, and the third point is hundreds of kilometres off, so exactly two markers are
        // awaited.
        share("Cafe", "aa:00:00:00:00:01", 52.5205, 13.4095);
        share("Library", "aa:00:00:00:00:02", 52.5100, 13.3900);
        share("Far away", "aa:00:00:00:00:03", 48.1351, 11.5820);
        MapActivity map = openMap();
        GoogleMap googleMap = mapOf(map);
        AppFixture.waitFor(() -> googleMap.getMarkers().size() == 2);
        List<Marker> markers = googleMap.getMarkers();

        // A tap on a marker shows the hotspot, and how far it is.
        Marker cafe = "Cafe".equals(markers.get(0).getTitle()) ? markers.get(0) : markers.get(1);
        assertTrue(googleMap.clickMarker(cafe));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogSigWifi);
        assertEquals("Cafe", ((TextView) dialog.findViewById(R.id.marker_name)).getText().toString());
        // Worked check: a latitude gap of 0.0005 degrees is about 56 m, and a longitude gap of
        // 0.0045 degrees at 52.5 degrees north is about 305 m. Together they give roughly 310 m.
        assertEquals("310 m", ((TextView) dialog.findViewById(R.id.marker_distance)).getText().toString());

        // The refresh button asks again around the map's centre.
        share("Bakery", "aa:00:00:00:00:04", 52.5210, 13.4060);
        map.findViewById(R.id.nc).performClick();
        AppFixture.waitFor(() -> googleMap.getMarkers().size() == 3);
    }

    @Test
    public void clusterTapZoomsIn() throws Exception {
        // Five hotspots about 11 m apart (0.0001 degrees of latitude each) collapse into the
        // single cluster marker awaited below.
        for (int i = 0; i < 5; i++) {
            share("Hotspot " + i, "aa:00:00:00:01:0" + i, 52.5201 + i * 0.0001, 13.4051);
        }
        GoogleMap googleMap = mapOf(openMap());
        AppFixture.waitFor(() -> googleMap.getMarkers().size() == 1);
        // The load's zoom check runs 300 ms later, and zooms out while fewer than 10 hotspots show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float zoom = googleMap.getCameraPosition().zoom;
        googleMap.clickMarker(googleMap.getMarkers().get(0));
        AppFixture.idle();
        // A tap zooms in by three levels and floors the result. A starting zoom of 14.5 is
        // therefore expected to end at exactly 17.
        assertEquals(Math.floor(zoom + 3), googleMap.getCameraPosition().zoom, 0);
    }

    private MapActivity openMap() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5200);
        here.setLongitude(13.4050);
        here.setTime(System.currentTimeMillis());
        // The simulated fix is set before the home screen opens, so it is already present when the
        // map screen starts.
        shadowOf((LocationManager) fixture.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        VpMainActivity home = AppFixture.openHome();
        AppFixture.fragment(home, WifiListFragment.class).getView().findViewById(R.id.pa).performClick();
        // Returns the activity that the button on the list page started, typed by the caller as
        // MapActivity.
        return AppFixture.started(home);
    }

    private static GoogleMap mapOf(MapActivity map) throws Exception {
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.na);
        // getMapAsync hands the map over through a callback. A one-element array carries it out of
        // the lambda, and waitFor polls until it is set.
        GoogleMap[] ready = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> ready[0] = googleMap);
        AppFixture.waitFor(() -> ready[0] != null);
        return ready[0];
    }
}
