/*
 * Shows the nearby Wi-Fi list and the current-connection header, and connects to a network when
 * the user taps an entry. onStart registers scan, password-download and connection listeners on
 * the ZoomyWifiManager, and onStop removes them. Scan results pass through WifiScanListener into
 * AccessPointDataProvider, whose item list the adapter shares, and then refresh the header.
 * Connection callbacks update single items and the header. Taps on items or the header go through
 * onApClick or onHeaderClick to tryToConnectAp, which picks a connect call by Wi-Fi type. onCreate
 * also runs a version check that leads to an update dialog or startUser, and the fragment drives a
 * pull-up ad panel and a looping gift GIF.
 */
package com.obnelio.wifi.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solid.ad.Ad;
import com.solid.ad.AdListenerBase;
import com.solid.ad.AdSdk;
import com.solid.lock.init.ScreenLock;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.listener.RecyclerViewItemClickSupport;
import com.umeng.analytics.MobclickAgent;
import com.obnelio.commonlib.network.OkHttpHelper;
import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.wifi.MyApp;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.activity.WebLoginActivity;
import com.obnelio.wifi.adapter.AccessPointAdapter;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.bean.VersionBean;
import com.obnelio.wifi.bean.ViewBean;
import com.obnelio.wifi.data.AccessPointDataProvider;
import com.obnelio.wifi.data.AccessPointItem;
import com.obnelio.wifi.instance.UiInstance;
import com.obnelio.wifi.manager.GetPermissionWatchDog;
import com.obnelio.wifi.map.view.MapActivity;
import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifi.utils.WiFiDetailsUtils;
import com.obnelio.wifi.view.FindWifiFab;
import com.obnelio.wifi.view.MaterialProgress;
import com.obnelio.wifi.view.RandomWifiIconView;
import com.obnelio.wifi.view.WaveView;
import com.obnelio.wifi.view.dialog.ConnectPasswordWifiDialog;
import com.obnelio.wifi.view.dialog.DoubleCheckDialog;
import com.obnelio.wifi.view.dialog.LocationDialog;
import com.obnelio.wifi.view.dialog.MenuFactory;
import com.obnelio.wifi.view.dialog.MenuListDialog;
import com.obnelio.wifi.view.dialog.ShareDialog;
import com.obnelio.wifi.view.dialog.UpdateDialog;
import com.obnelio.wifi.view.dialog.UserStatsDialog;
import com.obnelio.wifilib.WifiEvents;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.IScanResultListener;
import com.obnelio.wifilib.listener.ISharedPasswordListener;
import com.obnelio.wifilib.listener.IWifiHotListener;
import com.obnelio.wifilib.utils.WifiUtils;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import pro.freewifi.password.R;

/**
 * 附近Wi-Fi列表
 */
public class WifiListFragment extends BaseFragment implements View.OnClickListener, UiInstance, GetPermissionWatchDog.PermissionListener, IWifiHotListener {

    /**
     * Created on the thread that builds the fragment. It only runs the 5-second auto-hide of the
     * pull-up ad panel, and onDestroyView clears every pending callback on it.
     */
    private Handler handler = new Handler();
    /**
     * Panel shown together with rlAd while a pull-up ad loads. startLoadAnimation pulses its
     * vertical scale, and stopShow hides it again.
     */
    private RelativeLayout layout;
    /**
     * Holds only the most recent connecting dialog, because each showConnectDialogFragment call
     * overwrites it. dismiisConnectDialogFragment closes just that one.
     */
    private AutoConnectDialogFragment mAcDialogFragment;
    private RecyclerView mRecyclerView;
    private RelativeLayout mWifiClosedLayout;
    private Button mOpenWifiButton;
    private LocationManager locationManager;
    // Animation Obj Header
    private RelativeLayout mHeaderLayout;
    private FindWifiFab mFindWifiFab;
    private TextView headerWifiNameText;
    private TextView headerWifiStatusText;
    private ImageView mHeaderWifiStatusImg;
    private ImageView mapIv;
    // 上拉广告
    private RelativeLayout rlAd;
    private WaveView mWaveView;
    private RandomWifiIconView mRandomIconView;
    private TextView mAnimationText;
    private RelativeLayout mAnimationLayout;
    /**
     * Shared SDK Wi-Fi manager. It is fetched once in onCreate and used for scans, connections,
     * state queries and listener registration throughout the fragment.
     */
    private ZoomyWifiManager mWifiManager;
    /**
     * Second source of connection events. This fragment is added to it and removed from it as a
     * listener at several points in the connection flow.
     */
    private WiFiDetailsUtils wifidetail;

    // 下拉刷新
    private SwipeRefreshLayout mRefereshLayout;
    /**
     * Y position of the last ACTION_DOWN on the list. Later MOVE/UP events are measured against it
     * to detect an upward drag at the bottom of the list.
     */
    private float y = 0.0f;
    /**
     * Builds the AccessPointItem list that the adapter was given in initRecyclerView. buildItems
     * and updateItem change those items in place, and notifyDataSetChanged then redraws them.
     */
    private AccessPointDataProvider mDataProvider;
    private Context mContext;
    private AccessPointAdapter mAccessPointAdapter;
    /**
     * Size of the last scan result list. The header shows it when there is no usable connection,
     * and while it is 0 the header shows a "No WiFi Nearby" text instead.
     */
    private int mNearbyWiFiCount;
    /**
     * Single listener instance created in onCreate, so onStop can remove the same object that
     * onStart added.
     */
    private WifiScanListener wifiScanListener;
    private Drawable share_drawable;
    private Drawable warn_icon_drawable;
    private Drawable tick_icon_drawable;
    private Drawable cross_icon_drawable;
    private Drawable no_wifi_connection_drawable;
    private String wifi_connected;
    private String wifi_connectting;
    private ImageView mHaderSmallStatusImg;
    private ImageView mHeaderStatusImg;
    private View wifilayout;
    private ImageView ivCircle;
    /**
     * Set only in initData from the manager. initView reads it to choose the first layout; later
     * changes come through refresh, which queries the manager directly.
     */
    private boolean wifiEnabled;
    private Drawable wifi_connectting_drawable;
    /**
     * Infinite scale pulse for the ad panel. stopShow cancels it and clears it only while it is
     * running.
     */
    private ValueAnimator animator;
    private Drawable wifi_connected_drawable;
    /**
     * Stays false until the first password download reports success or failure. While it is false,
     * every scan result calls findFreeWifi again.
     */
    private boolean isFirstFindPasswordWifi;
    private Drawable no_wifi_connection_header_drawable;
    private GifImageView gifImageView;
    /**
     * Read from gifImageView on each onStart and recycled in onDestroy. After recycling,
     * getAndShowGiftAd skips it because of its isRecycled check.
     */
    private GifDrawable giftAnimation;
    /** The gift GIF that the completion listener looping it is on already. */
    private GifDrawable giftLooping;
    private List<AccessPoint> points;

