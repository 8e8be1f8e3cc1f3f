/*
 * Shows a news feed from NewsSdk under a header with the current Wi-Fi name and status, and
 * switches between the feed, a no-network panel and a load-failed panel as Wi-Fi callbacks and
 * EventBus state events arrive. It also times how long the feed is viewed. startTime is set when
 * page 0 of the host pager becomes current, or on resume, but only while the last load did not
 * fail. The elapsed seconds go out through Tools.sendEvent when the user moves to another page,
 * opens an article or pauses, and startTime returns to 0 so the same stretch is not sent twice.
 * The scan listener lives from onStart to onStop; the Wi-Fi listener and EventBus registration
 * from onResume to onStop.
 */
package com.obnelio.wifi.fragment;

import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solid.news.sdk.NewsSdk;
import com.solid.util.NetworkUtil;
import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.utils.Tools;
import com.obnelio.wifilib.WifiEvents;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.IScanResultListener;
import com.obnelio.wifilib.listener.IWifiHotListener;
import com.obnelio.wifilib.utils.WifiUtils;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import pro.freewifi.password.R;

public class NewsFragment extends BaseFragment implements View.OnClickListener, NewsSdk.JumpDetailListener, NewsSdk.LoadNewsListener, IWifiHotListener {

    private RelativeLayout newsTitleRl;
    private TextView descTv;
    private TextView ssidTv;
    private ImageView newsNetStatusIv;

    private View view;
    private View newsView;
    private RelativeLayout viewContainer;
    private RelativeLayout unNetView;
    private RelativeLayout loadFailedLayout;
    private ImageView retryIv;

