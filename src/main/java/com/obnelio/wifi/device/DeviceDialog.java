/*
 * Builds the whole dialog in its constructor: it fills three text views from the DeviceBean's
 * name, ip and mac, and makes a click on the view kq dismiss it.
 */
package com.obnelio.wifi.device;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnelio.wifi.bean.DeviceBean;

import pro.freewifi.password.R;

/**
 * A device's name, address and hardware address.
 */
public class DeviceDialog extends Dialog {

    public DeviceDialog(Context context, DeviceBean device) {
        super(context, R.style.ew);
        // Inflated with no parent, so the root's layout_ attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_device, null);
        ((TextView) view.findViewById(R.id.device_name)).setText(device.name);
        ((TextView) view.findViewById(R.id.device_ip)).setText(device.ip);
        ((TextView) view.findViewById(R.id.device_mac)).setText(device.mac);
        view.findViewById(R.id.kq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }
}