    /**
     * Handles the end of a password download started by findFreeWifi. Both outcomes stop the fab
     * animation and the pull-to-refresh spinner and set isFirstFindPasswordWifi, so later scans no
     * longer start downloads.
     */
    private ISharedPasswordListener sharePassListener = new ISharedPasswordListener() {

        @Override
        public void onGetPasswordSuccess() {
            L.d("onGetPasswordSuccess");
            mFindWifiFab.stopAnim();
            // A fresh scan delivers a new result to WifiScanListener, which rebuilds the list with
            // the state left by the download.
            mWifiManager.startScan();     //扫描附近WiFi
            isFirstFindPasswordWifi = true;
            mRefereshLayout.setRefreshing(false);
        }

        @Override
        public void onGetPasswordFail(String errorString) {
            L.d("onGetPasswordFail");
            mFindWifiFab.stopAnim();
            L.d("onGetPasswordFail "+errorString);
            mRefereshLayout.setRefreshing(false);
            isFirstFindPasswordWifi=true;

        }
    };
    private String hv_wifi_checking;
    private String network_available;
    private String hv_wifi_checked_fail;
    private String hv_wifi_checked_login;
    private String hv_wifi_checked_timeout;
    private Drawable browser_login_drawable;
    private Drawable reconnect_drawable;
    /**
     * Spinner drawable created anew by each showLoad call. stopShow stops it and nulls it only if
     * it is running.
     */
    private MaterialProgress mProgress;
    /**
     * Short intro animation for the spinner. showLoad builds it once and reuses it while the field
     * is non-null; stopShow nulls it only when it is cancelled mid-run.
     */
    private ValueAnimator valueAnimator;
    /**
     * Latest version-check task. onPause cancels it, and onResume starts a new one when the stored
     * task reports cancelled.
     */
    private UpdataTask updataTask;

    /**
     * Runs before onCreateView, so initData has already cached wifiEnabled and all drawables and
     * strings before initView and updateHeaderView use them. The screen-lock broadcast receiver is
     * registered on the activity here and unregistered in onDestroyView. upadateApp calls
     * getActivity(), which is available here because the fragment is already attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the system services and resource lookups, so the
        // cached values do not depend on the activity instance.
        mContext = GlobalContext.getAppContext();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        wifiScanListener = new WifiScanListener();
        mWifiManager = ZoomyWifiSdk.getWifiManager();
        wifidetail = new WiFiDetailsUtils(getContext());
        upadateApp();
        initData();
        registScreenLockBroadcast();

        // The location prompt appears only when UserStatsDialog.canShow is false and the GPS
        // provider is off. The same check runs again on each pull-to-refresh.
        if (!UserStatsDialog.canShow(getActivity())&&!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocationDialog dialog = new LocationDialog(getActivity(), getResources().getString(R.string.g5));
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * stopShow hides the ad panel and cancels its animations. Removing all handler callbacks then
     * drops a pending 5-second hide, so it cannot run against a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered, for example if registration in onCreate failed. The catch keeps teardown
        // going.
        try {
            getActivity().unregisterReceiver(intersitialLoadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopShow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    /**
     * 初始化Layout
     */
    private View initView() {
        // The four init calls must come before the visibility setters, because setIsWifiClosedView
        // and setIsWifiListView touch views found by all of them. With Wi-Fi on, the scanning
        // animation shows and the list and header stay hidden until the first scan result calls
        // setIsWifiListView(true).
        wifilayout = View.inflate(getActivity(), R.layout.cx, null);
        initRecyclerView();       //Wifi列表视图
        initAnimationLayout();    //初始化动画布局
        initHeaderView();         //初始化连接状态布局
        initNoWifiLayout();       //开启布局

        // Both calls pass false on purpose. The first shows the animation layout and the second
        // hides the list and header, which leaves only the scanning animation visible.
        if (wifiEnabled) {
            setIsWifiClosedView(false);       //显示Wifi动画
            setIsWifiListView(false);           //显示Wifi列表
        } else {
            setIsWifiClosedView(true);        //显示Wifi开启的视图
        }

        // SDK levels above LOLLIPOP_MR1 (API 23 and up) grant location permissions at runtime.
        // Both coarse and fine must be granted, or both are requested with request code 0, which
        // onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        }
        return wifilayout;
    }

