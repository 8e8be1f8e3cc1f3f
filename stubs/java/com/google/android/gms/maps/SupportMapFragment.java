// Stand-in for Google Maps (play-services-maps cannot be had for android.support and needs Google
// Play services): a map kept in memory, with no tiles drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/** The map's fragment: a plain view with the markers drawn as dots around the camera. */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(getActivity().getApplicationContext());
        }
        return map;
    }

    /**
     * Calls from any thread are accepted here, whereas the Maps SDK requires getMapAsync on the
     * main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap ready = map();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(ready);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new MarkersView(getActivity(), map());
        map().setView(view);
        return view;
    }

    private static final class MarkersView extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MarkersView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE3));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            double perPx = Projection.degreesPerDp(map.getCameraPosition().zoom) / density;
            LatLng center = map.getCameraPosition().target;
            paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
            for (Marker marker : map.getMarkers()) {
                float x = (float) (getWidth() / 2f + (marker.getPosition().longitude - center.longitude) / perPx);
                float y = (float) (getHeight() / 2f - (marker.getPosition().latitude - center.latitude) / perPx
                        / Math.cos(Math.toRadians(center.latitude)));
                canvas.drawCircle(x, y, 8 * density, paint);
            }
        }
    }
}
