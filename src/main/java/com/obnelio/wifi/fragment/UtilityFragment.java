/*
 * Shows a Wi-Fi utility page with these parts: a connection header, live speed, duration and
 * traffic, the public IP, the access point's BSSID, a Wi-Fi toggle, and a list of devices found on
 * the local network. Callbacks from the SDK Wi-Fi manager, the details helper, the speed helper
 * and EventBus all write straight into views. For that reason they are attached in onStart and
 * detached in onStop, after initView has built the views. Device scans run on a worker thread and
 * return through the handler as message -1, which replaces the shared device list that both the
 * adapter and item clicks read. The IP lookup starts in onCreate, before any view exists, so its
 * callback checks for the view first.
 */
package com.obnelio.wifi.fragment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelio.commonlib.network.OkHttpHelper;
import com.obnelio.commonlib.tools.CommonUtils;
import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.ThreadManager;
import com.obnelio.wifi.activity.BoostActivity;
import com.obnelio.wifi.activity.SettingActivity;
import com.obnelio.wifi.activity.SpeedTestActivity;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.adapter.DevicesAdapter;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.bean.DeviceBean;
import com.obnelio.wifi.bean.WifiBean;
import com.obnelio.wifi.device.DeviceDialog;
import com.obnelio.wifi.device.DeviceListView;
import com.obnelio.wifi.device.DeviceSqlManager;
import com.obnelio.wifi.device.DeviceUpdate;
import com.obnelio.wifi.instance.UiInstance;
import com.obnelio.wifi.instance.SpeedInstance;
import com.obnelio.wifi.service.WifiService;
import com.obnelio.wifi.utils.DevicesUtils;
import com.obnelio.wifi.utils.WiFiDetailsUtils;
import com.obnelio.wifi.utils.WifiSpeedUtils;
import com.obnelio.wifi.view.dialog.ShowPwdDialog;
import com.obnelio.wifilib.WifiEvents;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.IScanResultListener;
import com.obnelio.wifilib.listener.IWifiHotListener;
import com.obnelio.wifilib.utils.WifiUtils;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pro.freewifi.password.R;

/**
 * Acts as its own listener for clicks, device-list item clicks, duration and traffic updates,
 * speed updates and Wi-Fi connection events; each of these callbacks writes straight into the
 * views cached by initView.
 */
public class UtilityFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, UiInstance, SpeedInstance, IWifiHotListener {

    private RelativeLayout rlWifiOk, rlBoost, rlSpeed, rlDevices, rlWifiType, rlNoWifi;
    private TextView tvWifiTime, tvWifiMs, tvDuration, tvTrafic, tvIp, tvMac, deviceConnectCount;
    private WifiSpeedUtils wifiSpeed;
    private ImageView ivWifiNo, ivScan, wifiOpen, ivSet;
    private ObjectAnimator animator;
    private ScrollView utiltyScollView;
    private DeviceListView deviceListView;
    /**
     * Holds the current device list. startScan, setListViewAdapter and the DeviceUpdate handler
     * each replace it, and onItemClick indexes into whichever list is current, so it has to match
     * what the adapter shows.
     */
    private ArrayList<DeviceBean> devcesList = new ArrayList<DeviceBean>();
    private DevicesAdapter devicesAdapter;
    private RelativeLayout deviceRefresh;
    private WiFiDetailsUtils wifidetail;
    private boolean wifiEnabled;
    private ImageView imageRefresh;
    private ProgressBar refreshPro;
    private ZoomyWifiManager wifiManager;
    private WifiScanListener wifiScanListener;

