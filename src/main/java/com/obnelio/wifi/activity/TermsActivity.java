/*
 * Shows the terms layout. Its back view finishes the activity, which returns to whichever screen
 * opened it.
 */
package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.view.View;

import com.obnelio.wifi.base.BaseActivity;

import pro.freewifi.password.R;

/**
 * The terms of use, opened from the consent screen's link.
 */
public class TermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        findViewById(R.id.terms_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
