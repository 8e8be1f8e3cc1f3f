/*
 * Listens to the Wi-Fi library's connection events only between onStart and onStop, and over the
 * same span keeps a timer that dismisses it after TIMEOUT_MS. Connected, connected without check,
 * disconnected, free-Wi-Fi failure and authentication failure each dismiss it at once; connecting
 * and free-Wi-Fi times-up leave it showing.
 */
package com.obnelio.wifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.IWifiHotListener;

import pro.freewifi.password.R;

/**
 * "Connecting…" while a connection is under way; it closes itself when the connection ends either
 * way, or after a while.
 */
public class AutoConnectDialogFragment extends DialogFragment implements IWifiHotListener {

    private static final long TIMEOUT_MS = 30000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Allows state loss because events and the timer can arrive after the host's state was saved,
     * when a plain dismiss would throw.
     */
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_auto_connect, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ZoomyWifiSdk.getWifiManager().addWifiHotListener(this);
        handler.postDelayed(close, TIMEOUT_MS);
    }

    @Override
    public void onStop() {
        // Unregistering and cancelling here keeps events and the timeout from reaching a stopped
        // fragment; onStart registers and rearms both, so each start gets a fresh 30 s.
        ZoomyWifiSdk.getWifiManager().removeWifiHotListener(this);
        handler.removeCallbacks(close);
        super.onStop();
    }

    @Override
    public void onWifiConnecting(ConnectAccessPoint currentAp) {
    }

    @Override
    public void onWifiConnected(ConnectAccessPoint currentAp, String password, long wifiType) {
        close.run();
    }

    @Override
    public void onWifiConnectedNotCheck(ConnectAccessPoint currentAp) {
        close.run();
    }

    @Override
    public void onWifiDisconnected(ConnectAccessPoint currentAp) {
        close.run();
    }

    @Override
    public void onConnectFreeWifiFailure(ConnectAccessPoint currentAp, int reason) {
        close.run();
    }

    @Override
    public void onConnectFreeWifiTimesUp(ConnectAccessPoint currentAp, String ssid, long type) {
    }

    @Override
    public void onWifiAuthenticationFailure(ConnectAccessPoint currentAp) {
        close.run();
    }
}
