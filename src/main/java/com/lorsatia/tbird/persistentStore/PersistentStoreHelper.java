/*
 * Builds the schema from annotations. onCreate walks ENTITIES in order, creating one table per
 * class with a column per @Column field, then adds two fixed usage tables. tableName and columns
 * are static so PersistentStoreDao maps rows with the same reflection, keeping schema and queries
 * in step. The version stays 1 and onUpgrade does nothing, so changing an entity class leaves an
 * existing database file as it was.
 */
package com.lorsatia.tbird.persistentStore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.entity.AppInfo;
import com.lorsatia.tbird.persistentStore.entity.AppInstallationEvent;
import com.lorsatia.tbird.persistentStore.entity.AppVersion;
import com.lorsatia.tbird.persistentStore.entity.MobileNetwork;
import com.lorsatia.tbird.persistentStore.entity.MobileSubscriber;
import com.lorsatia.tbird.persistentStore.entity.PersistentContext;
import com.lorsatia.tbird.persistentStore.entity.PlanConfig;
import com.lorsatia.tbird.persistentStore.entity.ReporterCheckIn;
import com.lorsatia.tbird.persistentStore.entity.ServiceTable;
import com.lorsatia.tbird.persistentStore.mapping.DataType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's SQLite store: a table for each @Table entity with columns, and the usage tables that
 * the trimmer works on.
 */
public class PersistentStoreHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "tbird.db";

    private static final Class<?>[] ENTITIES = {AppInfo.class, AppVersion.class, AppInstallationEvent.class,
            MobileNetwork.class, MobileSubscriber.class, PersistentContext.class, PlanConfig.class,
            ReporterCheckIn.class, ServiceTable.class};

    public PersistentStoreHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> entity : ENTITIES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(tableName(entity)).append("\" (");
            String separator = "";
            for (Field field : columns(entity)) {
                Column column = field.getAnnotation(Column.class);
                sql.append(separator).append('"').append(column.name()).append("\" ").append(sqlType(field));
                // AUTOINCREMENT gives ids that start at 1 and are never reused, so 0 can mean "not
                // stored". Non-key columns with nullable=false get NOT NULL.
                if (column.primaryKey()) {
                    sql.append(" PRIMARY KEY AUTOINCREMENT");
                } else if (!column.nullable()) {
                    sql.append(" NOT NULL");
                }
                separator = ", ";
            }
            db.execSQL(sql.append(')').toString());
        }
        db.execSQL("CREATE TABLE \"usage\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"plan_config_id\" INTEGER,"
                + " \"usage_category\" INTEGER, \"timestamp\" INTEGER)");
        db.execSQL("CREATE TABLE \"usage_stat\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"end_time\" INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static String tableName(Class<?> entity) {
        // A class without @Table makes getAnnotation return null, and this line then throws
        // NullPointerException.
        return entity.getAnnotation(Table.class).value();
    }

    /** The entity's @Column fields, made accessible. */
    public static List<Field> columns(Class<?> entity) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields skips inherited fields, and Java does not fix its order. Column order
        // can therefore vary, which is harmless because rows are read by column name.
        for (Field field : entity.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                // This lets the DAO read and set non-public fields.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Field field) {
        Column column = field.getAnnotation(Column.class);
        Class<?> type = field.getType();
        // A String with AUTO, or any VARCHAR field, becomes TEXT. double and float become REAL.
        // Everything else becomes INTEGER, including boolean, Date, an enum stored by ordinal and
        // a foreign-key id.
        if (column.type() == DataType.VARCHAR || (column.type() == DataType.AUTO && type == String.class)) {
            return "TEXT";
        }
        return type == double.class || type == float.class ? "REAL" : "INTEGER";
    }
}
