/*
 * Keeps one table, device, keyed by ip, behind a single helper on the application context. save()
 * writes a whole scan under one timestamp and then deletes every older row, so afterwards the
 * table holds exactly the scanned addresses, which getList() reads back. Both are synchronized on
 * the one instance, so a save and a read never interleave.
 */
package com.obnelio.wifi.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.wifi.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The devices of the last scan of the local network, by address.
 */
public class DeviceSqlManager extends SQLiteOpenHelper {

    private static DeviceSqlManager instance;

    private DeviceSqlManager() {
        super(GlobalContext.getAppContext(), "devices.db", null, 1);
    }

    public static synchronized DeviceSqlManager getmInstance() {
        if (instance == null) {
            instance = new DeviceSqlManager();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per address; a device that changes address becomes a new row.
        db.execSQL("CREATE TABLE device (ip TEXT PRIMARY KEY, mac TEXT, name TEXT, last_seen INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Keeps the devices of a scan in place of the earlier ones, which may be of another network; a
     * device not seen before posts DeviceUpdate.
     */
    public synchronized void save(List<DeviceBean> devices) {
        SQLiteDatabase db = getWritableDatabase();
        // One timestamp for the whole scan is what lets the delete below tell its rows from
        // earlier ones.
        long now = System.currentTimeMillis();
        boolean added = false;
        for (DeviceBean device : devices) {
            ContentValues values = new ContentValues();
            values.put("mac", device.mac);
            values.put("name", device.name);
            values.put("last_seen", now);
            // 0 rows updated means the address is new, so it is inserted and counts as added; a
            // known address with a new mac or name is only updated and posts nothing.
            if (db.update("device", values, "ip = ?", new String[]{device.ip}) == 0) {
                values.put("ip", device.ip);
                db.insert("device", null, values);
                added = true;
            }
        }
        // With an empty list every row is older than now, so the table is emptied.
        db.delete("device", "last_seen < ?", new String[]{String.valueOf(now)});
        if (added) {
            EventBus.getDefault().post(new DeviceUpdate());
        }
    }

    /** The devices of the last scan. */
    public synchronized ArrayList<DeviceBean> getList() {
        ArrayList<DeviceBean> devices = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT ip, mac, name FROM device ORDER BY last_seen DESC, ip", null);
        try {
            while (cursor.moveToNext()) {
                devices.add(new DeviceBean(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return devices;
    }
}