    /**
     * Finds the list, ad and gift views, sets the adapter with sticky headers, and installs the
     * click, long-click and touch handlers. The ad panel and its container start hidden, because
     * setLoadAd shows them only when both are hidden.
     */
    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) wifilayout.findViewById(R.id.pq);
        rlAd = (RelativeLayout) wifilayout.findViewById(R.id.ps);
        mRefereshLayout = (SwipeRefreshLayout) wifilayout.findViewById(R.id.po);
        ivCircle= (ImageView) wifilayout.findViewById(R.id.pt);
        gifImageView = (GifImageView) wifilayout.findViewById(R.id.p_);
        layout = (RelativeLayout) wifilayout.findViewById(R.id.pr);
        mRefereshLayout.setColorSchemeResources(R.color.cf);
        layout.setVisibility(View.GONE);
        rlAd.setVisibility(View.GONE);
        // Pull-to-refresh can show the location prompt and then starts a password download. The
        // spinner is stopped either by findFreeWifi, when no download starts, or by
        // sharePassListener.
        mRefereshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!UserStatsDialog.canShow(getActivity()) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    LocationDialog dialog = new LocationDialog(getActivity(), getResources().getString(R.string.g5));
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                findFreeWifi();
            }
        });
        mFindWifiFab = (FindWifiFab) wifilayout.findViewById(R.id.pu);
        // Both the fab and mapIv (through onClick) open MapActivity.
        mFindWifiFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),MapActivity.class);
                startActivity(intent);
            }
        });
        mapIv = (ImageView) wifilayout.findViewById(R.id.pa);
        mapIv.setOnClickListener(this);
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the screen-lock helper to show the gift ad, then logs a click event.
                ScreenLock.getInstance().showGiftAd("gift_ad",getResources().getColor(R.color.am), 2000);
                MyApp.onsendEvent("click_gift_box",null,null);
            }
        });
        LinearLayoutManager lManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(lManager);
        // The adapter gets the provider's item list, so later buildItems and updateItem calls only
        // need a notifyDataSetChanged to appear on screen.
        mDataProvider = new AccessPointDataProvider();
        mAccessPointAdapter = new AccessPointAdapter(getContext(), mDataProvider.getItems());
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAccessPointAdapter);
        mRecyclerView.addItemDecoration(headersDecor);
        mRecyclerView.setAdapter(mAccessPointAdapter);
        // The position check guards against a stale position after the data set changes. Only AP
        // rows react; any other list type, such as a header row, is ignored.
        RecyclerViewItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new RecyclerViewItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View v, int position, long id) {
                if (position < mAccessPointAdapter.getItemCount()) {
                    AccessPointItem item = mAccessPointAdapter.getItem(position);
                    switch (item.listType) {
                        case AP:
                            onApClick(item);
                            break;
                    }
                }
            }
        });
        // Returns true even for rows that are not AP rows, so a long press on any row is consumed
        // and never turns into a click.
        RecyclerViewItemClickSupport.addTo(mRecyclerView).setOnItemLongClickListener(new RecyclerViewItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View v, int position, long id) {

                if (position < mAccessPointAdapter.getItemCount()) {
                    AccessPointItem item = mAccessPointAdapter.getItem(position);
                    switch (item.listType) {
                        case AP:
                            showApMenuDialog(item);
                            break;
                    }
                }
                return true;
            }
        });

        // Returns false so the RecyclerView still scrolls normally. The handler only watches
        // gestures to open the ad panel.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y = event.getY();
                        L.d("onTouch", "ACTION_DOWN:" + y);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        L.d("onTouch", "ACTION_UP:" + event.getY());
                        // canScrollVertically(view, 1) is false once the list cannot scroll
                        // further down, meaning it is at its bottom.
                        if (!ViewCompat.canScrollVertically(mRecyclerView, 1)) {
                            L.d("onTouch", "ACTION_DOWN:" + y);
                            // A drag counts as a pull-up when the finger is more than 100 px above
                            // the down point. For example, down at 800 and move to 650 gives -150,
                            // which is below -100, so setLoadAd runs. Repeated MOVE events then
                            // hit setLoadAd's visibility guard.
                            if (event.getY() - y < -100) {
                                setLoadAd();
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Runs only when both the panel and the ad container are hidden, which keeps repeated touch
     * events from stacking animations and ad requests. The panel closes after 5000 ms or earlier
     * when the interstitial-loaded broadcast calls stopShow.
     */
    private void setLoadAd(){
        if (rlAd.getVisibility() != View.VISIBLE && layout.getVisibility() != View.VISIBLE) {
            L.d("loadView","return");
            layout.setVisibility(View.VISIBLE);
            rlAd.setVisibility(View.VISIBLE);
            startLoadAnimation();
            loadAd();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The views are checked again because the fragment's view may be gone after
                    // the delay. onDestroyView also removes this callback.
                    if (layout != null && rlAd != null) {
                        stopShow();
                    }
                }
            }, 5000);
        }
    }
    /**
     * Requests the "pull_bottom" ad built by createAdRequest with the application context. The
     * listener only logs; hiding the panel comes from the timer or the broadcast receiver, not
     * from this load.
     */
    void loadAd(){
        L.d("load ad");
        AdSdk.shared(GlobalContext.getAppContext()).loadAd(GlobalContext.getAppContext(), createAdRequest(), new AdListenerBase<Ad>() {
            @Override
            public void onLoaded(Ad ad) {
                L.d("init onLoaded");
            }

            @Override
            public void onClicked(Ad ad) {
                L.d("init onClicked");
            }
        });
    }

    /**
     * Builds the request for the "pull_bottom" placement with setDestroyOnDetach(true).
     */
    AdSdk.AdRequest createAdRequest() {
        return new AdSdk.AdRequest.Builder(GlobalContext.getAppContext(), "pull_bottom")
                .setDestroyOnDetach(true)
                .build();
    }

    /**
     * 初始化动画视图
     */
    private void initAnimationLayout() {
        // Starts the wave and icon animations as soon as the views are found. stopAnimation stops
        // them when the list appears, and setIsWifiClosedView(false) restarts them.
        mAnimationLayout = (RelativeLayout) wifilayout.findViewById(R.id.pi);
        mWaveView = (WaveView) wifilayout.findViewById(R.id.pk);
        mRandomIconView = (RandomWifiIconView) wifilayout.findViewById(R.id.pl);
        mAnimationText = (TextView) wifilayout.findViewById(R.id.pm);
        mWaveView.startAnimate();
        mRandomIconView.startAnimate();
    }

    /**
     * 初始化未开启Wifi布局
     */
    private void initNoWifiLayout() {
        mWifiClosedLayout = (RelativeLayout) wifilayout.findViewById(R.id.nv);
        mOpenWifiButton = (Button) wifilayout.findViewById(R.id.nw);
        mOpenWifiButton.setOnClickListener(this);
    }

    /**
     * 初始化Wifi连接信息头部
     */
    private void initHeaderView() {
        // The header views are filled by updateHeaderView and by setIsWifiClosedView, which writes
        // the Wi-Fi-off texts.
        mHeaderLayout = (RelativeLayout) wifilayout.findViewById(R.id.pb);
        headerWifiNameText = (TextView) wifilayout.findViewById(R.id.pg);
        headerWifiStatusText = (TextView) wifilayout.findViewById(R.id.ph);
        mHeaderWifiStatusImg = (ImageView) wifilayout.findViewById(R.id.pe);
        mHaderSmallStatusImg = (ImageView) wifilayout.findViewById(R.id.pf);
        mHeaderStatusImg = (ImageView) wifilayout.findViewById(R.id.pd);
    }

    /**
     * 更新Header栏
     */
    private void updateHeaderView(final ConnectAccessPoint currentAp, boolean isUserSet) {
        // Picks one of two layouts. With no usable connection (null AP, empty SSID and BSSID, null
        // state or DISCONNECTED) it shows the nearby count. Otherwise it shows the SSID and a
        // status chosen by connection state and check result. Any other state, such as
        // DISCONNECTING, keeps the previous status text and icons.
        L.d("csc","updateHeaderView");
        // The null checks come before getState, so getDetailedState() is only passed to WifiUtils
        // when it is non-null.
        if (currentAp == null || (TextUtils.isEmpty(currentAp.getSsid()) && TextUtils.isEmpty(currentAp.getBssid())) || (currentAp.getDetailedState() == null || WifiUtils.getState(currentAp.getDetailedState()) == NetworkInfo.State.DISCONNECTED)) {

            L.d("csc","null");
            mHaderSmallStatusImg.setImageDrawable(warn_icon_drawable);
            mHeaderWifiStatusImg.setImageDrawable(no_wifi_connection_drawable);
            headerWifiNameText.setMaxLines(2);
            headerWifiStatusText.setVisibility(View.GONE);
            if (mNearbyWiFiCount == 0) {
                headerWifiNameText.setText("No WiFi Nearby");
            } else {
                // With a count of 5 this gives "5WiFi hotspots \n found nearby", shown over two
                // lines because setMaxLines(2) allows the line break.
                headerWifiNameText.setText(mNearbyWiFiCount + "WiFi hotspots \n found nearby");
            }
            headerWifiNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
            mHeaderStatusImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes null so that onHeaderClick falls back to the manager's current AP at
                    // tap time.
                    onHeaderClick(null);
                }
            });
        } else {
            headerWifiStatusText.setVisibility(View.VISIBLE);
            headerWifiNameText.setMaxLines(1);
            headerWifiNameText.setText(currentAp.getSsid());
            headerWifiNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
            // CONNECTING and CONNECTED are separate ifs, so at most one runs; for any other
            // non-null state only the click listener is replaced.
            final NetworkInfo.State state = WifiUtils.getState(currentAp.getDetailedState());
            if (state != null) {
                if (state.equals(NetworkInfo.State.CONNECTING))  //正在连接中的状态
                {
                    headerWifiStatusText.setText(wifi_connectting);  //正在连接……
                    mHaderSmallStatusImg.setImageDrawable(warn_icon_drawable);
                    mHeaderWifiStatusImg.setImageDrawable(wifi_connectting_drawable);
                }
                if (state.equals(NetworkInfo.State.CONNECTED)) {
                    // Default status text. It stays in place only for check results that no case
                    // matches.
                    String statusStr = mContext.getString(R.string.jd);
                    switch (currentAp.getApCheckResult()) {
                        case FAIL:
                            statusStr = hv_wifi_checked_fail;
                            mHaderSmallStatusImg.setImageDrawable(warn_icon_drawable);
                            mHeaderWifiStatusImg.setImageDrawable(reconnect_drawable);     // Header中的wifi图标新变为不可用的图标
                            break;
                        case LOGIN:
                            //登陆
                            statusStr = hv_wifi_checked_login;
                            mHaderSmallStatusImg.setImageDrawable(warn_icon_drawable);
                            mHeaderWifiStatusImg.setImageDrawable(browser_login_drawable);
                            break;
                        case SUCCESS:
                            statusStr = wifi_connected;
                            // Both icons change on SUCCESS: the large one shows the share icon
                            // when sharing is available and the plain connected icon otherwise,
                            // and the small one shows the tick.
                            if (currentAp.isShareAvaliable()) {
                                /**
                                 *----------------------
                                 * header可用图标
                                 * ---------------------
                                 */
                                mHeaderWifiStatusImg.setImageDrawable(share_drawable);
                            } else {
                                mHeaderWifiStatusImg.setImageDrawable(wifi_connected_drawable);
                            }
                            mHaderSmallStatusImg.setImageDrawable(tick_icon_drawable);
                            break;
                        case TIMEOUT:
                            statusStr = hv_wifi_checked_timeout;
                            mHaderSmallStatusImg.setImageDrawable(warn_icon_drawable);
                            mHeaderWifiStatusImg.setImageDrawable(reconnect_drawable);
                            break;
                        // UNKNOWN means the check has not finished. The text combines "connected"
                        // with "checking" and leaves the icons as they were.
                        case UNKNOWN:
                            statusStr = wifi_connected + " " + hv_wifi_checking;
                            break;
                        default:
                            break;
                    }
                    headerWifiStatusText.setText(statusStr);
                }
                // The listener is only replaced when the state is non-null, so a null state keeps
                // whatever header click behavior was set before.
                mHeaderStatusImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHeaderClick(currentAp);
                    }
                });
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Caches the Wi-Fi flag, status strings and drawables from the application context once.
        // They must be loaded before initView and any header update, because those methods use
        // them without null checks.
        wifiEnabled = mWifiManager.isWifiEnabled();
        wifi_connected = mContext.getString(R.string.jg);
        wifi_connectting = mContext.getString(R.string.jh);
        hv_wifi_checking = mContext.getString(R.string.fn);
        network_available = mContext.getString(R.string.gg);
        hv_wifi_checked_fail = mContext.getString(R.string.fk);
        hv_wifi_checked_login = mContext.getString(R.string.fl);
        hv_wifi_checked_timeout = mContext.getString(R.string.fm);
        browser_login_drawable = mContext.getResources().getDrawable(R.drawable.oq);
        reconnect_drawable = mContext.getResources().getDrawable(R.drawable.il);
        share_drawable = mContext.getResources().getDrawable(R.drawable.ih);
        no_wifi_connection_drawable = mContext.getResources().getDrawable(R.drawable.ig);
        wifi_connected_drawable = mContext.getResources().getDrawable(R.drawable.p1);
        no_wifi_connection_header_drawable = mContext.getResources().getDrawable(R.drawable.ij);
        wifi_connectting_drawable = mContext.getResources().getDrawable(R.drawable.ic);
        cross_icon_drawable = mContext.getResources().getDrawable(2130837761);
        warn_icon_drawable = mContext.getResources().getDrawable(R.drawable.ii);
        tick_icon_drawable = mContext.getResources().getDrawable(R.drawable.nx);
    }

    /**
     * With true it shows the "open Wi-Fi" layout, hides the list and scanning animation, and
     * writes the Wi-Fi-off texts into the header; mHeaderLayout's visibility is left unchanged.
     * With false it shows the scanning animation and header, restarts both animations, and keeps
     * the list hidden until a scan result arrives.
     */
    private void setIsWifiClosedView(boolean isClosetWifi) {
        L.d("setIsWifiClosedView");
        if (isClosetWifi) {
            // refresh and onClick also toggle this button: it can be clicked while Wi-Fi is off or
            // turning off, and not while it is turning on.
            mOpenWifiButton.setClickable(true);
            mWifiClosedLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mAnimationLayout.setVisibility(View.GONE);
            /**
             *----------------------
             * header 未开启Wi-Fi时布局
             * ---------------------
             */
            mHaderSmallStatusImg.setImageDrawable(warn_icon_drawable);
            headerWifiStatusText.setVisibility(View.VISIBLE);
            headerWifiNameText.setMaxLines(1);
            headerWifiNameText.setText("WiFi is Close");
            headerWifiNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
            headerWifiStatusText.setVisibility(View.VISIBLE);
            headerWifiStatusText.setText("Please Open WiFi");
            mHeaderWifiStatusImg.setImageDrawable(no_wifi_connection_header_drawable);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mAnimationLayout.setVisibility(View.VISIBLE);
            mHeaderLayout.setVisibility(View.VISIBLE);
            mWaveView.startAnimate();
            mRandomIconView.startAnimate();
            /**
             *----------------------
             * header有热点时布局
             * ---------------------
             */
            mWifiClosedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the list and header and stops the scanning animation. false shows only the
     * animation, with the list, the Wi-Fi-off layout and the header all hidden.
     */
    private void setIsWifiListView(boolean isWifiListView) {
        L.d("setIsWifiListView",isWifiListView);
        if (isWifiListView) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mHeaderLayout.setVisibility(View.VISIBLE);
            mWifiClosedLayout.setVisibility(View.GONE);
            mAnimationLayout.setVisibility(View.GONE);
            stopAnimation();
        } else {
            mAnimationLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mWifiClosedLayout.setVisibility(View.GONE);
            mHeaderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        // Animation views are only stopped here; setIsWifiClosedView(false) starts them again.
        mRandomIconView.stopAnimate();
        mWaveView.stopWave();
    }

    /**
     * Needs giftAnimation to be set, which onStart does right before its own call.
     */
    public void resetGif() {
        giftAnimation.reset();
        getAndShowGiftAd();
    }

    /**
     * EventBus calls this on the main thread for each posted ViewBean, which restarts the gift
     * animation.
     */
    public void onEventMainThread(ViewBean viewBean) {
        resetGif();
    }

    /**
     * Every registration here has a removal in onStop. startScan triggers WifiScanListener with
     * fresh results. The isRegistered check is needed because EventBus throws if the same
     * subscriber registers twice.
     */
    @Override
    public void onStart() {
        L.d("onStart");
        super.onStart();
        mWifiManager.addScanResultListener(wifiScanListener);
        mWifiManager.startScan();
        mWifiManager.addCandyListener(sharePassListener);
        mWifiManager.addWifiHotListener(this);   //Add listening for event changes hot spot
        wifidetail.addWifiListener(this);   //Add Connecting listening event
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Read on each start because the drawable belongs to the current view. resetGif needs this
        // field set before it runs.
        giftAnimation = (GifDrawable) gifImageView.getDrawable();
        resetGif();
    }

    /**
     * Undoes onStart in the same set of listeners, so no manager or EventBus callbacks reach the
     * fragment while it is stopped.
     */
    @Override
    public void onStop() {
        L.d("onStop");
        super.onStop();
        mWifiManager.removeScanResultListener(wifiScanListener);
        mWifiManager.stopScan();
        mWifiManager.removeCandyListener(sharePassListener);
        mWifiManager.removeWifiHotListener(this);
        EventBus.getDefault().unregister(this);
        wifidetail.removeWifiListener(this);
    }

    /**
     * Loads cached access points, marks the app as in the foreground, and re-runs the connectivity
     * check unless the last result was SUCCESS. If Wi-Fi is off, the Wi-Fi-off layout is shown.
     */
    @Override
    public void onResume() {
        L.d("onResume");
        super.onResume();
        L.d("onResume get access point");
        mWifiManager.getCacheAccessPoint();
        mWifiManager.setAppForeground(true);
        // getCurrentAP() is dereferenced directly, so the manager must return a non-null current
        // AP here.
        if (mWifiManager.getCurrentAP().getApCheckResult() != ZoomyWifiConstant.APCheckResult.SUCCESS) {
            L.d("checkWifiHttpResult");
            mWifiManager.checkWifiHttpResult();
        }
        if (!mWifiManager.isWifiEnabled()) {
            setIsWifiClosedView(true);
        }
        // A version check that onPause cancelled runs again.
        if (updataTask != null && updataTask.isCancelled()) {
            upadateApp();
        }
        MobclickAgent.onPageStart("ENTER_WIFI_FRAGMENT");
    }

    /**
     * After recycle, getAndShowGiftAd skips the GIF because of its isRecycled check. The watchdog
     * calls are wrapped so an exception is logged and does not break teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            giftAnimation.recycle();
            GetPermissionWatchDog.getInstance(GlobalContext.getAppContext()).removeWatchdogEventListener(this);
            GetPermissionWatchDog.getInstance(GlobalContext.getAppContext()).stop();
        } catch (Exception e) {
            L.d(e);
        }
    }

    /**
     * The foreground flag and the page-end analytics pair with the calls in onResume.
     */
    @Override
    public void onPause() {
        L.d("onPause");
        super.onPause();
        mWifiManager.setAppForeground(false);
        MobclickAgent.onPageEnd("ENTER_WIFI_FRAGMENT");
        // Cancels the version check so its result does not open a dialog while the fragment is
        // paused; onResume starts it again.
        if (updataTask!=null){
            updataTask.cancel(true);
        }

    }

    /**
     * Handles the open-Wi-Fi button and the map icon; ids not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //Open Wi-Fi
            case R.id.nw:
                L.d("onclick");
                // When setWifiEnabled returns true the button is disabled until refresh sees
                // DISABLING or DISABLED and enables it again.
                if (mWifiManager.setWifiEnabled(true)) {
                    MobclickAgent.onEvent(getContext(), "CLOSE_WIFI_SWITCH");
                    mOpenWifiButton.setClickable(false);
                }
                MobclickAgent.onEvent(getContext(), "OPEN_WIFI_SWITCH");
                break;
            case R.id.pa:
                startActivity(new Intent(getActivity(), MapActivity.class));
                break;
            default:
                break;
        }
    }
    /**
     * The window is sized from dimension resources before show(), so the dialog opens at that
     * size.
     */
    private void setShareDialog(ConnectAccessPoint currentAp) {
        ShareDialog shareDialog = new ShareDialog(getContext(),currentAp);
        Window dialogWindow = shareDialog.getWindow();
        dialogWindow.setLayout((int) mContext.getResources().getDimension(R.dimen.hk),
                (int) mContext.getResources().getDimension(R.dimen.ge));
        shareDialog.show();
    }

    /**
     * MenuFactory can return null for an item, in which case nothing is shown.
     */
    private void showApMenuDialog(AccessPointItem accessPointItem) {
        MenuListDialog menuListDialog = MenuFactory.createMenu(getActivity(), accessPointItem);
        if (menuListDialog != null) {
            menuListDialog.show();
        }
    }

    /**
     * Request code 0 matches the location request in initView. A grant is only logged; a denial or
     * a cancelled request with empty arrays does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    L.d("csc, granted");
                }
            }
        }
    }

    @Override
    public void updateUi(String topActivityName, String topPackageName) {

    }

    /**
     * Called by GetPermissionWatchDog after startUser registered this fragment. It detaches and
     * stops the watchdog first, then opens VpMainActivity from the application context.
     */
    @Override
    public void onPermissionGrandted(int permissionType) {
        try {
            GetPermissionWatchDog.getInstance(GlobalContext.getAppContext()).removeWatchdogEventListener(this);
            GetPermissionWatchDog.getInstance(GlobalContext.getAppContext()).stop();
        } catch (Exception e) {
            L.d(e);
        }

        Intent intent = new Intent(GlobalContext.getAppContext(), VpMainActivity.class);
        startActivity(intent);
    }

    /**
     * 监听WiFi状态变化事件
     */
    public void onEventMainThread(WifiEvents.WifiStateChangedEvent eventStateChanged) {
        // Each Wi-Fi state change event from EventBus is handled by refresh on the main thread.
        refresh();
    }

    /**
     * Maps the manager's Wi-Fi state to the open button and layout. Transitional states only
     * toggle the button; DISABLED shows the Wi-Fi-off layout and ENABLED shows the scanning
     * animation. Any other state, such as WIFI_STATE_UNKNOWN, changes nothing.
     */
    private void refresh() {
        switch (mWifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLING:
                mOpenWifiButton.setClickable(true);
                break;
            case WifiManager.WIFI_STATE_DISABLED:  //Wi-Fi Closed
                mOpenWifiButton.setClickable(true);
                setIsWifiClosedView(true);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                mOpenWifiButton.setClickable(false);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                mOpenWifiButton.setClickable(false);
                setIsWifiClosedView(false);
                break;
            default:
                break;
        }
    }

    /**
     * Updates the connecting AP's row and shows the connecting status in the header.
     */
    @Override
    public void onWifiConnecting(ConnectAccessPoint currentAp) {
        // wifidetail stops listening while a connection is in progress. onWifiConnected adds the
        // listener back.
        wifidetail.removeWifiListener(this);
        mDataProvider.updateItem(currentAp);
        mAccessPointAdapter.notifyDataSetChanged();
        updateHeaderView(currentAp, true);
    }

    /**
     * Re-adds the wifidetail listener removed during connecting, marks a completed share, updates
     * the row and header, and starts a scan so the list is rebuilt around the new connection.
     */
    @Override
    public void onWifiConnected(ConnectAccessPoint currentAp, String password, long wifiType) {
        wifidetail.addWifiListener(this);
        L.d("onWifiConnected listfragment");
       // A matching stored BSSID means this connection completes a share. Clearing the preference
       // makes the success event and snackbar fire only once, and the AP is then tagged 1.
       if(PreferenceHelper.getString("Wifi_Share_Bssid", "").equals(currentAp.getBssid())) {

           MobclickAgent.onEvent(getContext(), "SHARE_SUCCESS");
           PreferenceHelper.setString("Wifi_Share_Bssid","");
           showSnackBar(mContext.getString(R.string.i3));
           currentAp.setApTag(1);
      }

        // The list is shown only when the manager has cached APs; otherwise the current layout
        // stays until a scan result arrives.
        if (!mWifiManager.isCacheApEmpty()) {
            L.d("set visible");
           setIsWifiListView(true);
          }

        mDataProvider.updateItem(currentAp);
        mAccessPointAdapter.notifyDataSetChanged();
        updateHeaderView(currentAp, false);
        mWifiManager.startScan();
       MyApp.onsendEvent("connect_wifi_ok",null,null);
    }

    /**
     * Refreshes the row and header for a connection that has not been checked yet, leaving the
     * listener and the list visibility unchanged.
     */
    @Override
    public void onWifiConnectedNotCheck(ConnectAccessPoint currentAp) {
        mDataProvider.updateItem(currentAp);
        mAccessPointAdapter.notifyDataSetChanged();
       updateHeaderView(currentAp, false);
    }

    /**
     * Passing null to updateHeaderView shows the nearby-count layout, whatever the disconnected AP
     * holds.
     */
    @Override
    public void onWifiDisconnected(ConnectAccessPoint currentAp) {
        L.d("csc","list onWifiDisconnected");
        wifidetail.removeWifiListener(this);
        MobclickAgent.onEvent(getContext(), "WIFI_DISCONNECTED");
        mDataProvider.updateItem(currentAp);
        mAccessPointAdapter.notifyDataSetChanged();
       updateHeaderView(null, false);
    }

    /**
     * Shows the list even if it was still on the scanning animation. updateItem is skipped for a
     * null AP, while updateHeaderView handles null itself.
     */
    @Override
    public void onConnectFreeWifiFailure(ConnectAccessPoint currentAp, int reason) {
        wifidetail.removeWifiListener(this);
        setIsWifiListView(true);
        if (currentAp != null) {
            mDataProvider.updateItem(currentAp);
        }
        mAccessPointAdapter.notifyDataSetChanged();
       updateHeaderView(currentAp, false);
        MobclickAgent.onEvent(getContext(), "CONNECT_WIFI_FAILED");
    }

    @Override
    public void onConnectFreeWifiTimesUp(ConnectAccessPoint currentAp, String ssid, long type) {

    }

    /**
     * After the header update, a password dialog opens for the same AP; ConnectAccessPoint is
     * passed where an AccessPoint is expected.
     */
    @Override
    public void onWifiAuthenticationFailure(ConnectAccessPoint currentAp) {
        wifidetail.removeWifiListener(this);
        mDataProvider.updateItem(currentAp);
        mAccessPointAdapter.notifyDataSetChanged();
       updateHeaderView(currentAp, false);
        showConnectWifiDialog(currentAp);
    }

    /**
     * Falls back to the manager's current AP when the tapped AP or its state is null, and returns
     * if that is missing too. While CONNECTED, FAIL and TIMEOUT disconnect and reconnect, SUCCESS
     * shares or switches page, and LOGIN opens web login. Any other state or check result does
     * nothing.
     */
    private void onHeaderClick(ConnectAccessPoint currentAp) {
        if (currentAp == null || currentAp.getDetailedState() == null) {
            currentAp = mWifiManager.getCurrentAP();
            if (currentAp == null || currentAp.getDetailedState() == null) {
                return;
            }
        }

        NetworkInfo.State state = WifiUtils.getState(currentAp.getDetailedState());
        ZoomyWifiConstant.APCheckResult checkResult = currentAp.getApCheckResult();

        // The header AP is converted into a list item, because tryToConnectAp works on
        // AccessPointItem.
        final AccessPointItem currentItem = AccessPointItem.obtain();
        currentItem.init();
        currentItem.loadConnectAccessPoint(currentAp);

        if (state == NetworkInfo.State.CONNECTING) {
            // 连接中不处理
        } else if (state == NetworkInfo.State.CONNECTED) {
            switch (checkResult) {
                case FAIL:
                    // Disconnects before reconnecting, so the reconnect does not start while the
                    // failed connection is still active.
                    mWifiManager.disconnectNetwork();
                    tryToConnectAp(currentItem);

                    break;
                case SUCCESS:
                    if (currentAp.isShareAvaliable()) {
                        setShareDialog(currentAp);
                    } else {
                        sendPagechangeBroadcast();
                    }
                    break;
                case TIMEOUT:
                    mWifiManager.disconnectNetwork();
                    tryToConnectAp(currentItem);
                    break;
                case LOGIN:
                    L.d("Login");
                    tryToAuthentication();
                    break;
            }
        }
    }

    /**
     * For the current connection it acts like onHeaderClick, except that any state besides
     * CONNECTING and CONNECTED asks for confirmation. For any other AP it always goes to the
     * confirmation step.
     */
    private void onApClick(AccessPointItem accessPointItem) {
        if (accessPointItem.isCurrentConnection()) {
            NetworkInfo.State state = WifiUtils.getState(accessPointItem.detailedState);
            ZoomyWifiConstant.APCheckResult checkResult = accessPointItem.apCheckResult;
            if (state == NetworkInfo.State.CONNECTING) {
                //nothing
            } else if (state == NetworkInfo.State.CONNECTED) {
                switch (checkResult) {
                    case FAIL:
                        mWifiManager.disconnectNetwork();
                        tryToConnectAp(accessPointItem);
                        break;
                    case SUCCESS:
                        if (accessPointItem.isShareAvaliable()) {
                            // The share dialog gets the manager's current AP rather than the list
                            // item, because setShareDialog needs a ConnectAccessPoint.
                            setShareDialog(mWifiManager.getCurrentAP());
                        } else {
                            sendPagechangeBroadcast();
                        }
                        break;
                    case TIMEOUT:
                        mWifiManager.disconnectNetwork();
                        tryToConnectAp(accessPointItem);
                        break;
                    case LOGIN:
                        L.d("Login");
                        tryToAuthentication();
                        break;
                }
            } else {
                showDoubleCheckDialog(accessPointItem);
            }

        } else {
            showDoubleCheckDialog(accessPointItem);
        }
    }

    /**
     * Asks for confirmation only when the manager's current AP has a non-empty SSID or BSSID;
     * otherwise it connects straight away. Confirming dismisses the dialog before connecting, and
     * cancelling only dismisses it.
     */
    private void showDoubleCheckDialog(final AccessPointItem accessPointItem) {

        if (!TextUtils.isEmpty(mWifiManager.getCurrentAP().getSsid()) || !TextUtils.isEmpty(mWifiManager.getCurrentAP().getBssid())) {
            final DoubleCheckDialog doubleCheckDialog = new DoubleCheckDialog(getActivity());
            doubleCheckDialog.setOnPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doubleCheckDialog.dismiss();
                    tryToConnectAp(accessPointItem);
                }
            });
            doubleCheckDialog.setOnNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doubleCheckDialog.dismiss();
                }
            });
            Window dialogWindow = doubleCheckDialog.getWindow();
            dialogWindow.setLayout((int) getResources().getDimension(R.dimen.hk),
                    (int) getResources().getDimension(R.dimen.h4));
            doubleCheckDialog.show();
        } else {
            tryToConnectAp(accessPointItem);
        }
    }

    /**
     * A null item is ignored. Open, free-net, Wi-Fi ID, Zoomy and airport types connect by SSID
     * and BSSID with an empty password. Downloaded-password Wi-Fi uses connectByCancryPassword
     * with the networkId. Password Wi-Fi uses a saved config by networkId, or opens the password
     * dialog when no config exists.
     */
    private void tryToConnectAp(AccessPointItem accessPointItem) {
        if (accessPointItem != null) {
            MobclickAgent.onEvent(getContext(), "CLICK_LIST_TO_CONNECT");
            ZoomyWifiConstant.WifiType wifiType = accessPointItem.wifiType;
            switch (wifiType) {
                case OPEN_WIFI:
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_OPEN_WIFI");
                    // The connecting dialog is shown before the connect call. If the call returns
                    // false, a snackbar appears and the dialog is dismissed; if it returns true,
                    // the dialog is left open.
                    showConnectDialogFragment();
                    boolean result2 = mWifiManager.connectNetwork(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, "");
                    if (!result2) {
                        showSnackBar(mContext.getResources().getString(R.string.dy));
                        dismiisConnectDialogFragment();
                    }
                    break;
                case DOWNLOAD_PASSWORD_WIFI://本地或者网络密码
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_DOWNLOAD_PASSWORD_WIFI");
                    showConnectDialogFragment();
                    boolean result = mWifiManager.connectByCancryPassword(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, accessPointItem.networkId);
                    if (!result) {
                        showSnackBar(mContext.getResources().getString(R.string.dy));
                        dismiisConnectDialogFragment();
                    }
                    break;
                case FREE_NET_WIFI:
                    showConnectDialogFragment();
                    boolean freenetResult = mWifiManager.connectNetwork(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, "");
                    if (!freenetResult) {
                        dismiisConnectDialogFragment();
                        showSnackBar(mContext.getResources().getString(R.string.dy));
                    }
                    break;
                case WIFI_ID_WIFI:
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_WIFIID_WIFI");
                    showConnectDialogFragment();
                    boolean result1 = mWifiManager.connectNetwork(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, "");
                    if (!result1) {
                        showSnackBar(mContext.getResources().getString(R.string.dy));
                        dismiisConnectDialogFragment();
                    }
                    break;
                case ZOOMY_WIFI:
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_ZOOMY_WIFI");
                    showConnectDialogFragment();
                    boolean result3 = mWifiManager.connectNetwork(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, "");
                    if (!result3) {
                        dismiisConnectDialogFragment();
                        showSnackBar(mContext.getResources().getString(R.string.dy));
                    }
                    break;
                case PASSWORD_WIFI:
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_PASSWORD_WIFI");
                    // isLocalConfig decides whether a saved network can be reused. Without one, no
                    // connecting dialog is shown and the user types the password instead.
                    if (accessPointItem.isLocalConfig()) {
                        showConnectDialogFragment();
                        boolean result5 = mWifiManager.connectByNetworkId(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, accessPointItem.networkId);
                        if (!result5) {
                            showSnackBar(mContext.getResources().getString(R.string.dy));
                            dismiisConnectDialogFragment();
                        }
                    } else {
                        AccessPoint accessPoint = accessPointItem.createAccessPoint();
                        showConnectWifiDialog(accessPoint);
                    }
                    break;
                case AIRPORT_WIFI:
                    MobclickAgent.onEvent(getContext(), "TRY_CONNECT_AIRPORT_WIFI");
                    showConnectDialogFragment();

                    boolean result4 = mWifiManager.connectNetwork(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, "");
                    if (!result4) {
                        dismiisConnectDialogFragment();
                        showSnackBar(mContext.getResources().getString(R.string.dy));
                    }
                    break;
            }
        }
    }

    /**
     * The password dialog gets the activity's support fragment manager and is sized from
     * dimensions before show().
     */
    private void showConnectWifiDialog(AccessPoint accessPoint) {
        ConnectPasswordWifiDialog wifiDialog = new ConnectPasswordWifiDialog(getContext(), accessPoint, getActivity().getSupportFragmentManager());
        Window dialogWindow = wifiDialog.getWindow();
        dialogWindow.setLayout((int) mContext.getResources().getDimension(R.dimen.hk),
                (int) mContext.getResources().getDimension(R.dimen.ge));
        wifiDialog.show();
    }

    /**
     * Opens WebLoginActivity with a title and a fixed url extra for the LOGIN check result.
     */
    private void tryToAuthentication() {
        Intent webLoginIntent = new Intent(getContext(), WebLoginActivity.class);
        webLoginIntent.putExtra("title", mContext.getResources().getString(R.string.j3));
        webLoginIntent.putExtra("url", "http://www.apple.com/");
        startActivity(webLoginIntent);
    }

    /**
     * Records the time in the "last_find_wifi_time" preference, then starts a password download
     * for the scanned APs. When the download does not start, the fab and spinner stop here;
     * otherwise sharePassListener stops them.
     */
    private void findFreeWifi() {
        L.d("findFreeWifi");
        PreferenceHelper.setLong("last_find_wifi_time", System.currentTimeMillis());
        if (!mWifiManager.downloadPasswordForScanAp()) {
            mFindWifiFab.stopAnim();
            mRefereshLayout.setRefreshing(false);
        }
    }

    /**
     * The host must be a BaseActivity, because the cast is unchecked. Without an activity or
     * container, no snackbar is shown.
     */
    private void showSnackBar(String msg) {
        if (getActivity() != null && ((BaseActivity) getActivity()).getContatiner() != null) {
            View container = ((BaseActivity) getActivity()).getContatiner();
            if (container != null) {
                Snackbar.make(container, msg, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the "goto.discovery.page" action through the application context; the page change
     * happens in whichever receiver handles it.
     */
    private void sendPagechangeBroadcast() {
        Intent intent = new Intent();
        intent.setAction("goto.discovery.page");
        GlobalContext.getAppContext().sendBroadcast(intent);
    }

    /**
     * Keeps the latest scan list. With Wi-Fi on it rebuilds the items, shows the list and
     * refreshes the header. While isFirstFindPasswordWifi is false it also starts a password
     * download. Results that arrive while Wi-Fi is off are ignored.
     */
    private class WifiScanListener implements IScanResultListener {
        @Override
        public void onGetScanResult(List<AccessPoint> listWiFi, ConnectAccessPoint currentAp) {
             points = listWiFi;
            if (mWifiManager.isWifiEnabled()) {
               L.d("csc", currentAp.getApTag());
                mDataProvider.buildItems(listWiFi, currentAp);
                mAccessPointAdapter.notifyDataSetChanged();
                setIsWifiListView(true);
                // The count is stored before the header update, so the header text uses it.
                mNearbyWiFiCount = listWiFi.size();
                updateHeaderView(currentAp, false);
                if (!isFirstFindPasswordWifi) {
                    findFreeWifi();
                }
            }
        }
    }

    /**
     * Uses getActivity(), so it must run while the fragment is attached. With an active connection
     * it runs UpdataTask on the thread pool executor, which runs in parallel rather than through
     * AsyncTask's serial default; without a connection it goes straight to startUser.
     */
    private void upadateApp() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            updataTask = new UpdataTask();
            updataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            startUser();
        }
    }

    /**
     * doInBackground fetches AppConstants.url with OkHttpHelper and parses a VersionBean, and a
     * parse error leaves bean null. onPostExecute runs on the main thread only if the task was not
     * cancelled.
     */
    private class UpdataTask extends AsyncTask {
        private VersionBean bean;

        @Override
        protected Object doInBackground(Object[] params) {
            L.d("UpdataTask","doInBackground");
            String jsonString = null;
            L.d("UpdataTask","Gson");
            jsonString = OkHttpHelper.getInstance().get(AppConstants.url);
            Gson gson = new Gson();
            try {
                bean = gson.fromJson(jsonString, VersionBean.class);
            } catch (Exception e) {

            }
            return bean;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            L.d("UpdataTask","onPostExecute");
            // Without usable version data the flow goes on to startUser, as with no connection.
            if (bean == null) {
                startUser();
                return;
            }
            // ret 200 means bean.msg holds the latest version code. Any other ret skips the
            // comparison and goes to startUser.
            if (bean.ret == 200) {
                L.d("UpdataTask", "bean:" + bean.toString());
                // If the package lookup throws NameNotFoundException, it is only printed, and
                // neither startUser nor a dialog follows.
                try {
                    compareallVersions(bean.msg);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                startUser();
            }
        }
    }

    /**
     * Compares the installed versionCode with msg. For example, installed 12 and msg 14 shows the
     * update dialog, while 14 against 14 goes to startUser. The positive button calls startUser
     * and the negative button calls update, and both then dismiss the dialog. Without an activity
     * nothing happens.
     */
    private void compareallVersions(int msg) throws PackageManager.NameNotFoundException {
        if (getActivity() != null) {
            int version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            if (version >= msg) {
                startUser();
            } else {

                final UpdateDialog dialog = new UpdateDialog(getActivity());
                dialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startUser();
                        dialog.dismiss();
                    }
                });
                dialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        update();
                        dialog.dismiss();
                    }
                });
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setLayout((int) getResources().getDimension(R.dimen.hk),
                        (int) getResources().getDimension(R.dimen.ge));
                dialog.show();
            }
        }

    }

    /**
     * Opens the app store details page for this package with ACTION_VIEW.
     */
    private void update() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=" + getActivity().getPackageName())));
    }

    /**
     * Runs only when UserStatsDialog.canShow is true. The fragment registers with the permission
     * watchdog and starts it before showing the dialog, so onPermissionGrandted can follow up.
     */
    private void startUser() {
        if (UserStatsDialog.canShow(getActivity())) {
            GetPermissionWatchDog.getInstance(GlobalContext.getAppContext())
                    .addWatchdogEventListener(WifiListFragment.this);
            GetPermissionWatchDog.getInstance(GlobalContext.getAppContext())
                    .start();
            new UserStatsDialog(getActivity()).show();
        }

    }

    /**
     * 广告加载动画
     */
    private void startLoadAnimation() {
        // The null check guards the case where the view was never built.
        if (layout != null) {
            // Pulses the panel's height scale 1.0 → 1.2 → 1.0 every 1400 ms, until stopShow
            // cancels it.
            animator = ValueAnimator.ofFloat(1f, 1.2f, 1.0f);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1400);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    layout.setScaleY(value);
                }
            });
            animator.start();
            showLoad();
        }
    }

    /**
     * 刷新动画
     */

    private int[] colors = {Color.parseColor("#66B748"),
            Color.parseColor("#8066B748")};

    /**
     * Builds a new spinner on ivCircle each time. The intro animation grows its rotation, trim and
     * arrow from 0 to their limits over 600 ms; for example, at 0.5 the rotation is 0.25 and the
     * trim end is 0.4. When it ends, the color switches to the second, semi-transparent green.
     */
    private void showLoad() {
        mProgress = new MaterialProgress(getContext(), ivCircle);
        mProgress.setBackgroundColor(Color.WHITE);
        mProgress.setColorSchemeColors(colors[0]);
        mProgress.updateSizes(MaterialProgress.LARGE);
        mProgress.setAlpha(255);
        ivCircle.setImageDrawable(mProgress);
        // The animator and its listeners are created only once, but the listeners read the
        // mProgress field, so each run drives the newest spinner.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(600);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    mProgress.setProgressRotation(value * 0.5f);
                    mProgress.setStartEndTrim(0, value * 0.8f);
                    mProgress.setArrowScale(value);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    mProgress.setColorSchemeColors(colors[1]);
                }
            });
        }
        valueAnimator.start();
        mProgress.start();
    }

    /**
     * Each part is null-checked, so this works both from the timer and the broadcast and when
     * nothing is showing, as in onDestroyView. The animators are cleared only when they were
     * running.
     */
    private void stopShow() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        if (layout != null && rlAd != null) {
            layout.setVisibility(View.GONE);
            rlAd.setVisibility(View.GONE);
        }

        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        if (mProgress != null && mProgress.isRunning()) {
            mProgress.stop();
            mProgress = null;
        }
    }

    /**
     * Listens for the "<package>.intersitial.load.success" action on the activity. Any
     * registration failure is printed and does not stop onCreate. The priority only affects
     * ordered broadcasts.
     */
    private void registScreenLockBroadcast() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(GlobalContext.getAppContext().getPackageName() + ".intersitial.load.success");
            intentFilter.setPriority(999);
            getActivity().registerReceiver(intersitialLoadReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the ad panel when the interstitial-loaded broadcast arrives. The action is compared
     * with the same package-based string that was registered.
     */
    private BroadcastReceiver intersitialLoadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(GlobalContext.getAppContext().getPackageName() + ".intersitial.load.success")) {
                L.d("finish animation");
                stopShow();
            }
        }
    };

    /**
     * BrandWifiConnect Dialog
     */
    private void showConnectDialogFragment() {
        // A new AutoConnectDialogFragment replaces the stored one each time.
        // commitAllowingStateLoss lets the add go through after the activity has saved its state,
        // and an exception, for example with no activity, is only logged.
        L.d("csc","showConnectDialogFragment");
        mAcDialogFragment = new AutoConnectDialogFragment();
        FragmentTransaction mFt = null;
        try {
            mFt = getActivity().getSupportFragmentManager().beginTransaction();
            mFt.add(mAcDialogFragment, "autoconnectdialog");
            mFt.commitAllowingStateLoss();
        } catch (Exception e) {
            L.e("csc", e);
        }
    }

    /**
     * Does nothing before the first connecting dialog. dismissAllowingStateLoss lets the dismissal
     * run after state saving, and any exception is only logged.
     */
    private void dismiisConnectDialogFragment() {
        if (mAcDialogFragment != null) {
            try {
                mAcDialogFragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                L.e("csc" + e);
            }
        }
    }

    /**
     * Makes the gift view visible and starts the GIF from its first frame. The giftLooping check
     * keeps a second completion listener from being added to the same drawable when onStart or a
     * ViewBean event calls this again.
     */
    public void getAndShowGiftAd() {
        L.d("getAndShowGiftAd");
        if (!giftAnimation.isRecycled()){
            gifImageView.setVisibility(View.VISIBLE);
            giftAnimation.reset();
            // Plays once per start. The completion listener restarts it, so it loops indefinitely.
            // It is added on the first call for each drawable only.
            giftAnimation.setLoopCount(1);
            giftAnimation.start();
            if (giftLooping == giftAnimation) {
                return;
            }
            giftLooping = giftAnimation;
            giftAnimation.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int i) {
                    giftAnimation.reset();
                    giftAnimation.setLoopCount(1);
                    giftAnimation.start();
                }
            });
        }
    }
}
