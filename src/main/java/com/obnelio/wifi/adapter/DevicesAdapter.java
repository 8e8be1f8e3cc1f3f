/*
 * ListView adapter over a DeviceBean list that updateList replaces as a whole. Each row shows the
 * device's name and IP address, reusing recycled row views.
 */
package com.obnelio.wifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnelio.wifi.bean.DeviceBean;

import java.util.ArrayList;

import pro.freewifi.password.R;

/**
 * The rows of the device list: name and address.
 */
public class DevicesAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Starts empty, so the list can be shown before the first update.
     */
    private ArrayList<DeviceBean> devices = new ArrayList<>();

    public DevicesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void updateList(ArrayList<DeviceBean> devices) {
        // Null becomes an empty list, so getCount never meets null; the caller's list is kept, not
        // copied, so its later changes show at the next redraw.
        this.devices = devices == null ? new ArrayList<DeviceBean>() : devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public DeviceBean getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both text fields are set on every bind, so a recycled row never keeps the previous
        // device's values.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_device, parent, false);
        DeviceBean device = getItem(position);
        ((TextView) row.findViewById(R.id.device_name)).setText(device.name);
        ((TextView) row.findViewById(R.id.device_ip)).setText(device.ip);
        return row;
    }
}
