/*
 * Hosts the speed test fragment. As MissionCompleteListener it receives the outcome and swaps in
 * the result fragment, passing unit, value and a completion flag in its arguments.
 */
package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.fragment.SpeedResultFragment;
import com.obnelio.wifi.fragment.SpeedToolsFragment;
import com.obnelio.wifi.instance.MissionCompleteListener;
import com.obnelio.wifi.instance.OpenToolsListener;

import pro.freewifi.password.R;

/**
 * The speed test, then its result.
 */
public class SpeedTestActivity extends BaseActivity implements MissionCompleteListener, OpenToolsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // A plain commit is fine here, since in onCreate the state has not been saved yet.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_host, new SpeedToolsFragment()).commit();
    }

    @Override
    public void onMissionComlete(String unit, String value, boolean interrupted) {
        Bundle args = new Bundle();
        args.putString("type", unit);
        args.putString("message", value);
        // Inverted: a test that ran to the end stores isDone true.
        args.putBoolean("isDone", !interrupted);
        Fragment result = new SpeedResultFragment();
        result.setArguments(args);
        // Allowing state loss keeps the swap from throwing if the result arrives after the
        // activity saved its state.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_host, result).commitAllowingStateLoss();
    }
}
