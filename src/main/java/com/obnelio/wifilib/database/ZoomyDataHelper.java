package com.obnelio.wifilib.database;

import android.content.Context;

import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.database.store.APEntityDao;
import com.obnelio.wifilib.database.store.DaoMaster;
import com.obnelio.wifilib.database.store.DaoSession;

/**
 * The stored access points (passwords, shares, checks), one database and session for the process.
 */
public class ZoomyDataHelper {

    public static final String DATABASE_NAME = "zoomy_wifi.db";
    private static DaoSession session;

    public ZoomyDataHelper(Context context) {
        // Locking on the class means concurrent constructors open the database once; later
        // instances share the session.
        synchronized (ZoomyDataHelper.class) {
            if (session == null) {
                // The application context keeps the process-wide session from holding on to an
                // activity.
                session = new DaoMaster(new DaoMaster.DevOpenHelper(context.getApplicationContext(), DATABASE_NAME,
                        null).getWritableDatabase()).newSession();
            }
        }
    }

    private APEntityDao dao() {
        return session.getAPEntityDao();
    }

    /** The stored row, or null. */
    public APEntity loadAp(String bssid) {
        // A null BSSID returns null without reaching the DAO.
        return bssid == null ? null : dao().load(bssid);
    }

    /** The stored row, or a new one with only its BSSID and SSID. */
    public APEntity loadOrCreateAp(String bssid, String ssid) {
        APEntity entity = loadAp(bssid);
        if (entity == null) {
            // The new row is not stored until saveAp is called.
            entity = new APEntity(bssid);
            entity.setSSID(ssid);
        }
        return entity;
    }

    public void saveAp(APEntity entity) {
        // Replaces any stored row with the same BSSID.
        dao().insertOrReplace(entity);
    }
}
