// Stand-in for Google Maps (play-services-maps cannot be had for android.support and needs Google
// Play services): a map kept in memory, with no tiles drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, the markers and the listeners. The camera moves at once and reports the move
 * after it, as a map does; the device's position comes from LocationManager's last known fix;
 * clickMarker is a user's tap on a marker.
 */
public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * Unlike the Maps API's adapter, which declares getInfoWindow and getInfoContents for a
     * marker, this interface has no methods.
     */
    public interface InfoWindowAdapter {
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnMyLocationChangeListener myLocationListener;
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerClickListener;
    private View view;

    GoogleMap(Context context) {
        this.context = context;
    }

    void setView(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Location before = myLocation;
                    Location now = getMyLocation();
                    if (now != null && now != before && myLocationListener != null) {
                        myLocationListener.onMyLocationChange(now);
                    }
                }
            });
        }
    }

    /** The last known fix of GPS or the network, while my-location is on. */
    public Location getMyLocation() {
        if (myLocationEnabled) {
            try {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location fix = gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (fix != null && (myLocation == null || fix.getTime() != myLocation.getTime()
                        || fix.getLatitude() != myLocation.getLatitude() || fix.getLongitude() != myLocation.getLongitude())) {
                    myLocation = fix;
                }
            } catch (SecurityException e) {
                return myLocation;
            }
        }
        return myLocation;
    }

    /**
     * Ignored in this stub; the Maps API turns the 3D buildings layer on or off.
     */
    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The listener is dropped, so info-window taps are never reported, unlike the Maps API, which
     * calls it when a marker's info window is tapped.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    /**
     * The adapter is dropped here, whereas the Maps API uses it to build the marker's info window.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** The markers shown now. */
    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        redraw();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /** Moves the camera at once; the change is reported after the move, on the main looper. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        camera = update.apply(camera);
        redraw();
        final CameraPosition moved = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(moved);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /** A tap on the marker. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
