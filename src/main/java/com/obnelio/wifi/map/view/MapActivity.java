/*
 * Shows nearby Wi-Fi access points as clustered markers on a Google map and reloads them as the
 * camera moves. A load starts from the first location fix, the refresh button, or a debounced
 * camera move of at least 3000 m from lastRequestLatlon at zoom 12 or more. Each load goes through
 * MapDataHelper, whose results come back through onDataPrepared. Those results are turned into
 * pooled cluster items and posted to MyHandler, which calls refreshGoogleMap to swap the markers
 * and recycle the previous items. When zoom adjustment is requested, a delayed message starts
 * resetMapZoom, which zooms out one level at a time, rechecked on each camera change, until at
 * least 10 points are visible or the zoom floor is reached.
 */
package com.obnelio.wifi.map.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.zm.locationlib.location.utils.LocationState;
import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.map.control.MapDataHelper;
import com.obnelio.wifi.map.control.MapUtils;
import com.obnelio.wifi.map.inter.IMapFragment;
import com.obnelio.wifi.map.model.MapAccessPoint;
import com.obnelio.wifi.map.model.MapClusterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pro.freewifi.password.R;

public class MapActivity extends BaseActivity
        implements OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<MapClusterItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MapClusterItem>,
        ClusterManager.OnClusterItemClickListener<MapClusterItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MapClusterItem>,
        IMapFragment {

    /**
     * Items currently held by the cluster manager; refreshGoogleMap returns them to the pool
     * before it swaps in a new list.
     */
    private volatile List<MapClusterItem> mClusterItems;
    private WifiAccessPointRenderer wifiAccessPointRenderer;
    private GoogleMap googleMap;

    private ClusterManager<MapClusterItem> mClusterManager;

    private RelativeLayout finishButton;
    private LinearLayout   mToolsLayout;

    private ImageView mapRefreshBtn;
    private ImageView mapLocationBtn;


    /**
     * Zoom floor: an automatic zoom-out is refused when the next level would be 12 or lower, and
     * camera-driven reloads are skipped below zoom 12.
     */
    private int MIN_ZOOM_RESET = 12;
    /**
     * Zoom level used whenever the camera is centred on the user's location.
     */
    private float INIT_CAMERLEVEL = 16.0f;
    private Location myLocation;
    private MyHandler handler;
    /**
     * Cleared by the handler on the first successful non-empty result, which always refreshes with
     * zoom adjustment; until then, camera moves do not update lastMoveLatlon.
     */
    private boolean  isfristgetwifi;  //是否第一次获取wifi
    private MapDataHelper mapDataHelper;
    private LatLng lastMoveLatlon;
    /**
     * Centre of the most recent data request; a settled camera 3000 m or more from it triggers a
     * new request.
     */
    private LatLng lastRequestLatlon;

    /**
     * True while an automatic zoom-out is under way; each camera change reruns the check and
     * clears the flag once a check does not zoom, so zooming goes on level by level.
     */
    private boolean isNeedAdjustZoomWhileCameraChanged = false;
    /**
     * A single reused runnable, so removing it and posting it again debounces camera changes.
     */
    CameraChangeRunnable onCameraChangeRunnable = new CameraChangeRunnable();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isfristgetwifi = true;
        mapDataHelper = new MapDataHelper(this,this);
        // Created on the main thread in onCreate, so its messages are handled there;
        // onDataPrepared routes every result through it.
        handler = new MyHandler(MapActivity.this);

        // Application context used by the handler to look up snackbar strings.
        mContext = GlobalContext.getAppContext();

        setContentView(R.layout.c_);
        // Must follow setContentView, because it looks up views by id in that layout.
        setViews();

        // Starts empty, so the first refreshGoogleMap has nothing to recycle.
        mClusterItems = new ArrayList<>();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.na);
        // onMapReady is called later with the map; until then googleMap is null and
        // setMyLocationEnabled returns early.
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending camera check and zoom messages need the map, which goes with this screen.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMyLocationEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setMyLocationEnabled(false);
    }

    /**
     * Does nothing before onMapReady has stored the map, so the onResume call that comes before
     * the map is ready has no effect; onMapReady turns location on itself.
     */
    private void setMyLocationEnabled(boolean isAble){
        if (googleMap == null)
            return;
        googleMap.setMyLocationEnabled(isAble);
        if(isAble){
            googleMap.getMyLocation();
        }
    }

    /**
     * Looks up the tool views and wires the close, refresh and locate buttons.
     */
    public void setViews(){
        mToolsLayout = (LinearLayout) findViewById(R.id.nb);
        finishButton = (RelativeLayout) findViewById(R.id.fe);
        mapRefreshBtn = (ImageView )findViewById(R.id.nc); //手动刷新.
        mapLocationBtn = (ImageView )findViewById(R.id.nd); //定位按钮

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mapRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh does nothing while location services are off.
                if(LocationState.with(MapActivity.this).locationServicesEnabled() == false){
                    return;
                }
                LatLng location = googleMap.getCameraPosition().target;
                if (location == null){
                    return;
                }
                // Recording the centre here means the next camera-distance check measures from
                // this request, not from an older one.
                lastRequestLatlon = location;
                mapDataHelper.loadServerData(location,true);
            }
        });

        mapLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LocationState.with(MapActivity.this).locationServicesEnabled() == false){
                    return;
                }
                // Takes the map's latest fix and recentres on it; moveCameraToLocation ignores a
                // null fix, and a non-null one also starts a data load.
                myLocation = googleMap.getMyLocation();
                moveCameraToLocation(myLocation);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        L.d("map","onMapReady");
        googleMap.clear();  //clear 掉自己的.
        googleMap.setMyLocationEnabled(true);

        // The map's built-in locate button is hidden; mapLocationBtn does the recentring instead.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);

        googleMap.setBuildingsEnabled(false);
        // The first fix through this listener centres the camera and starts the first data load.
        googleMap.setOnMyLocationChangeListener(onMyLocationChangeListener);

        // Stored only after the map is configured; from here on setMyLocationEnabled acts on it.
        this.googleMap = googleMap;
        mToolsLayout.setVisibility(View.VISIBLE);
        // Anonymous subclass that hooks camera changes while keeping the library's own
        // re-clustering through the call to super.
        mClusterManager = new ClusterManager<MapClusterItem>(this, googleMap) {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                super.onCameraChange(cameraPosition);
                // 地图操作监听类;
                onCameraChangeRunnable.setCameraPosition(cameraPosition);
                // Removing the runnable before posting it restarts the one-second delay, so
                // onMyCameraChange runs once, one second after the last camera change in a burst.
                handler.removeCallbacks(onCameraChangeRunnable);
                handler.postDelayed(onCameraChangeRunnable,1000);

                // While a zoom-out is pending, each camera change, including the one the zoom
                // animation itself produces, counts visible points again and may zoom out once
                // more; the flag clears when a check does not zoom.
                if (isNeedAdjustZoomWhileCameraChanged){
                    if(false == zoomOutGuaranteeWifiNumDisplay(10))
                        isNeedAdjustZoomWhileCameraChanged = false;
                }
            }
        };

        wifiAccessPointRenderer =
                new WifiAccessPointRenderer(this, googleMap, mClusterManager);
        mClusterManager.setRenderer(wifiAccessPointRenderer);

        // The cluster manager is set as the map's camera, marker and info-window listener, so it
        // re-clusters on moves and passes clicks to this activity's listeners.
        googleMap.setOnCameraChangeListener(mClusterManager);
        googleMap.setOnMarkerClickListener(mClusterManager);
        googleMap.setOnInfoWindowClickListener(mClusterManager);

        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    // -------------------------------处理LISTENER-------------------------------//

    @Override
    public void onDataPrepared(boolean isSucced, boolean isAdjustZoom, List<MapAccessPoint> data) {
        //若数据处理失败，则提示检查网络
        if (isSucced == false) {
            // Every outcome becomes a what=1 message with arg1 as the status and arg2 as the
            // show-feedback flag, so all map and snackbar updates happen on the handler's thread.
            Message message = new Message();
            message.what = 1;
            message.arg1 = 1; //code, 检查网络
            message.arg2 = isAdjustZoom ? 1 : 0; //flag, 是否提示;
            handler.sendMessage(message);
        }else if ((data == null) || (data.isEmpty())){
            // A successful load with null or empty data is reported as status 2, not as success
            // with an empty list.
            Message message = new Message();
            message.what = 1;
            message.arg1 = 2; //code 无数据
            message.arg2 = isAdjustZoom ? 1 : 0; //flag, 是否提示;
            handler.sendMessage(message);
        }else{
            //处理数据
            List<MapClusterItem> items = convertApToClusterItem(data);
            // On success, obj carries the pooled cluster items built before posting; the handler
            // passes them to refreshGoogleMap.
            Message message = new Message();
            message.what = 1;
            message.arg1 = 0; //code, 成功
            message.arg2 = isAdjustZoom ? 1 : 0; //flag, 是否提示;
            message.obj = items;
            handler.sendMessage(message);
        }
    }

    //将获取回来的数据处理成更新地图使用的数据;
    private List<MapClusterItem> convertApToClusterItem(List<MapAccessPoint> data) {
        // Each access point is copied into a cluster item taken from the pool, so the list keeps
        // the order and size of data: three access points give three items.
        List<MapClusterItem> items = new ArrayList<>();
        for (MapAccessPoint item : data) {
            MapClusterItem clusterItem = MapClusterItem.obtain();
            clusterItem.load(item);
            items.add(clusterItem);
        }
        L.d("map","items size" + items.size());
        return items;
    }

    //获取wifi数据后,缩小地图级别使得看到至少10个wifi.
    public void resetMapZoom(){
        // The flag stays true only if this first check actually zoomed out, so the follow-up
        // checks run on the camera changes that the zoom causes.
        isNeedAdjustZoomWhileCameraChanged = zoomOutGuaranteeWifiNumDisplay(10);
    }

    // 可视wifi数量不足时缩小一级, 返回是否进行了缩放
    private boolean zoomOutGuaranteeWifiNumDisplay(int minWifiNum) {
        boolean isZoomOut = false;
        final float currZoomLevel = googleMap.getCameraPosition().zoom;
        // The visible region's corners are copied into a new bounds object used for every point
        // test below.
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng southWestLatLon = new LatLng(bounds.southwest.latitude,bounds.southwest.longitude);
        LatLng northEastLatLon = new LatLng(bounds.northeast.latitude, bounds.northeast.longitude);
        LatLngBounds newbounds = new LatLngBounds(southWestLatLon, northEastLatLon);
        // Counts single-item markers inside the view, then each item of every cluster marker that
        // lies inside it, so a cluster of 5 points in view adds 5.
        Collection<Marker> markerCollection = mClusterManager.getMarkerCollection().getMarkers();
        int count = 0;
        for (Marker marker: markerCollection){
            if(isVisibleOnBound(marker.getPosition(), newbounds)) count ++;
        }
        Collection<Marker> markers = mClusterManager.getClusterMarkerCollection().getMarkers();
        for(Marker marker: markers){
            Cluster<MapClusterItem> cluster = wifiAccessPointRenderer.getCluster(marker);
            // A cluster marker that the renderer does not map to a cluster is skipped.
            if (cluster == null) continue;
            Collection<MapClusterItem> items= cluster.getItems();
            for (MapClusterItem item: items){
                if(isVisibleOnBound(item.getPosition(), newbounds))
                    count ++;
            }
        }
        L.d("map","进行缩放操作 当前 ZOOM " + currZoomLevel + " 可视wifi数量 " + count);
        // Example: at zoom 15 with 4 visible points the target is 14, above the floor of 12, so
        // the camera animates to 14 and true is returned; at zoom 13 the target 12 reaches the
        // floor and false is returned with no zoom. With 10 or more points visible, false is
        // returned too.
        if (count < minWifiNum){
            final float zoomFlag = currZoomLevel -1;
            if (zoomFlag <= MIN_ZOOM_RESET){
                return false;
            }
            CameraUpdate update = CameraUpdateFactory.zoomTo(zoomFlag);
            googleMap.animateCamera(update);
            isZoomOut = true;
        }
        return isZoomOut;
    }

    /**
     * Inclusive on all four edges, so a point lying exactly on a border counts as visible.
     */
    public boolean isVisibleOnBound(LatLng latLng, LatLngBounds bounds){
        LatLng northeast = bounds.northeast; //东北方向的经纬度
        LatLng southwest = bounds.southwest;
        boolean isBelowNorthEast = latLng.longitude <= northeast.longitude
                             && latLng.latitude <= northeast.latitude;
        boolean isAboveSouthWest = latLng.longitude >= southwest.longitude
                          && latLng.latitude  >= southwest.latitude;
        return isBelowNorthEast && isAboveSouthWest;
    }

    @Override
    public boolean onClusterClick(Cluster<MapClusterItem> cluster) {
        L.d("map","onClusterClick");

        googleMap.setInfoWindowAdapter(null); // 复位
        // When MapUtils.isPointsEqualLatLon reports true for the cluster, the camera is left as it
        // is.
        if (MapUtils.isPointsEqualLatLon(cluster)){
            //当多个点的坐标是同一个位置时.
            if (myLocation != null){
            }
        }else {
            // Otherwise zooms in on the cluster by three levels, rounded down: from zoom 14.6 the
            // target is floor(17.6) = 17, animated over 300 ms.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
                    (float)Math.floor(googleMap.getCameraPosition().zoom + 3)), 300, null);
        }
        return true; //true时不用默认的移动方式了.
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MapClusterItem> cluster) {
        //点击地图冒点的INFOWINDOW
    }

    @Override
    public boolean onClusterItemClick(MapClusterItem mapClusterItem) {
        L.d("map","onClusterItemClick");
        //prepare data from wifimapDataHelper~
        MapAccessPoint newitem = mapDataHelper.getAccessPointFromCache(mapClusterItem.name,
                                                                       mapClusterItem.bssid);
        // A cached access point matching the item's name and BSSID overwrites the item's fields
        // before display; with no match, the item's own data is shown.
        if(newitem != null)
            mapClusterItem.load(newitem);

        // myLocation is still null here if no fix has arrived yet, and the dialog then has no
        // content.
        DialogSigWifi dialog = new DialogSigWifi(this,mapClusterItem,myLocation);
        dialog.show();
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(MapClusterItem mapClusterItem) {

    }

    /**
     * Reaches the activity through a weak reference and drops a message once that reference is
     * cleared. what=1 carries a load result from onDataPrepared, and what=3 starts the zoom check
     * posted by refreshGoogleMap.
     */
    private class MyHandler extends Handler{

        WeakReference<MapActivity> weakReference;

        MyHandler(MapActivity mapActivity){
            weakReference = new WeakReference<MapActivity>(mapActivity);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MapActivity mapActivity = weakReference.get();
            if(mapActivity == null) return;
            switch (msg.what){
                case 1:{
                    boolean isshowSnackBar = msg.arg2 == 1;
                    if(msg.arg1 == 0){
                        List<MapClusterItem> items = (List<MapClusterItem>) msg.obj;

                        // onDataPrepared only sends status 0 with a non-empty list, but an empty
                        // one here still shows the no-data text when feedback is requested.
                        if (items == null || items.size() == 0) {
                            if (isshowSnackBar) {
                                String text = mContext.getString(R.string.g8);
                                showSnackBar(text);
                            }
                            return;
                        }

                        // The first successful result always refreshes with zoom adjustment on and
                        // the first-refresh flag set, whatever arg2 says; later results adjust
                        // zoom only when arg2 was 1.
                        if(mapActivity.isfristgetwifi) {
                            mapActivity.isfristgetwifi = false;
                            mapActivity.refreshGoogleMap(items,true,true);
                        }else {
                            mapActivity.refreshGoogleMap(items, isshowSnackBar, false);
                        }
                    }else if(1 == msg.arg1){
                        // Failure and empty results only show a snackbar, and only when feedback
                        // was requested; the map keeps its current items.
                        if (isshowSnackBar){
                            String text = MapActivity.this.mContext.getString(R.string.g7);
                            MapActivity.this.showSnackBar(text);
                        }
                    }else if(2 == msg.arg1){
                        if (isshowSnackBar){
                            String text = MapActivity.this.mContext.getString(R.string.g8);
                            MapActivity.this.showSnackBar(text);
                        }
                    }
                    break;
                }
                case 3:{
                    // Runs 300 ms after a refresh, so the visible count is taken from the markers
                    // as they stand by then.
                    mapActivity.resetMapZoom();
                }
            }
        }
    }
    // ------ google_map_define-----------
    private class CameraChangeRunnable implements Runnable{
        /**
         * Holds the latest position passed in; because one runnable is reused, only the last
         * change before the delay ends gets processed.
         */
        private CameraPosition cameraPosition;
        public void setCameraPosition(CameraPosition cameraPosition){
            this.cameraPosition = cameraPosition;
        }
        @Override
        public void run() {
            onMyCameraChange(cameraPosition);
        }
    }

    /**
     * Handles the debounced camera position. When no request point exists yet, the centre only
     * becomes the request point and nothing is loaded.
     */
    private void onMyCameraChange(CameraPosition cameraPosition) {
        L.d("map","onCameraChange ");
        //获取到当前的CAMER_POSITION;
        LatLng center = cameraPosition.target;
        // 1. 移动距离计算;
        if (isfristgetwifi == false){
            lastMoveLatlon = center;
        }
        // 符合条件的请求wifi列表; > 3000
        if(lastRequestLatlon != null){
            double dis = MapUtils.getDistance(center, lastRequestLatlon);
            // The distance is scaled by 1000 to compare in metres: a value of 3.2 becomes 3200,
            // which reaches 3000, so the centre becomes the new request point.
            double meters = dis * 1000;
            if (meters >= 3000) {
                // The request point moves even when zoom is below 12 and no load is made, so the
                // next load needs another 3000 m from here.
                lastRequestLatlon = center;
                float zoom = googleMap.getCameraPosition().zoom;
                if(zoom >= MIN_ZOOM_RESET){
                    mapDataHelper.loadServerData(center,false);
                }else{
                    L.d("map",
                            "由于摄像头的距离已经小于 " + MIN_ZOOM_RESET + "所以不进行拉取数据");
                }
            }
        }else{
            lastRequestLatlon = center;
        }
    }

    /**
     * Only the first fix, while myLocation is still null, recentres the camera and loads data;
     * later fixes only update myLocation.
     */
    GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            if (myLocation == null){
                //move camer
                moveCameraToLocation(location);
            }
            //update location;
            myLocation = location;
        }
    };



    /**
     * Scroll gestures are off during the animation and are turned back on whether it finishes or
     * is cancelled, so the map cannot be dragged mid-move.
     */
    public void moveCameraToLocation(Location location){
        L.d("map","moveCameraToLocation");
        if(location != null){
            LatLng hereNow = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(hereNow, INIT_CAMERLEVEL);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.animateCamera(update, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    L.d("map","Camera移动到当前位置");
                    googleMap.getUiSettings().setScrollGesturesEnabled(true);
                }

                @Override
                public void onCancel() {
                    L.d("map","Camera移动过程被取消");
                    googleMap.getUiSettings().setScrollGesturesEnabled(true);
                }
            });
            // The request point is set to the destination, so the camera change that this
            // animation causes settles under 3000 m away and does not start a second load.
            lastRequestLatlon = hereNow;
            mapDataHelper.loadServerData(hereNow,false);
        }
    }



    private void refreshGoogleMap(List<MapClusterItem> items, boolean isAdjustZooom, boolean isFristRefreshGooleMap) {
        L.d("map","refreshGoogleMap size" + items.size()
                    + "update parm isadjustzoom " + isAdjustZooom
                    + " isfristrefresh " + isFristRefreshGooleMap);
        // Returning here keeps the current markers and pooled items when an empty list arrives.
        if(items == null || items.isEmpty()) return;
        // Old items go back to the pool before the new list replaces them; they must not be
        // touched afterwards, because obtain may hand them out again.
        for(MapClusterItem recycle : mClusterItems){
            recycle.recycle();
        }
        mClusterItems = items;

        if (mClusterManager != null){
            //清除全部后重新添加
            mClusterManager.clearItems();
            for(MapClusterItem item : items){
                mClusterManager.addItem(item);
            }
            mClusterManager.cluster();
        }

        // With adjustment requested, a what=3 message runs the zoom check 300 ms later.
        if (isAdjustZooom){
            Message message = new Message();
            message.what = 3;
            message.obj = isFristRefreshGooleMap;
            handler.sendMessageDelayed(message,300);
        }
    }

    /**
     * Shows nothing when the base activity supplies no container view.
     */
    private void showSnackBar(final String message){
        if (MapActivity.this.getContatiner() != null)
            Snackbar.make(MapActivity.this.getContatiner(),message, Snackbar.LENGTH_LONG).show();
    }
}
