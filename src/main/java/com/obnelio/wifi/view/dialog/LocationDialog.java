/*
 * Dialog that shows a message and offers to open the system location settings. The positive button
 * launches the settings screen, starts LogicLocationMgr's listener and dismisses; the negative
 * button only dismisses.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnelio.wifi.manager.LogicLocationMgr;

import pro.freewifi.password.R;

public class LocationDialog extends Dialog {
        private String str;
        private TextView positiveButton, negativeButton;
        private TextView mContent;

        public LocationDialog(Context context,String s) {
            super(context,R.style.ew);
            str =s;
            setCustomDialog();
        }

        private void setCustomDialog() {
            View mCommit = LayoutInflater.from(getContext()).inflate(R.layout.c9, null);

            positiveButton = ((TextView) mCommit.findViewById(R.id.kr));
            negativeButton = ((TextView) mCommit.findViewById(R.id.kq));
            mContent = ((TextView) mCommit.findViewById(R.id.n9));
            // Concatenating with "" turns a null message into the text "null" rather than
            // throwing.
            mContent.setText(""+str);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                   getContext().startActivity(intent);
                    // The listener starts right after the settings screen is launched, before the
                    // user has changed anything there.
                    LogicLocationMgr.getInstance().startListener();

                   LocationDialog.this.dismiss();

                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationDialog.this.dismiss();
                }
            });

            super.setContentView(mCommit);
        }
}
