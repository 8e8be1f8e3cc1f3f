/*
 * Maps annotated entity classes onto the tables that PersistentStoreHelper creates, using
 * reflection. toValues turns @Column fields into ContentValues for insert and update, and query
 * with read turns cursor rows back into new instances. A foreign-key column holds the referenced
 * entity's id and is loaded by a nested queryOne, so reading a subscriber also reads its network.
 * insert writes SQLite's row id back into the entity's public id field, and update finds the row
 * by that id, so an entity must be inserted before it can be updated. Writes, and the cursor loop
 * of each query, hold the DAO's lock.
 */
package com.lorsatia.tbird.core.context.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorsatia.tbird.persistentStore.PersistentStoreHelper;
import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.entity.MobileNetwork;
import com.lorsatia.tbird.persistentStore.entity.MobileSubscriber;
import com.lorsatia.tbird.persistentStore.entity.PersistentContext;
import com.lorsatia.tbird.persistentStore.entity.ReporterCheckIn;
import com.lorsatia.tbird.persistentStore.entity.ServiceTable;
import com.lorsatia.tbird.persistentStore.entity.TrackingEvent;
import com.lorsatia.tbird.persistentStore.mapping.DataType;
import com.lorsatia.tbird.util.SystemUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the store's entities and its key/value settings (table persistent_context).
 */
public class PersistentStoreDao {

    private final PersistentStoreHelper helper;

    public PersistentStoreDao(PersistentStoreHelper helper) {
        this.helper = helper;
    }

    //region Settings

    /** Puts a setting: the value replaces any stored under the key. */
    public synchronized void putSetting(String key, String value) {
        // Deleting before inserting keeps at most one row per key, and both steps run under the
        // lock, so two puts of one key cannot interleave and leave two rows.
        helper.getWritableDatabase().delete("persistent_context", "key = ?", new String[]{key});
        insert(new PersistentContext(key, value));
    }

    /** The setting's value, or def when none is stored. */
    public String getSetting(String key, String def) {
        PersistentContext setting = queryOne(PersistentContext.class, "key = ?", key);
        return setting == null ? def : setting.value;
    }

    /** A boolean setting; false when none is stored. */
    public boolean getBooleanSetting(String key) {
        // Boolean.parseBoolean is true only for "true", in any letter case, so any other stored
        // text reads as false, like a missing key.
        return Boolean.parseBoolean(getSetting(key, "false"));
    }

    //endregion

    //region Mobile networks

    public MobileNetwork findNetwork(String mcc, String mnc) {
        // A snapshot taken without a network keeps no codes, and finds none.
        return mcc == null || mnc == null ? null : queryOne(MobileNetwork.class, "mcc = ? and mnc = ?", mcc, mnc);
    }

    public void insertNetwork(MobileNetwork network) {
        insert(network);
    }

    /** Saves a changed, already stored network. */
    public void updateNetwork(MobileNetwork network) {
        update(network);
    }

    //endregion

    //region Access points

    public ServiceTable findAccessPoint(String bssid, String ssid) {
        return queryOne(ServiceTable.class, "bssid = ? and ssid = ?", bssid, ssid);
    }

    /** An access point of that SSID, accessible ones first. */
    public ServiceTable findAccessPointBySsid(String ssid) {
        // accessible is stored as 1 or 0, so descending order puts open points first. For example,
        // rows for "Cafe" with accessible 0 and 1 give the one with 1.
        List<ServiceTable> points = query(ServiceTable.class, "ssid = ? order by accessible desc", ssid);
        return points.isEmpty() ? null : points.get(0);
    }

    public void insertAccessPoint(ServiceTable accessPoint) {
        insert(accessPoint);
    }

    /** Saves a changed, already stored access point. */
    public void updateAccessPoint(ServiceTable accessPoint) {
        update(accessPoint);
    }

    //endregion

    //region Subscribers

    public MobileSubscriber findSubscriber(String hashedImsi) {
        // A null IMSI hash returns null without running a query.
        return hashedImsi == null ? null : queryOne(MobileSubscriber.class, "hashed_imsi = ?", hashedImsi);
    }

    /**
     * Stores the subscriber: inserts a new one, updates a stored one. With withNetwork, a network
     * that is not stored yet is inserted first, so the subscriber can refer to it.
     */
    public void upsertSubscriber(MobileSubscriber subscriber, boolean withNetwork) {
        // An id of 0 means the network is not stored yet. Inserting it assigns the id that
        // toValues then writes into the subscriber's foreign-key column; without this step that
        // column would get 0.
        if (withNetwork && subscriber.mobileNetwork != null && subscriber.mobileNetwork.id == 0) {
            insert(subscriber.mobileNetwork);
        }
        // An id of 0 marks a subscriber that was never inserted.
        if (subscriber.id == 0) {
            insert(subscriber);
        } else {
            update(subscriber);
        }
    }

    /** Saves a changed, already stored subscriber. */
    public void updateSubscriber(MobileSubscriber subscriber) {
        update(subscriber);
    }

    //endregion

