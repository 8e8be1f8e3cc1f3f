/*
 * Untitled dialog with a transparent window background that shows a MarkerView for a tapped access
 * point, together with the user's position as a LatLng. It works on its own copy of the cluster
 * item, so later recycling and reloading of the pooled item passed in does not change what the
 * dialog shows. When the location is null, no fields are stored and no content view is set, so the
 * dialog opens with no content.
 */
package com.obnelio.wifi.map.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.maps.model.LatLng;
import com.obnelio.commonlib.tools.CommonUtils;
import com.obnelio.wifi.map.model.MapClusterItem;

public class DialogSigWifi extends Dialog {
    private MapClusterItem item;
    private Location myLocation;
    public DialogSigWifi(Context context, MapClusterItem item, Location myLocation) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(myLocation != null){
            this.item = new MapClusterItem(item);
            this.myLocation = myLocation;
            LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            // The view receives the dialog's private copy, not the caller's item.
            MarkerView markerView = new MarkerView(context,this.item, latLng);

            int height = CommonUtils.dip2px(context, 204);
            int width =  CommonUtils.dip2px(context, 250);
            ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(width, height);
            setContentView(markerView, lp);
        }
    }
}
