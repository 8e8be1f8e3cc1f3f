/*
 * Shows a scanning fragment, then runs the LAN scan on the shared worker pool using the shared UDP
 * socket. The list is posted back to the main thread, where the result fragment replaces the
 * scanning one. A failed scan becomes an empty list, so the result page appears whenever the
 * activity is not finishing.
 */
package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.ThreadManager;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.bean.DeviceBean;
import com.obnelio.wifi.fragment.DevicesFragment;
import com.obnelio.wifi.fragment.DevicesResultFragment;
import com.obnelio.wifi.utils.DevicesUtils;

import java.util.ArrayList;

import pro.freewifi.password.R;

/**
 * The devices on the Wi-Fi: the scanning page while the network is swept, then the result.
 */
public class DevicesActivity extends BaseActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        show(new DevicesFragment());
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<DeviceBean> devices;
                try {
                    // Any exception from the scan is logged and turned into an empty list rather
                    // than ending the worker thread.
                    devices = DevicesUtils.getDevcesList(GlobalContext.getSocket());
                } catch (Exception e) {
                    L.e(e);
                    devices = new ArrayList<>();
                }
                // The inner Runnable needs an effectively final reference, and devices is assigned
                // twice.
                final ArrayList<DeviceBean> found = devices;
                // Fragment transactions must run on the main thread, hence the handler bound to
                // the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the user left during the scan, nothing is added to the finishing
                        // activity.
                        if (!isFinishing()) {
                            Bundle args = new Bundle();
                            // ArrayList and DeviceBean are both Serializable, so the whole list
                            // fits in the Bundle.
                            args.putSerializable("devices", found);
                            Fragment result = new DevicesResultFragment();
                            result.setArguments(args);
                            show(result);
                        }
                    }
                });
            }
        });
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_host, fragment).commitAllowingStateLoss();
    }
}
