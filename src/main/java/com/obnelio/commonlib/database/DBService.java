/*
 * Keeps Wi-Fi sessions in their own database file, through a single process-wide instance. Callers
 * choose each session's id. insertSession starts a row, the update methods write the columns the
 * caller names, and finished sessions, those with logout_time set, are read in id order and then
 * deleted. Every method is synchronized on the instance, so each runs alone.
 */
package com.obnelio.commonlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The Wi-Fi sessions, one row each (table wifi): a row is added when a session begins, and its
 * traffic and end are written by id.
 */
public class DBService extends SQLiteOpenHelper {

    public static final String TABLE = "wifi";
    private static DBService instance;

    private DBService(Context context) {
        super(context.getApplicationContext(), "wifi_session.db", null, 1);
    }

    /**
     * The lock means concurrent first calls still create only one instance. The constructor keeps
     * the application context, never the caller's own context.
     */
    public static synchronized DBService getInstance(Context context) {
        if (instance == null) {
            instance = new DBService(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is a plain INTEGER primary key set by the caller. The data columns default to 0,
        // so a counter that is never written reads as 0.
        db.execSQL("CREATE TABLE wifi (id INTEGER PRIMARY KEY, ssid TEXT, mac TEXT, login_time TEXT,"
                + " logout_time TEXT, loginData INTEGER DEFAULT 0, exitData INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Begins session id; a stored row of that id is replaced. */
    public synchronized void insertSession(int id, String ssid, String mac, String loginTime) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("ssid", ssid);
        values.put("mac", mac);
        values.put("login_time", loginTime);
        // replace deletes any row with this id before inserting. Calling insertSession(7, …) twice
        // therefore leaves one fresh row with counters at 0 and no logout_time.
        getWritableDatabase().replace(TABLE, null, values);
    }

    /**
     * The column is named by the caller. An id with no row updates nothing.
     */
    public synchronized void updateStatusByAction(int id, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized void updateStatusAndTimeByAction(int id, String timeColumn, String time, String dataColumn,
                                                         int data) {
        ContentValues values = new ContentValues();
        values.put(timeColumn, time);
        values.put(dataColumn, data);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** The sessions that have ended, oldest first. */
    public synchronized ArrayList<WifiBean> getFinishedSessions() {
        ArrayList<WifiBean> beans = new ArrayList<>();
        // Only rows whose logout_time is set count as finished, and they are sorted by the
        // caller-assigned id.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT ssid, mac, login_time, logout_time, loginData,"
                + " exitData FROM wifi WHERE logout_time IS NOT NULL ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                // The cursor indexes 0–5 follow the order of the SELECT list.
                beans.add(new WifiBean(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getInt(5)));
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    /** Drops the sessions that have ended, once they are uploaded. */
    public synchronized void deleteFinishedSessions() {
        // Sessions still open, with a null logout_time, are kept.
        getWritableDatabase().delete(TABLE, "logout_time IS NOT NULL", null);
    }
}
