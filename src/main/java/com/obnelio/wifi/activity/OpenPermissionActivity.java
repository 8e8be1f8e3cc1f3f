/*
 * First-run screen that applies one checkbox choice to a group of features. onResume checks the
 * stored flag start_open_permission_first: once it is set, the screen forwards straight to
 * InitActivity; before that, it logs guide_show. The open button sets that flag, logs whether the
 * checkbox was ticked, and switches the clean, lock, Wi-Fi check, call-end and swipe features all
 * on or all off to match. It then opens VpMainActivity. The terms line gets a colored, clickable
 * span that opens TermsActivity.
 */
package com.obnelio.wifi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.swipe.SwipeSdk;
import com.solid.callend.init.CallEndSdk;
import com.solid.lock.init.ScreenLock;
import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.wifi.MyApp;
import com.obnelio.wifi.base.BaseActivity;

import pro.freewifi.password.R;

public class OpenPermissionActivity extends BaseActivity {

    private TextView tvOpen;
    private CheckBox cbAgree;
    private TextView tvTerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d("OpenPermissionActivity");
        setContentView(R.layout.a9);
        tvOpen = (TextView) findViewById(R.id.fb);
        cbAgree = (CheckBox) findViewById(R.id.f_);
        tvTerm = (TextView) findViewById(R.id.fc);
        setTermsLink();
        tvOpen.setOnClickListener(new View.OnClickListener() {// 开启并进入到应用内部页面
            @Override
            public void onClick(View v) {
                // Both flags are written before navigation. start_open_permission_first is what
                // makes later onResume calls skip this screen.
                PreferenceHelper.setBoolean("permission_button_clicked", true);
                sendUmengEvent();
                PreferenceHelper.setBoolean("start_open_permission_first", true);
                // One checkbox decides all five switches together; this screen offers no choice
                // per feature.
                if (cbAgree.isChecked()){
                    ScreenLock.getInstance().setIsUsingClean(true);
                    ScreenLock.getInstance().setIsUsingLock(true);
                    ScreenLock.getInstance().setIsUsingWifiCheck(true);
                    CallEndSdk.getInstance().setIsUsingCallEnd(true);
                    SwipeSdk.setEnable(true);
                }else {
                    ScreenLock.getInstance().setIsUsingClean(false);
                    ScreenLock.getInstance().setIsUsingLock(false);
                    ScreenLock.getInstance().setIsUsingWifiCheck(false);
                    CallEndSdk.getInstance().setIsUsingCallEnd(false);
                    SwipeSdk.setEnable(false);
                }
                startMainAc();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. When the flag is already set, the layout is
        // built and then immediately replaced by InitActivity.
        if (PreferenceHelper.getBoolean("start_open_permission_first", false)) {
            L.d("start inc activity");
            startInitAc();
        } else {
            L.d("call guide show");
            MyApp.onsendEvent("guide_show", null, null);
        }
    }

    public void startMainAc() {
        Intent intent = new Intent(this, VpMainActivity.class);
        startActivity(intent);
        finish();
    }

    public void startInitAc() {
        Intent intent = new Intent(this, InitActivity.class);
        startActivity(intent);
        finish();
    }


    private void sendUmengEvent() {
        // Reads the checkbox at click time, the same state the click handler then applies to the
        // features.
        if (cbAgree.isChecked()) {
            MyApp.onsendEvent("guide_all",null, null);
        } else {
            MyApp.onsendEvent("guide_none",null, null);
        }
    }


    // 设置协议条款点击事件
    private void setTermsLink() {
        if (tvTerm != null) {
            String termsPrefix = getString(R.string.kj);
            String termsLink = getString(R.string.lb);
            String term = termsPrefix + termsLink;
            SpannableString spannableString = new SpannableString(term);

            // 设置点击事件
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(OpenPermissionActivity.this, TermsActivity.class);
                    startActivity(intent);
                }
            };
            // The span covers only the link part. For example, a 10-character prefix and an
            // 8-character link give indices 10 to 18, end exclusive. SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps text inserted at either edge outside the span.
            spannableString.setSpan(span, termsPrefix.length(), termsPrefix.length() + termsLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置字体颜色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#3687a4"));
            spannableString.setSpan(foregroundColorSpan, termsPrefix.length(), termsPrefix.length() + termsLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvTerm.setText(spannableString);
            // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
            tvTerm.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
