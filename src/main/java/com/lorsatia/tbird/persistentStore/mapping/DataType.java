package com.lorsatia.tbird.persistentStore.mapping;

/**
 * Storage form of a @Column.
 */
public enum DataType {
    /** Taken from the field's Java type; an enum is stored by ordinal. */
    AUTO,
    /** A number; an enum is stored by ordinal. */
    INTEGER,
    /** Text; an enum is stored by name. */
    VARCHAR,
    /** A Date stored as epoch milliseconds. */
    DATE_LONG
}