    /**
     * Receives scan results from the worker thread in startScan. Handler() binds to the looper of
     * the thread that builds the fragment, so views are only touched on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // In message -1, obj holds the scanned device list, or is null when the worker
                // sent an empty message after an exception.
                case -1:
                    ArrayList list = (ArrayList) msg.obj;
                    if (list != null) {
                        setListViewAdapter(list);
                        imageRefresh.setVisibility(View.VISIBLE);
                        imageRefresh.setImageResource(R.drawable.gk);
                        refreshPro.setVisibility(View.GONE);
                        try {
                            // The device count goes to WifiService as the "count" extra. Any
                            // exception here, such as a null activity after detach, is ignored,
                            // and the list still shows.
                            Intent intent = new Intent(getActivity(), WifiService.class);
                            intent.putExtra("count", list.size());
                            getActivity().startService(intent);
                        } catch (Exception e) {
                        }

                    } else {
                        L.d("cscutils", "list is null");
                        setListViewAdapter(new ArrayList<DeviceBean>());
                        imageRefresh.setVisibility(View.VISIBLE);
                        imageRefresh.setImageResource(R.drawable.gk);
                        refreshPro.setVisibility(View.GONE);
                        // A scan can end after the fragment left its activity, with no resources.
                        if (isAdded()) {
                            deviceConnectCount.setText(getResources().getString(R.string.ec, 0));
                        }
                    }
                default:
                    break;


            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiSpeed = new WifiSpeedUtils(GlobalContext.getAppContext());
        wifiManager = ZoomyWifiSdk.getWifiManager();
        wifiScanListener = new WifiScanListener();
        wifidetail = new WiFiDetailsUtils(GlobalContext.getAppContext());
        // Registration is guarded because onStart also registers, and EventBus throws when a
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Starts the public IP lookup before onCreateView has built tvIp, which is why the
        // callback checks tvIp for null.
        getLocalIpAddress();
    }


    /**
     * EventBus delivers each Wi-Fi state change here on the main thread, but only while this
     * fragment is registered.
     */
    public void onEventMainThread(WifiEvents.WifiStateChangedEvent event) {
        L.d("onEventMainThread" + event.state);
        refreshWifiItem(event.state);
    }


