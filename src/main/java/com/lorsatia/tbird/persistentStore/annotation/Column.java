package com.lorsatia.tbird.persistentStore.annotation;

import com.lorsatia.tbird.persistentStore.mapping.DataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps an entity field to a column of its @Table.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface Column {
    // Used both in the table definition and to find the cursor column, so the two must agree.
    String name();

    /** The table's integer key, assigned by SQLite on insert. */
    boolean primaryKey() default false;

    /** The field is another entity, stored as that entity's id. */
    boolean foreignKey() default false;

    // false adds NOT NULL when the table is created; it has no effect on the key.
    boolean nullable() default true;

    /** How the value is stored; AUTO takes it from the field's Java type. */
    DataType type() default DataType.AUTO;
}
