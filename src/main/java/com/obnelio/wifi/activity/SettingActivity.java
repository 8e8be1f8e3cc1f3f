/*
 * Settings screen with two controls: back finishes the activity, and feedback opens
 * FeedbackActivity on top of this one, so leaving that screen returns here.
 */
package com.obnelio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnelio.wifi.base.BaseActivity;

import pro.freewifi.password.R;

/**
 * The settings: the way to send feedback.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.setting_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explicit intent; this activity stays on the back stack.
                startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
            }
        });
    }
}