    /**
     * Only the four WifiManager states change the toggle icon and whether it can be clicked. Any
     * other value leaves the button as it is.
     */
    private void refreshWifiItem(int state) {
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLING:
                wifiOpen.setImageResource(R.drawable.k6);
                wifiOpen.setClickable(false);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                wifiOpen.setImageResource(R.drawable.h7);
                wifiOpen.setClickable(true);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                wifiOpen.setImageResource(R.drawable.k6);
                wifiOpen.setClickable(false);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                wifiOpen.setImageResource(R.drawable.k6);
                wifiOpen.setClickable(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startScanAnimation();
        // Each listener added here is removed again in onStop, so callbacks reach the views only
        // while the fragment is started.
        wifiManager.addWifiHotListener(this);
        wifidetail.addWifiListener(this);
        wifiManager.addScanResultListener(wifiScanListener);
        wifiSpeed.addSpeedListener(this);
        wifiSpeed.startReceiver();
        // onStop unregisters from EventBus, so a fragment that stops and starts again registers
        // here.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Sets the toggle from the current state right away, because state events only report
        // later changes.
        int state = ZoomyWifiManager.getInstance(getActivity()).getWifiState();
        refreshWifiItem(state);
        // A page that starts without a connection shows the no-wifi layout, as a disconnect does.
        if (WifiUtils.getState(wifiManager.getCurrentAP().getDetailedState()) != NetworkInfo.State.CONNECTED) {
            onWifiDisconnected(wifiManager.getCurrentAP());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes each registration made in onStart so that no callback writes to views while the
        // page is stopped.
        EventBus.getDefault().unregister(this);
        stopScanAnimation();
        wifiSpeed.removeSpeedListener(this);
        wifiManager.removeScanResultListener(wifiScanListener);
        wifiSpeed.closeReceiver();
        wifiManager.removeWifiHotListener(this);
        wifidetail.removeWifiListener(this);

    }


    /**
     * Cancels only a running animator; startScanAnimation creates a new animator on every onStart.
     */
    private void stopScanAnimation() {
        if (animator != null)
            if (animator.isRunning())
                animator.cancel();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    /**
     * Inflates the layout and caches every view that the callbacks write to; setOnclick then wires
     * the remaining click targets.
     */
    private View initView() {
        View view = View.inflate(getContext(), R.layout.bz, null);
        rlWifiOk = (RelativeLayout) view.findViewById(R.id.lw);
        rlBoost = (RelativeLayout) view.findViewById(R.id.m4);
        rlDevices = (RelativeLayout) view.findViewById(R.id.m6);
        rlSpeed = (RelativeLayout) view.findViewById(R.id.m8);
        rlWifiType = (RelativeLayout) view.findViewById(R.id.m1);
        rlNoWifi = (RelativeLayout) view.findViewById(R.id.md);
        ivWifiNo = (ImageView) view.findViewById(R.id.m0);
        tvWifiTime = (TextView) view.findViewById(R.id.lx);
        tvWifiMs = (TextView) view.findViewById(R.id.ly);
        tvDuration = (TextView) view.findViewById(R.id.m_);
        tvTrafic = (TextView) view.findViewById(R.id.ma);
        tvIp = (TextView) view.findViewById(R.id.mb);
        tvMac = (TextView) view.findViewById(R.id.mc);
        ivScan = (ImageView) view.findViewById(R.id.lz);
        wifiOpen = (ImageView) view.findViewById(R.id.lu);
        ivSet = (ImageView) view.findViewById(R.id.lv);
        wifiOpen.setOnClickListener(this);
        ivSet.setOnClickListener(this);
        deviceRefresh = (RelativeLayout) view.findViewById(R.id.j5);
        deviceListView = (DeviceListView) view.findViewById(R.id.j8);
        deviceConnectCount = (TextView) view.findViewById(R.id.j4);
        imageRefresh = (ImageView) view.findViewById(R.id.j6);
        refreshPro = (ProgressBar) view.findViewById(R.id.j7);
        utiltyScollView = (ScrollView) view.findViewById(R.id.m2);
        deviceListView.setFocusable(false);
        setOnclick();
        setmWifiReceiver();
        return view;
    }


    @TargetApi(23)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is set before the first scan so that the scan result has a list view to
        // fill.
        devicesAdapter = new DevicesAdapter(getContext());
        deviceListView.setAdapter(devicesAdapter);
        startScan();
        iswifiState();
        // Fills the MAC field with the BSSID only when one is known; otherwise the layout's own
        // text stays.
        String macAddress = getMacAddress();
        if (!TextUtils.isEmpty(macAddress))
            tvMac.setText(macAddress);
    }

    /**
     * Picks the toggle icon from whether Wi-Fi is currently enabled.
     */
    private boolean iswifiState() {
        boolean wifiState = ZoomyWifiManager.getInstance(getActivity()).isWifiEnabled();
        if (wifiState) {
            wifiOpen.setImageResource(R.drawable.k6);
        } else {
            wifiOpen.setImageResource(R.drawable.h7);
        }
        return wifiEnabled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // VpMainActivity.sign is a static request set outside this class. A value of 1 scrolls
        // down 250 dp to the device list and lets the list take focus. A value of 2 scrolls to the
        // top and blocks focus. Resetting it to 0 makes each request act only once.
        if (VpMainActivity.sign == 1) {
            VpMainActivity.sign = 0;
            deviceListView.setFocusable(true);
            utiltyScollView.smoothScrollTo(0, DevicesUtils.dip2px(250));
        } else if (VpMainActivity.sign == 2) {
            deviceListView.setFocusable(false);
            utiltyScollView.scrollTo(0, 0);
            VpMainActivity.sign = 0;
        }

    }


    private void startScanAnimation() {
        animator = ObjectAnimator.ofFloat(ivScan, "rotation", 0f, 360f);
        animator.setDuration(5000);
        // The rotation loops forever at one turn per 5000 ms.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(-1);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();

    }

    private void setOnclick() {
        rlBoost.setOnClickListener(this);
        rlDevices.setOnClickListener(this);
        rlSpeed.setOnClickListener(this);
        deviceRefresh.setOnClickListener(this);
        deviceListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: Wi-Fi toggle, boost, access-point dialog, speed test, settings,
        // and device rescan.
        switch (v.getId()) {
            case R.id.lu:   //wifi 开关
                toggleWifi();
                break;
            case R.id.m4:
                startBoost();
                break;
            case R.id.m6:
                showDialogView();
                break;
            case R.id.m8:
                startSpeed();
                break;
            case R.id.lv:
                MobclickAgent.onEvent(getActivity(), "CLICK_SETTINGS_BUTTON");
                Intent setIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(setIntent);
                break;
            case R.id.j5:
                startScan();
                break;
        }
    }

    /**
     * Requests the opposite of the current Wi-Fi state and logs a matching analytics event. The
     * icon changes later through the WifiStateChangedEvent handler, not here.
     */
    private void toggleWifi() {
        Boolean isWifiEnable = ZoomyWifiManager.getInstance(getActivity()).isWifiEnabled();
        if (isWifiEnable) {
            MobclickAgent.onEvent(getActivity(), "CLOSE_WIFI_SWITCH");
            ZoomyWifiManager.getInstance(getActivity()).setWifiEnabled(false);
        } else {
            MobclickAgent.onEvent(getActivity(), "OPEN_WIFI_SWITCH");
            ZoomyWifiManager.getInstance(getActivity()).setWifiEnabled(true);
        }
    }

    /**
     * Opens a dialog for the current access point, sized in pixels from two dimension resources.
     */
    private void showDialogView() {
        ShowPwdDialog wifiDialog = new ShowPwdDialog(getContext(), wifiManager.getCurrentAP(), null);
        wifiDialog.getWindow().setLayout((int) getContext().getResources().getDimension(R.dimen.h2), (int) getContext().getResources().getDimension(R.dimen.h3));
        wifiDialog.show();
    }

    private void startSpeed() {
        Intent intent1 = new Intent(GlobalContext.getAppContext(), SpeedTestActivity.class);
        startActivity(intent1);
    }

    private void startBoost() {
        Intent intent = new Intent(GlobalContext.getAppContext(), BoostActivity.class);
        startActivity(intent);
    }

    private void setmWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();//创建IntentFilter对象
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//添加希望监听的Action
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any scan result still queued, so the handler does not write into the views of a
        // destroyed fragment.
        handler.removeMessages(-1);
    }

    /**
     * Turns a raw speed into a one-decimal number plus a unit string. The value is divided by
     * 1024, and if it is still above 900 it is divided again and the second unit is used. For
     * example, 1048576 becomes 1024 and then 1.0 with the second unit, while 512000 becomes 500.0
     * with the first unit.
     */
    private void setSpeed(double value) {
        String unit = getResources().getString(R.string.f_);
        value = value / 1024;
        double b = 0;
        try {
            if (value > 900) {
                unit = getResources().getString(R.string.fa);
                value = value / 1024;

            }
            // Locale.US makes the decimal separator a point, so parseDouble can read the formatted
            // text back. At most four integer digits are kept.
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            decimalFormat.setMinimumFractionDigits(1);
            decimalFormat.setMaximumFractionDigits(1);
            decimalFormat.setMinimumIntegerDigits(1);
            decimalFormat.setMaximumIntegerDigits(4);
            b = Double.parseDouble(decimalFormat.format(value));
        } catch (Exception e) {
            L.e(e);
        }
        tvWifiMs.setText(unit);
        tvWifiTime.setText(String.valueOf(b));
    }

    /**
     * Asks a public IP lookup service for the device's public address. On code 0 or an empty body,
     * the page shows the phone's own IP from CommonUtils instead. Both branches check tvIp and the
     * context, because the reply can arrive before the view exists or after the fragment is
     * detached.
     */
    public void getLocalIpAddress() {
        String url = "http://ip-api.com/json";
        OkHttpHelper.getInstance().getAsync(url, new OkHttpHelper.IResultCallBack() {
            @Override
            public void getResult(int code, String response) {
                if (code == 0 || TextUtils.isEmpty(response)) {
                    if (tvIp != null && getContext() != null)
                        tvIp.setText(CommonUtils.getPhoneIp());
                    return;
                }

                if (tvIp != null && getContext() != null)
                    tvIp.setText(getIp(response));
            }
        });
    }

    /**
     * Reads the "query" field of the lookup reply. A missing field, bad JSON or an empty value
     * each fall back to CommonUtils.getPhoneIp.
     */
    private String getIp(String json) {
        String ip;
        try {
            JSONObject jsonObject = new JSONObject(json);
            ip = jsonObject.getString("query");
            if (TextUtils.isEmpty(ip)) {
                ip = CommonUtils.getPhoneIp();
            } else {
                return ip;
            }
        } catch (JSONException e) {
            L.d("e:" + e);
            ip = CommonUtils.getPhoneIp();
        }

        return ip;
    }

    /**
     * 获取Mac 地址
     *
     * @return String
     */
    protected String getMacAddress() {
        // Returns the current access point's BSSID, which the page shows in the MAC field.
        return wifiManager.getCurrentAP().getBssid();
    }

    @Override
    public void updateUi(String duration, String traffic) {
        tvTrafic.setText(traffic);
        tvDuration.setText(duration);
    }

    @Override
    public void updateSpeed(double value) {
        setSpeed(value);
    }

    @Override
    public void onWifiConnecting(ConnectAccessPoint currentAp) {
        // Refreshes the header from the access point's state while a connection is in progress.
        updateHeaderView(currentAp, true);
    }

    @Override
    public void onWifiConnected(ConnectAccessPoint currentAp, String countryCode, long validSeconds) {
        rlWifiType.setVisibility(View.VISIBLE);
        rlNoWifi.setVisibility(View.GONE);
        rlWifiOk.setVisibility(View.VISIBLE);
        ivWifiNo.setVisibility(View.GONE);
        Log.d("wwq", "onWifiConnected");
        getLocalIpAddress();
        String macAddress = getMacAddress();
        tvMac.setText(macAddress);
        startScan();
        EventBus.getDefault().post(new WifiBean());
    }

    @Override
    public void onWifiConnectedNotCheck(ConnectAccessPoint currentAp) {
        rlWifiType.setVisibility(View.VISIBLE);
        rlNoWifi.setVisibility(View.GONE);
        rlWifiOk.setVisibility(View.VISIBLE);
        ivWifiNo.setVisibility(View.GONE);
        getLocalIpAddress();
        String macAddress = getMacAddress();
        tvMac.setText(macAddress);
        updateHeaderView(currentAp, false);
    }

    @Override
    public void onWifiDisconnected(ConnectAccessPoint currentAp) {
        Log.d("wwq", "onWifiDisconnected");
        rlNoWifi.setVisibility(View.VISIBLE);
        rlWifiType.setVisibility(View.GONE);
        rlNoWifi.setVisibility(View.VISIBLE);
        rlWifiOk.setVisibility(View.GONE);
        ivWifiNo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectFreeWifiFailure(ConnectAccessPoint currentAp, int wifiVendor) {
        if (currentAp.getApCheckResult() == ZoomyWifiConstant.APCheckResult.LOGIN) {
        }
        rlWifiType.setVisibility(View.GONE);
        rlNoWifi.setVisibility(View.VISIBLE);
        rlWifiOk.setVisibility(View.GONE);
        ivWifiNo.setVisibility(View.VISIBLE);
        Log.d("wwq", "onConnectFreeWifiFailure");
    }

    @Override
    public void onConnectFreeWifiTimesUp(ConnectAccessPoint point, String countryCde, long validSeconds) {
        rlWifiType.setVisibility(View.GONE);
        rlNoWifi.setVisibility(View.VISIBLE);
        rlWifiOk.setVisibility(View.GONE);
        ivWifiNo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWifiAuthenticationFailure(ConnectAccessPoint point) {
        rlWifiType.setVisibility(View.GONE);
        rlNoWifi.setVisibility(View.VISIBLE);
        rlWifiOk.setVisibility(View.GONE);
        ivWifiNo.setVisibility(View.VISIBLE);
    }


    /**
     * Updates the header from scan results only while Wi-Fi is enabled; the access point list
     * itself is not used.
     */
    private class WifiScanListener implements IScanResultListener {

        @Override
        public void onGetScanResult(List<AccessPoint> accessPointList, ConnectAccessPoint connectAccessPoint) {
            if (wifiManager.isWifiEnabled()) {
                L.d("csc", connectAccessPoint.getApTag());
                L.d("wwq", "wifiScanListener: " + connectAccessPoint.getWifiType());
                updateHeaderView(connectAccessPoint, false);
            }
        }
    }


    /**
     * Empties the list, resets the count to 0 and swaps the refresh icon for a spinner. It then
     * runs the device scan on a ThreadManager thread. The result always comes back as message -1,
     * which restores the refresh icon, so the spinner never stays up. Called on view creation, on
     * connection and from the refresh button.
     */
    private void startScan() {
        devcesList = new ArrayList<>();
        if (devicesAdapter != null) devicesAdapter.updateList(devcesList);
        deviceConnectCount.setText(getResources().getString(R.string.ec, 0));
        imageRefresh.setVisibility(View.GONE);
        refreshPro.setVisibility(View.VISIBLE);
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<DeviceBean> devices = DevicesUtils.getDevcesList(GlobalContext.getSocket());
                    Message msg = handler.obtainMessage();
                    msg.obj = devices;
                    msg.what = -1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed scan ends as an empty one, so the spinner gives way to refresh.
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * Returns at once when the fragment is not attached, since getResources would then throw.
     * Otherwise it clears the previous list, makes the new one current, hands it to the adapter
     * and fills the count format with its size; for example, three devices put 3 into that string.
     * Exceptions are swallowed, leaving the views unchanged.
     */
    private void setListViewAdapter(ArrayList<DeviceBean> list) {
        try {
            if (!isAdded()) {
                return;
            }
            if (devcesList != null) {
                devcesList.clear();
            }
            devcesList = list;
            deviceListView.requestLayout();
            devicesAdapter.updateList(devcesList);
            if (list == null) {
                deviceConnectCount.setText(getResources().getString(R.string.ec, 0));
            } else {
                deviceConnectCount.setText(getResources().getString(R.string.ec, list.size()));
            }
        } catch (Exception e) {

        }
    }

    public void onEventMainThread(DeviceUpdate event) {

        // Reloads the list from DeviceSqlManager and makes it the shared list, so item clicks open
        // the updated entries.
        devcesList = DeviceSqlManager.getmInstance().getList();
        devicesAdapter.updateList(devcesList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Out-of-range positions throw, and the exception is swallowed.
            if (devcesList.get(position) == null) return;
            DeviceDialog dialog = new DeviceDialog(getActivity(), devcesList.get(position));
            // Sizes the dialog to half the screen width and 50 px taller than it is wide; a 1080
            // px screen gives 540 by 590.
            dialog.getWindow().setLayout((DevicesUtils.getScreenWidth() / 2), (DevicesUtils.getScreenWidth() / 2) + 50);
            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Derives a connection state from the access point; a null state changes nothing. When not
     * CONNECTED, only a LOGIN check result hides the no-wifi layout, and any other result leaves
     * it as it was.
     */
    private void updateHeaderView(ConnectAccessPoint currentAp, boolean connecting) {
        NetworkInfo.State state = WifiUtils.getState(currentAp.getDetailedState());
        if (state != null) {
            Log.d("wwq", "currentAp.getApCheckResult(): " + currentAp.getApCheckResult() + " STATE: " + state);
            // When connected, every check result hides the no-wifi layout.
            if (state.equals(NetworkInfo.State.CONNECTED)) {
                switch (currentAp.getApCheckResult()) {
                    case UNKNOWN:
                        rlNoWifi.setVisibility(View.GONE);
                        break;
                    case TIMEOUT:
                        rlNoWifi.setVisibility(View.GONE);
                        break;
                    case LOGIN:
                        Log.d("wwq", "Login:  ");
                        rlNoWifi.setVisibility(View.GONE);
                        break;
                    case FAIL:
                        rlNoWifi.setVisibility(View.GONE);
                        break;
                    case SUCCESS:
                        rlNoWifi.setVisibility(View.GONE);
                        break;
                }
            } else {
                Log.d("wwq", "else ....");
                if (currentAp.getApCheckResult() == ZoomyWifiConstant.APCheckResult.LOGIN) {
                    rlNoWifi.setVisibility(View.GONE);
                }
            }
        }
    }
}
