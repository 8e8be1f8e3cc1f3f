/*
 * Opens a login page in an embedded WebView, loading the "url" extra and titling the screen with
 * the "title" extra; tapping the title closes the screen.
 */
package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obnelio.wifi.base.BaseActivity;

import pro.freewifi.password.R;

/**
 * The portal's login page: a web view on the extra "url", titled with the extra "title".
 */
public class WebLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login);
        TextView title = (TextView) findViewById(R.id.web_login_title);
        // A missing extra gives null, which the TextView shows as empty.
        title.setText(getIntent().getStringExtra("title"));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.web_login_page);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks and redirects inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
