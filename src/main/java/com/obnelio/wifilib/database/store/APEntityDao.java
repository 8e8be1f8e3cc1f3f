/*
 * Maps APEntity objects to rows of the APENTITY SQLite table through greenDAO's AbstractDao, keyed
 * by the BSSID string. The base class drives the work. It calls bindValues to fill a prepared
 * insert or update statement, readEntity or readKey to turn cursor rows back into objects or keys,
 * and getKey and updateKeyAfterInsert to track identity. Three things must stay in step: the
 * Properties ordinals, the column order in createTable, and the indexes used for binding and
 * reading. Bind indexes are one-based while cursor positions are zero-based plus an offset, so
 * column n appears as n+1 in one and offset+n in the other.
 */
package com.obnelio.wifilib.database.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table APENTITY.
 */
public class APEntityDao extends AbstractDao<APEntity, String> {

    /**
     * Must match the name that createTable and dropTable write into their SQL.
     */
    public static final String TABLENAME = "APENTITY";

    /**
     * Properties of entity APEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's zero-based position, the fourth marks the primary
         * key, and the last is the SQL column name. Only BSSID is marked as the key.
         */
        public final static Property BSSID = new Property(0, String.class, "BSSID", true, "BSSID");
        public final static Property SSID = new Property(1, String.class, "SSID", false, "SSID");
        public final static Property Rssi = new Property(2, int.class, "rssi", false, "RSSI");
        public final static Property Security = new Property(3, int.class, "security", false, "SECURITY");
        public final static Property PskType = new Property(4, int.class, "pskType", false, "PSK_TYPE");
        /**
         * Example: Password has ordinal 5, so bindValues binds it at index 6 and readEntity reads
         * it at offset + 5.
         */
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property MacAddress = new Property(6, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property NetworkId = new Property(7, int.class, "networkId", false, "NETWORK_ID");
        public final static Property IpAddress = new Property(8, int.class, "ipAddress", false, "IP_ADDRESS");
        public final static Property LinkSpeed = new Property(9, int.class, "linkSpeed", false, "LINK_SPEED");
        public final static Property Hidden = new Property(10, boolean.class, "hidden", false, "HIDDEN");
        public final static Property ManualAdd = new Property(11, boolean.class, "manualAdd", false, "MANUAL_ADD");
        public final static Property Latitude = new Property(12, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(13, double.class, "longitude", false, "LONGITUDE");
        public final static Property Language = new Property(14, String.class, "language", false, "LANGUAGE");
        public final static Property HasUpload = new Property(15, boolean.class, "hasUpload", false, "HAS_UPLOAD");
        public final static Property LastUploadTime = new Property(16, long.class, "lastUploadTime", false, "LAST_UPLOAD_TIME");
        public final static Property PwdOrValidHasModified = new Property(17, boolean.class, "pwdOrValidHasModified", false, "PWD_OR_VALID_HAS_MODIFIED");
        public final static Property PwdOrValidModifiedTime = new Property(18, long.class, "pwdOrValidModifiedTime", false, "PWD_OR_VALID_MODIFIED_TIME");
        public final static Property LastDownloadTime = new Property(19, long.class, "lastDownloadTime", false, "LAST_DOWNLOAD_TIME");
        public final static Property ApTag = new Property(20, int.class, "apTag", false, "AP_TAG");
        public final static Property IsNewPasswordForEvent = new Property(21, boolean.class, "isNewPasswordForEvent", false, "IS_NEW_PASSWORD_FOR_EVENT");
        public final static Property Category = new Property(22, int.class, "category", false, "CATEGORY");
        public final static Property LocalConnectCount = new Property(23, int.class, "localConnectCount", false, "LOCAL_CONNECT_COUNT");
        /**
         * The highest ordinal is 24, which makes 25 columns. That matches the 25 bind calls and
         * the 25 constructor arguments.
         */
        public final static Property IsValid = new Property(24, int.class, "isValid", false, "IS_VALID");
    }


    /**
     * Builds a DAO with no session. DaoSession uses the two-argument form below.
     */
    public APEntityDao(DaoConfig config) {
        super(config);
    }
    
    public APEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS. Calling it
        // against an existing table then does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by Java primitives are NOT NULL, while the String columns other than
        // BSSID stay nullable. Booleans use INTEGER and the two coordinates use REAL.
        db.execSQL("CREATE TABLE " + constraint + "'APENTITY' (" + //
                "'BSSID' TEXT PRIMARY KEY NOT NULL ," + // 0: BSSID
                "'SSID' TEXT," + // 1: SSID
                "'RSSI' INTEGER NOT NULL ," + // 2: rssi
                "'SECURITY' INTEGER NOT NULL ," + // 3: security
                "'PSK_TYPE' INTEGER NOT NULL ," + // 4: pskType
                "'PASSWORD' TEXT," + // 5: password
                "'MAC_ADDRESS' TEXT," + // 6: macAddress
                "'NETWORK_ID' INTEGER NOT NULL ," + // 7: networkId
                "'IP_ADDRESS' INTEGER NOT NULL ," + // 8: ipAddress
                "'LINK_SPEED' INTEGER NOT NULL ," + // 9: linkSpeed
                "'HIDDEN' INTEGER NOT NULL ," + // 10: hidden
                "'MANUAL_ADD' INTEGER NOT NULL ," + // 11: manualAdd
                "'LATITUDE' REAL NOT NULL ," + // 12: latitude
                "'LONGITUDE' REAL NOT NULL ," + // 13: longitude
                "'LANGUAGE' TEXT," + // 14: language
                "'HAS_UPLOAD' INTEGER NOT NULL ," + // 15: hasUpload
                "'LAST_UPLOAD_TIME' INTEGER NOT NULL ," + // 16: lastUploadTime
                "'PWD_OR_VALID_HAS_MODIFIED' INTEGER NOT NULL ," + // 17: pwdOrValidHasModified
                "'PWD_OR_VALID_MODIFIED_TIME' INTEGER NOT NULL ," + // 18: pwdOrValidModifiedTime
                "'LAST_DOWNLOAD_TIME' INTEGER NOT NULL ," + // 19: lastDownloadTime
                "'AP_TAG' INTEGER NOT NULL ," + // 20: apTag
                "'IS_NEW_PASSWORD_FOR_EVENT' INTEGER NOT NULL ," + // 21: isNewPasswordForEvent
                "'CATEGORY' INTEGER NOT NULL ," + // 22: category
                "'LOCAL_CONNECT_COUNT' INTEGER NOT NULL ," + // 23: localConnectCount
                "'IS_VALID' INTEGER NOT NULL );"); // 24: isValid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL raise an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APENTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, APEntity entity) {
        // The statement is reused, and null String values below are skipped rather than bound.
        // Clearing first makes those parameters NULL instead of keeping the previous entity's
        // values.
        stmt.clearBindings();
 
        // Bound with no null check, so a null BSSID is rejected by bindString before the NOT NULL
        // constraint is ever reached.
        stmt.bindString(1, entity.getBSSID());
 
        // Each nullable String is bound only when it is present, which leaves the parameter NULL
        // otherwise.
        String SSID = entity.getSSID();
        if (SSID != null) {
            stmt.bindString(2, SSID);
        }
        stmt.bindLong(3, entity.getRssi());
        stmt.bindLong(4, entity.getSecurity());
        stmt.bindLong(5, entity.getPskType());
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(7, macAddress);
        }
        stmt.bindLong(8, entity.getNetworkId());
        // The int IP address is widened to a long. Negative ints stay negative, so reading back
        // with getInt restores the same bits.
        stmt.bindLong(9, entity.getIpAddress());
        stmt.bindLong(10, entity.getLinkSpeed());
        // Booleans are stored as 1 or 0, and readEntity treats any nonzero value as true.
        stmt.bindLong(11, entity.getHidden() ? 1L: 0L);
        stmt.bindLong(12, entity.getManualAdd() ? 1L: 0L);
        stmt.bindDouble(13, entity.getLatitude());
        stmt.bindDouble(14, entity.getLongitude());
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(15, language);
        }
        stmt.bindLong(16, entity.getHasUpload() ? 1L: 0L);
        stmt.bindLong(17, entity.getLastUploadTime());
        stmt.bindLong(18, entity.getPwdOrValidHasModified() ? 1L: 0L);
        stmt.bindLong(19, entity.getPwdOrValidModifiedTime());
        stmt.bindLong(20, entity.getLastDownloadTime());
        stmt.bindLong(21, entity.getApTag());
        stmt.bindLong(22, entity.getIsNewPasswordForEvent() ? 1L: 0L);
        stmt.bindLong(23, entity.getCategory());
        stmt.bindLong(24, entity.getLocalConnectCount());
        // Index 25 is the last parameter. A new column needs a new index here, a new Properties
        // entry and a new createTable line, all at the same position.
        stmt.bindLong(25, entity.getIsValid());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the BSSID column, the first of this entity's columns starting at offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public APEntity readEntity(Cursor cursor, int offset) {
        // The offset lets this entity's columns start anywhere in a wider cursor: with offset 3,
        // BSSID comes from column 3 and SSID from column 4. Nullable String columns are checked
        // with isNull so that SQL NULL becomes Java null. Primitive columns are read directly.
        APEntity entity = new APEntity( //
            cursor.getString(offset + 0), // BSSID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // SSID
            cursor.getInt(offset + 2), // rssi
            cursor.getInt(offset + 3), // security
            cursor.getInt(offset + 4), // pskType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // password
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // macAddress
            cursor.getInt(offset + 7), // networkId
            cursor.getInt(offset + 8), // ipAddress
            cursor.getInt(offset + 9), // linkSpeed
            cursor.getShort(offset + 10) != 0, // hidden
            cursor.getShort(offset + 11) != 0, // manualAdd
            cursor.getDouble(offset + 12), // latitude
            cursor.getDouble(offset + 13), // longitude
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // language
            cursor.getShort(offset + 15) != 0, // hasUpload
            cursor.getLong(offset + 16), // lastUploadTime
            cursor.getShort(offset + 17) != 0, // pwdOrValidHasModified
            cursor.getLong(offset + 18), // pwdOrValidModifiedTime
            cursor.getLong(offset + 19), // lastDownloadTime
            cursor.getInt(offset + 20), // apTag
            cursor.getShort(offset + 21) != 0, // isNewPasswordForEvent
            cursor.getInt(offset + 22), // category
            cursor.getInt(offset + 23), // localConnectCount
            cursor.getInt(offset + 24) // isValid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, APEntity entity, int offset) {
        // Refills an existing instance in place through the setters. It uses the same positions
        // and null handling as the constructing variant above, so the two must change together.
        entity.setBSSID(cursor.getString(offset + 0));
        entity.setSSID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRssi(cursor.getInt(offset + 2));
        entity.setSecurity(cursor.getInt(offset + 3));
        entity.setPskType(cursor.getInt(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMacAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNetworkId(cursor.getInt(offset + 7));
        entity.setIpAddress(cursor.getInt(offset + 8));
        entity.setLinkSpeed(cursor.getInt(offset + 9));
        // Only zero maps to false, so a stored 2 would also read as true.
        entity.setHidden(cursor.getShort(offset + 10) != 0);
        entity.setManualAdd(cursor.getShort(offset + 11) != 0);
        entity.setLatitude(cursor.getDouble(offset + 12));
        entity.setLongitude(cursor.getDouble(offset + 13));
        entity.setLanguage(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setHasUpload(cursor.getShort(offset + 15) != 0);
        entity.setLastUploadTime(cursor.getLong(offset + 16));
        entity.setPwdOrValidHasModified(cursor.getShort(offset + 17) != 0);
        entity.setPwdOrValidModifiedTime(cursor.getLong(offset + 18));
        entity.setLastDownloadTime(cursor.getLong(offset + 19));
        entity.setApTag(cursor.getInt(offset + 20));
        entity.setIsNewPasswordForEvent(cursor.getShort(offset + 21) != 0);
        entity.setCategory(cursor.getInt(offset + 22));
        entity.setLocalConnectCount(cursor.getInt(offset + 23));
        entity.setIsValid(cursor.getInt(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(APEntity entity, long rowId) {
        // The row id from the insert is ignored because the key is the caller-supplied BSSID text
        // rather than an autoincrement value.
        return entity.getBSSID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(APEntity entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getBSSID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base class that loaded APEntity objects may be changed, which matches the
        // setters APEntity exposes.
        return true;
    }
    
}