    private ZoomyWifiManager wifiManager;
    /**
     * Size of the access point list from the latest scan that arrived while Wi-Fi was enabled.
     */
    private int mNearbyWiFiCount;
    private WifiScanListener wifiScanListener;
    /**
     * True once leaving page 0 or opening an article has already handled the viewing time, so
     * onPause does not send it again; cleared when page 0 returns and on resume.
     */
    private boolean isDetails;
    private VpMainActivity activity;
    /**
     * Wall-clock millis when feed viewing started; 0 means nothing is pending. Example: started at
     * 10,000 and left at 75,500 sends 65, because integer division drops the 0.5 s.
     */
    private long startTime;
    private boolean isHide = false;
    /**
     * Starts true, becomes false on loadNewsError and true again on loadNewsSucc; timing only
     * starts while it is true.
     */
    private boolean isLoadSuccess;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoadSuccess = true;
        wifiManager = ZoomyWifiSdk.getWifiManager();
        wifiScanListener = new WifiScanListener();
        // The cast makes VpMainActivity a required host; any other activity throws
        // ClassCastException here.
        activity = (VpMainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    private View initView() {
        // Inflated without a parent; this is the view that onViewCreated then receives.
        view = View.inflate(getActivity(), R.layout.cd, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("wwq", "onViewCreated");
        unNetView = (RelativeLayout) view.findViewById(R.id.nv);
        viewContainer = (RelativeLayout) view.findViewById(R.id.nu);
        loadFailedLayout = (RelativeLayout) view.findViewById(R.id.nn);

        newsNetStatusIv = (ImageView) view.findViewById(R.id.nt);
        retryIv = (ImageView) view.findViewById(R.id.nx);

        newsTitleRl = (RelativeLayout) view.findViewById(R.id.np);
        ssidTv = (TextView) view.findViewById(R.id.nr);
        descTv = (TextView) view.findViewById(R.id.ns);

        // This fragment is passed as both listeners, so the feed's article opens and load results
        // come back to jumpDetail, loadNewsSucc and loadNewsError.
        newsView = NewsSdk.getInstance().getNewsView(this, this, null);
        // Clearing first keeps exactly one feed view in the container; retryLoad follows the same
        // steps.
        viewContainer.removeAllViews();
        viewContainer.addView(newsView);

        activity.setCurrentListener(new VpMainActivity.CurrentItemListener() {
            @Override
            public void currentItemer(int index) {
                // Index 0 is treated as the feed page; any other index counts as leaving it.
                if (index == 0) {
                    isDetails = false;
                    // Re-checks the pager as well as the index, and skips timing when the feed
                    // failed to load.
                    if(activity.viewpager.getCurrentItem() == 0 && isLoadSuccess) {
                        startTime = System.currentTimeMillis();
                        L.d("wwq", "startTime: " + startTime);
                    }
                    L.d("wwq", "currentItemer");
                } else {
                    // Only the first move away from page 0 sends; moving between other pages keeps
                    // isDetails true, so nothing more is sent.
                    if (!isDetails) {
                        L.d("wwq", "other item");
                        isDetails = true;
                        if(startTime != 0) {
                            L.d("wwq", "send evnet");
                            Tools.sendEvent((System.currentTimeMillis() - startTime) / 1000);
                            startTime = 0;
                        }
                    }
                }
            }
        });

        retryIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad();
            }
        });
    }

    /**
     * Rebuilds the feed view from scratch, then shows it in place of the failure and no-network
     * panels; used by the retry button and by both connected callbacks.
     */
    private void retryLoad() {
        loadFailedLayout.setVisibility(View.GONE);
        newsView = NewsSdk.getInstance().getNewsView(this, this, null);
        viewContainer.removeAllViews();
        viewContainer.addView(newsView);
        viewContainer.setVisibility(View.VISIBLE);
        unNetView.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        L.d("wwq", "onResume...");
        // onResume can run several times between registrations, and EventBus rejects a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        NewsSdk.getInstance().notifyData();
        // A resume counts as a new visit, so a page switch or article opened earlier no longer
        // blocks sending in onPause.
        isDetails = false;
        if(activity.viewpager.getCurrentItem() == 0 && isLoadSuccess) {
            startTime = System.currentTimeMillis();
            L.d("wwq", "startTime: " + startTime);
        }
        L.d("wwq", "onResume");
        wifiManager.addWifiHotListener(this);
        refreshWifiStatus(wifiManager.getWifiState());
        // Only a fully enabled radio shows the feed; enabling, disabling, disabled and unknown
        // states show the no-network panel.
        if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            viewContainer.setVisibility(View.VISIBLE);
            unNetView.setVisibility(View.GONE);
        } else {
            viewContainer.setVisibility(View.GONE);
            unNetView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        L.d("wwq", "fre onPause  " + isDetails);

        // Skipped when a page switch or article already sent the time, which would otherwise be
        // counted twice.
        if (!isDetails) {
            if(startTime != 0) {
                L.d("wwq", "send evnet");
                Tools.sendEvent((System.currentTimeMillis() - startTime) / 1000);
                startTime = 0;
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onWifiConnecting(ConnectAccessPoint connectAccessPoint) {
        newsNetStatusIv.setImageResource(R.drawable.k3);
        ssidTv.setText(wifiManager.getCurrentAP().getSsid());
        updateHeaderView(connectAccessPoint, true);
    }

    @Override
    public void onWifiConnected(ConnectAccessPoint connectAccessPoint, String result, long second) {
        L.d("wwq", "onWifiConnected...");
        viewContainer.setVisibility(View.VISIBLE);
        unNetView.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.GONE);
        retryLoad();
        ssidTv.setText(wifiManager.getCurrentAP().getSsid());
        updateHeaderView(connectAccessPoint, false);

    }

    @Override
    public void onWifiConnectedNotCheck(ConnectAccessPoint connectAccessPoint) {
        L.d("wwq", "onWifiConnectedNotCheck...");
        retryLoad();
        ssidTv.setText(wifiManager.getCurrentAP().getSsid());
        viewContainer.setVisibility(View.GONE);
        unNetView.setVisibility(View.VISIBLE);
        loadFailedLayout.setVisibility(View.GONE);
        updateHeaderView(connectAccessPoint, false);
    }

    @Override
    public void onWifiDisconnected(ConnectAccessPoint connectAccessPoint) {
        newsNetStatusIv.setImageResource(R.drawable.k3);
        viewContainer.setVisibility(View.GONE);
        unNetView.setVisibility(View.VISIBLE);
        loadFailedLayout.setVisibility(View.GONE);
        updateHeaderView(null, false);
    }

    @Override
    public void onConnectFreeWifiFailure(ConnectAccessPoint accessPoint, int failureCode) {
        newsNetStatusIv.setImageResource(R.drawable.k3);
        ssidTv.setText(wifiManager.getCurrentAP().getSsid());
        viewContainer.setVisibility(View.VISIBLE);
        unNetView.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.GONE);
        updateHeaderView(accessPoint, false);

    }

    /**
     * EventBus calls this on the main thread, so it may change views directly.
     */
    public void onEventMainThread(WifiEvents.WifiStateChangedEvent event) {
        refresh();
    }

    private void refresh() {
        // Only the two settled states change the header; the enabling and disabling states leave
        // it to the other callbacks.
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
                setIsWifiClosedView(false);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                setIsWifiClosedView(true);
                break;
            default:
                break;
        }
    }
    private void setIsWifiClosedView(boolean close) {
        L.d("setIsWifiClosedView");
        // Nothing happens for false; the header keeps its text until a connection callback or scan
        // result rewrites it.
        if (close) {
            newsNetStatusIv.setImageResource(R.drawable.k3);
            ssidTv.setMaxLines(1);
            ssidTv.setText("WiFi is Close");
            descTv.setText("Please Open WiFi");
        }
    }

    @Override
    public void onConnectFreeWifiTimesUp(ConnectAccessPoint accessPoint1, String result, long second) {
        newsNetStatusIv.setImageResource(R.drawable.k3);
        ssidTv.setText(wifiManager.getCurrentAP().getSsid());
        descTv.setText(getResources().getString(R.string.fm));
    }

    @Override
    public void onWifiAuthenticationFailure(ConnectAccessPoint connectAccessPoint) {
        newsNetStatusIv.setImageResource(R.drawable.k3);
        ssidTv.setText(wifiManager.getCurrentAP().getSsid());
        updateHeaderView(connectAccessPoint, false);
    }

    private void refreshWifiStatus(int status) {
        switch (status) {
            // Disabling is shown the same as disabled.
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_DISABLING:
                ssidTv.setText("WiFi is close");
                descTv.setText("Please open WiFi");
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                ssidTv.setText(wifiManager.getCurrentAP().getSsid() + "");
                descTv.setText("WiFi is connecting");
                newsNetStatusIv.setImageResource(R.drawable.k3);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                newsNetStatusIv.setImageResource(R.drawable.nx);
                ssidTv.setText(wifiManager.getCurrentAP().getSsid());
                descTv.setText("Connected");
                break;
            default:
                break;
        }
    }

    /**
     * Registered in onStart and removed in onStop; while Wi-Fi is enabled, each scan records the
     * list size and redraws the header from the connected access point.
     */
    private class WifiScanListener implements IScanResultListener {
        @Override
        public void onGetScanResult(List<AccessPoint> bssids, ConnectAccessPoint connectAccessPoint) {

            if (wifiManager.isWifiEnabled()) {
                L.d("csc", connectAccessPoint.getApTag());
                L.d("wwq", "wifiScanListener: " + connectAccessPoint.getWifiType());

                mNearbyWiFiCount = bssids.size();
                updateHeaderView(connectAccessPoint, false);
            }

        }
    }

    /**
     * Draws the header only for an access point that has a name or BSSID and a detailed state that
     * does not map to DISCONNECTED. CONNECTING and CONNECTED set the status text and icon. Other
     * mapped states only update the name. The connecting flag is not read here.
     */
    private void updateHeaderView(ConnectAccessPoint accessPoint, boolean connecting) {
        L.d("csc", "updateHeaderView");
        if (accessPoint != null && (!TextUtils.isEmpty(accessPoint.getSsid()) || !TextUtils.isEmpty(accessPoint.getBssid()))
        && accessPoint.getDetailedState() != null && WifiUtils.getState(accessPoint.getDetailedState()) != NetworkInfo.State.DISCONNECTED) {
            ssidTv.setMaxLines(1);
            ssidTv.setText(accessPoint.getSsid());
            NetworkInfo.State state = WifiUtils.getState(accessPoint.getDetailedState());
            if (state != null) {
                if (state.equals(NetworkInfo.State.CONNECTING)) {
                    descTv.setText(getResources().getString(R.string.jh));
                    newsNetStatusIv.setImageResource(R.drawable.k3);
                }
                if (state.equals(NetworkInfo.State.CONNECTED)) {
                    // Default text for check results that none of the cases below match.
                    String statusStr = getResources().getString(R.string.jd);
                    switch (accessPoint.getApCheckResult()) {
                        case FAIL:
                            statusStr = getResources().getString(R.string.fk);
                            newsNetStatusIv.setImageResource(R.drawable.k3);
                            break;
                        case UNKNOWN:
                            String connectedText = getResources().getString(R.string.jg);
                            String checkingText = getResources().getString(R.string.fn);
                            // For an unknown check result, the two strings are joined with one
                            // space, in the form "<connected> <checking>".
                            statusStr = connectedText.concat(" ").concat(checkingText);
                            newsNetStatusIv.setImageResource(R.drawable.k3);
                            break;
                        case SUCCESS:
                            statusStr = getResources().getString(R.string.jg);
                            newsNetStatusIv.setImageResource(R.drawable.nx);
                            break;
                        case LOGIN:
                            statusStr = getResources().getString(R.string.fl);
                            newsNetStatusIv.setImageResource(R.drawable.k3);
                            break;
                        case  TIMEOUT:
                            statusStr = getResources().getString(R.string.fm);
                            newsNetStatusIv.setImageResource(R.drawable.k3);
                        // TIMEOUT runs on into default, which only breaks, so its text and icon
                        // stay as set above.
                        default: break;
                    }
                    descTv.setText(statusStr);
                }
            }
        } else {
            // For a missing, unnamed or disconnected access point, only the icon resets; the name
            // and status text keep their earlier values.
            L.d("csc", "null");
            newsNetStatusIv.setImageResource(R.drawable.k3);
        }

    }

    @Override
    public void jumpDetail() {
        // Opening an article leaves the feed, so the time spent on it is reported here, once.
        if (startTime != 0) {
            Tools.sendEvent((System.currentTimeMillis() - startTime) / 1000);
            startTime = 0;
        }
        // Also stops later page changes from sending until page 0 is current again.
        isDetails = true;
    }

    @Override
    public void loadNewsSucc() {
        // Does not start timing itself; the next selection of page 0 or the next resume does.
        isLoadSuccess = true;
    }

    @Override
    public void loadNewsError() {
        // Drops any pending time so a failed feed is not reported, and blocks new timing until a
        // load succeeds.
        startTime = 0;
        isLoadSuccess = false;
        // The failure panel appears only while some network is active; without one, the no-network
        // panel is left to the Wi-Fi callbacks.
        if(NetworkUtil.isNetworkActive(GlobalContext.getAppContext())) {
            loadFailedLayout.setVisibility(View.VISIBLE);
        }

        Log.d("wwq", "onLoadError...");
    }

    @Override
    public void onStart() {
        super.onStart();
        wifiManager.addScanResultListener(wifiScanListener);
        L.d("wwq", "onStart...");
    }

    @Override
    public void onStop() {
        L.d("onStop");
        super.onStop();
        // Undoes the onStart and onResume registrations and stops scanning, so no callback touches
        // the views while the fragment is stopped.
        wifiManager.removeScanResultListener(wifiScanListener);
        wifiManager.stopScan();
        wifiManager.removeWifiHotListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears NewsSdk's ad cache when the fragment is destroyed.
        NewsSdk.getInstance().removeAdsCache();
    }
}
