/*
 * Shows the saved password for an access point and lets the user copy it. The constructor opens a
 * ZoomyDataHelper first, because setCustomDialog looks up the stored entry by BSSID to fill the
 * field. An optional view from the caller goes into a container that is hidden when no view is
 * given. The confirm button copies the field's text to the clipboard and closes, and the other
 * buttons only close. The setContentView overrides are empty, so content is set through super.
 */
package com.obnelio.wifi.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.database.ZoomyDataHelper;
import com.obnelio.wifilib.database.store.APEntity;

import pro.freewifi.password.R;

/**
 * 显示密码弹窗
 */
public class ShowPwdDialog extends Dialog {
    private String titleText;
    /** 标题TextView */
    private TextView title;

    private AccessPoint cap;

    private TextView negativeButton, positiveButton;

    private ClipboardManager clipboard;

    private EditText tvPwd;

    private View view;

    private ZoomyDataHelper zoomyDataHelper;

    private RelativeLayout adslayout;

    public ShowPwdDialog(final Context context,AccessPoint cap, View view) {

        super(context, R.style.ew);
        zoomyDataHelper = new ZoomyDataHelper(context);
        this.cap = cap;
        this.view = view;

        setCustomDialog();
        // The clipboard is fetched after the view is built; it is used only when the confirm
        // button is pressed.
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void setCustomDialog() {

        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(
                R.layout.cl, null);

        title = (TextView) view.findViewById(R.id.o_);
        tvPwd = (EditText) view.findViewById(R.id.ob);

        adslayout = (RelativeLayout) view.findViewById(R.id.od);

        // A null view hides the container so it takes no space; otherwise the caller's view is
        // added as its child.
        if (this.view == null) {
            adslayout.setVisibility(View.GONE);

        } else {
            adslayout.addView(this.view);
            adslayout.setVisibility(View.VISIBLE);
        }


        APEntity apEntity = zoomyDataHelper.loadAp(cap.getBssid());
        // The field keeps whatever the layout gives it when no entry exists for the BSSID or the
        // stored password is empty.
        if(apEntity != null && !TextUtils.isEmpty(apEntity.getPassword())) {
            tvPwd.setText(apEntity.getPassword());
        }

        positiveButton = (TextView) view.findViewById(R.id.kr);
        negativeButton = (TextView) view.findViewById(R.id.kq);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyPassword();
                dismiss();

            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        // A non-null getTitle() overrides the SSID that was set here.
        if (!TextUtils.isEmpty(cap.getSsid())) {
            title.setText(cap.getSsid());
        }

        String title = getTitle();

        if (title != null) {
            this.title.setText(title);
        }

        view.findViewById(R.id.ji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        super.setContentView(view);

    }


    public String getTitle() {

        return titleText;

    }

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

    // Copies the shown password to the clipboard
    private void copyPassword() {
        // Reads the field when the button is tapped, so any edit the user made is what gets
        // copied, under the label text.
        ClipData clip = ClipData.newPlainText("text", tvPwd.getText());
        clipboard.setPrimaryClip(clip);
    }
}
