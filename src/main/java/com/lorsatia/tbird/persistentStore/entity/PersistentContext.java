/*
 * Stores one key with a text value in persistent_context. The trimmer reads the row keyed
 * last_usage_report_time and parses it as a UTC date.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;

/**
 * This class represents table PersistentContext
 *
 */
@Table(value = "persistent_context")
public class PersistentContext
{
    @Column(name = "key")
    public String key;

    @Column(name = "value")
    public String value;

    public PersistentContext() {
    }

    public PersistentContext(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