    /**
     * Records a tracking event as a pending check-in of the latest stored subscriber; without a
     * stored subscriber there is nothing to check in for.
     */
    public void insertCheckIn(TrackingEvent event) {
        // The where text "1" is always true and lets the order and limit clauses follow the fixed
        // " where ". The highest id is the most recently inserted subscriber.
        List<MobileSubscriber> subscribers = query(MobileSubscriber.class, "1 order by id desc limit 1");
        if (subscribers.isEmpty()) {
            return;
        }
        ReporterCheckIn checkIn = new ReporterCheckIn();
        checkIn.reason = event;
        checkIn.osVersion = SystemUtil.getOsVersion();
        checkIn.mobileSubscriber = subscribers.get(0);
        insert(checkIn);
    }

    /**
     * where is spliced into the SQL as raw text and only args are bound, which is how callers
     * append order and limit clauses. A column missing from the result makes getColumnIndexOrThrow
     * throw.
     */
    public <T> List<T> query(Class<T> entity, String where, String... args) {
        List<T> rows = new ArrayList<>();
        List<Field> fields = PersistentStoreHelper.columns(entity);
        synchronized (this) {
            Cursor cursor = helper.getReadableDatabase().rawQuery("select * from \""
                    + PersistentStoreHelper.tableName(entity) + "\" where " + where, args);
            try {
                while (cursor.moveToNext()) {
                    // Needs an accessible no-argument constructor; a reflection failure surfaces
                    // as IllegalStateException.
                    T row = entity.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                        // A NULL column leaves the field at its default from newInstance: 0, false
                        // or null.
                        if (!cursor.isNull(index)) {
                            // For a foreign key, read runs a nested query while this cursor is
                            // still open. Java locks are reentrant, so holding this lock does not
                            // block it.
                            field.set(row, read(cursor, index, field));
                        }
                    }
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                // Closing in finally releases the cursor even when mapping a row throws.
                cursor.close();
            }
        }
        return rows;
    }

    private <T> T queryOne(Class<T> entity, String where, String... args) {
        // The condition gets " limit 1" appended, so callers pass a plain condition that has no
        // limit of its own.
        List<T> rows = query(entity, where + " limit 1", args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Inserts the entity and gives it the id SQLite assigned. */
    public synchronized void insert(Object entity) {
        // insertOrThrow throws SQLException on a constraint failure, such as null in a NOT NULL
        // column, instead of returning -1.
        long id = helper.getWritableDatabase().insertOrThrow(
                PersistentStoreHelper.tableName(entity.getClass()), null, toValues(entity));
        try {
            // getField finds only public fields. The row id is narrowed from long to int.
            entity.getClass().getField("id").setInt(entity, (int) id);
        } catch (NoSuchFieldException e) {
            // Tables without an id column, such as persistent_context.
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void update(Object entity) {
        try {
            // The id column is skipped by toValues, so an update never rewrites it. An id of 0
            // matches no row, because AUTOINCREMENT ids start at 1.
            int id = entity.getClass().getField("id").getInt(entity);
            helper.getWritableDatabase().update(PersistentStoreHelper.tableName(entity.getClass()),
                    toValues(entity), "id = ?", new String[]{String.valueOf(id)});
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The order of checks matters: the primary key is skipped before the null check, and Boolean
     * is handled before the general Number case. For example, accessible=true becomes 1, a Date
     * becomes epoch milliseconds and 1.5f becomes 1.5.
     */
    private static ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : PersistentStoreHelper.columns(entity.getClass())) {
                Column column = field.getAnnotation(Column.class);
                Object value = field.get(entity);
                if (column.primaryKey()) {
                    continue;
                } else if (value == null) {
                    values.putNull(column.name());
                } else if (column.foreignKey()) {
                    // Stores the referenced entity's id; an entity that is not stored yet writes
                    // 0.
                    values.put(column.name(), value.getClass().getField("id").getInt(value));
                } else if (value instanceof Date) {
                    values.put(column.name(), ((Date) value).getTime());
                } else if (value instanceof Enum) {
                    Enum<?> constant = (Enum<?>) value;
                    // VARCHAR columns store the enum by name and others by ordinal, so reordering
                    // an enum's constants changes what stored ordinals read back as.
                    if (column.type() == DataType.VARCHAR) {
                        values.put(column.name(), constant.name());
                    } else {
                        values.put(column.name(), constant.ordinal());
                    }
                } else if (value instanceof Boolean) {
                    values.put(column.name(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column.name(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column.name(), ((Number) value).longValue());
                } else {
                    // Strings, and any type not matched above, are stored by toString.
                    values.put(column.name(), value.toString());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object read(Cursor cursor, int index, Field field) {
        Column column = field.getAnnotation(Column.class);
        Class<?> type = field.getType();
        if (column.foreignKey()) {
            // The id is read as text and bound as a query argument; an id with no matching row
            // yields null.
            return queryOne(type, "id = ?", cursor.getString(index));
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (type.isEnum()) {
            if (column.type() == DataType.VARCHAR) {
                // Enum.valueOf throws IllegalArgumentException for a name the enum lacks. An
                // ordinal past the end of the constants throws ArrayIndexOutOfBoundsException.
                return Enum.valueOf((Class<Enum>) type, cursor.getString(index));
            }
            return type.getEnumConstants()[cursor.getInt(index)];
        } else if (type == boolean.class) {
            // Any nonzero value reads as true.
            return cursor.getInt(index) != 0;
        } else if (type == int.class) {
            return cursor.getInt(index);
        } else if (type == long.class) {
            return cursor.getLong(index);
        } else if (type == double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }
}
