/*
 * Opens OpenPermissionActivity and finishes inside onCreate without setting a layout, so it never
 * shows a screen of its own or stays on the back stack.
 */
package com.obnelio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 直接跳转到 OpenPermissionActivity 并关闭自身
 */
public class HideIconActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, OpenPermissionActivity.class));
        finish();
    }
}
