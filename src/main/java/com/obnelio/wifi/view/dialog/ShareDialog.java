/*
 * Asks for a password for a shared access point and connects with it. The constructor stores the
 * access point and builds the view once. The confirm button starts disabled, and PasswordWatcher
 * enables it once the field holds at least eight characters. Confirming calls connectShareNetwork
 * with the typed text, records the BSSID in preferences, then closes. The eye icon switches the
 * field between visible and hidden input types, and the public setContentView overrides do
 * nothing, so only the view built here is shown.
 */
package com.obnelio.wifi.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import pro.freewifi.password.R;

/**
 * 密码连接弹窗
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private String titleText;
    /** 标题TextView */
    private TextView title;
    /*是否显示密码的图标*/
    private ImageView ivLook;
    private EditText editText;

    private AccessPoint cap;

    private TextView positiveButton, negativeButton;

    /**
     * cap must be set before setCustomDialog, which reads its SSID for the title.
     */
    public ShareDialog(final Context context,AccessPoint cap) {

        super(context, R.style.ew);
        this.cap = cap;

        setCustomDialog();

    }

    private void setCustomDialog() {

        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(
                R.layout.ck, null);

        title = (TextView) view.findViewById(R.id.o_);
        ivLook = (ImageView) view.findViewById(R.id.oc);
        editText = (EditText) view.findViewById(R.id.ob);

        positiveButton = (TextView) view.findViewById(R.id.kr);
        negativeButton = (TextView) view.findViewById(R.id.kq);

        // Starts disabled with color c5 because the field starts empty; PasswordWatcher keeps the
        // color and enabled state in step from then on.
        positiveButton.setTextColor(getContext().getResources().getColor(R.color.c5));
        positiveButton.setEnabled(false);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToConnectAp();
                dismiss();

            }
        });

        view.findViewById(R.id.ji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        // The SSID becomes the title when present, and a non-null getTitle() then overrides it, so
        // the layout's own text stays only when both are missing.
        if (!TextUtils.isEmpty(cap.getSsid())) {
            title.setText(cap.getSsid());
        }

        ivLook.setOnClickListener(this);

        String title = getTitle();

        if (title != null) {
            this.title.setText(title);
        }

        editText.addTextChangedListener(new PasswordWatcher());

        // Resizes the window around the keyboard and asks for the keyboard to be shown when the
        // dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Goes through super because this class's own setContentView overrides are empty.
        super.setContentView(view);

    }

    /**
     * Moves the caret to the end as a side effect on each call, including the call made from
     * getPassword.
     */
    public View getEditText() {
        editText.setSelection(editText.getText().length());
        return editText;
    }
    public String getPassword() {

        // Sent as typed: a passphrase may begin or end with spaces.
        return ((EditText) getEditText()).getText().toString();

    }

    public String getTitle() {

        return titleText;

    }

    /**
     * Left empty so outside callers cannot swap the content; setCustomDialog goes through super
     * instead.
     */
    @Override
    public void setContentView(View view) {
        /* no code to be inserted here */
    }

    @Override
    public void setContentView(int layoutResID) {
        /* no code to be inserted here */
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        /* no code to be inserted here */
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.oc:
                // The type is read before the toggle, so LookPassword sees the old state. If it
                // was 145, the field is now hidden and lf is shown; otherwise lg is shown.
                int inputType = editText.getInputType();
                setLookpassword(inputType);
                // Keeps the caret at the end after the input type changes.
                editText.setSelection(editText.getText().length());
                if (LookPassword(inputType)) {
                    ivLook.setImageResource(R.drawable.lf);
                } else {
                    ivLook.setImageResource(R.drawable.lg);
                }
                break;
        }
    }

    // 145: visible password, 129: hidden password
    private void setLookpassword(int inputType)
    {
        // Any type other than 145, including the layout's first one, switches to visible.
        if (inputType == 145)
        {
            editText.setInputType(129);
            return;
        }
        editText.setInputType(145);
    }

    private boolean LookPassword(int inputType)
    {
        return inputType == 145;
    }

    private void tryToConnectAp() {

        L.d("tryToConnectAp");
        ZoomyWifiManager wifiManager = ZoomyWifiSdk.getWifiManager();
        // The connect call's result is not checked; the BSSID is stored under Wifi_Share_Bssid
        // either way.
        wifiManager.connectShareNetwork(cap.getSsid(),
                cap.getBssid(), cap.getSecurity(), getPassword());
        PreferenceHelper.setString("Wifi_Share_Bssid", cap.getBssid());
    }

    class PasswordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // s is the whole current text, so the check follows the length after every edit. Seven
            // characters keep the button off, eight turn it on, and deleting back to seven turns
            // it off again.
            if (s.length() < 8) {
                positiveButton.setTextColor(getContext().getResources().getColor(R.color.c5));
                positiveButton.setEnabled(false);
            } else {
                positiveButton.setTextColor(getContext().getResources().getColor(R.color.ct));
                positiveButton.setEnabled(true);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
