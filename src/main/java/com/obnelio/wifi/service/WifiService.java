/*
 * Each start compares the count with the one kept in preferences under LAST_COUNT, stores the new
 * count in its place, and stops the service; the service cannot be bound.
 */
package com.obnelio.wifi.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.wifi.activity.DevicesActivity;
import com.obnelio.wifi.activity.VpMainActivity;

import pro.freewifi.password.R;

/**
 * Gets the number of devices after each LAN scan ("count"). When more devices are on the network
 * than at the last scan, it tells the user, whose tap opens the devices screen, and asks the Tools
 * page to show its device list.
 */
public class WifiService extends Service {

    public static final String LAST_COUNT = "last_device_count";
    private static final String CHANNEL = "devices";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent reads as a count of 0.
        int count = intent == null ? 0 : intent.getIntExtra("count", 0);
        // -1 means no count stored yet, so the first scan never notifies. e.g. last 3, count 5
        // notifies; last 5, count 4 stores 4 silently, so a later 5 notifies again.
        int last = PreferenceHelper.getInt(LAST_COUNT, -1);
        PreferenceHelper.setInt(LAST_COUNT, count);
        if (last >= 0 && count > last) {
            VpMainActivity.sign = 1;
            notifyNewDevices(count);
        }
        // Stops the service only if no later start has arrived meanwhile.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void notifyNewDevices(int count) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 a notification needs a channel; creating one that already exists changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.devices_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, DevicesActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A fixed id, so a newer notice replaces the earlier one; auto-cancel removes it once
        // tapped.
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.gk)
                .setContentTitle(getResources().getString(R.string.ec, count))
                .setContentText(getString(R.string.devices_new))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
