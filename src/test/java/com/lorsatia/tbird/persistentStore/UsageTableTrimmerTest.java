/*
 * Tests how UsageTableTrimmer trims the usage, reporter_check_in and usage_stat tables of a
 * Robolectric SQLite database built by PersistentStoreHelper. The first test seeds rows whose ages
 * are given in days before now, runs performTrim once and counts what is left in each table. The
 * second test shows that a single fresh row makes performTrim return false and leaves the table as
 * it was.
 */
package com.lorsatia.tbird.persistentStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lorsatia.tbird.persistentStore.trim.UsageTableTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsageTableTrimmerTest {

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), so age * DAY turns a day count into an offset
     * from now.
     */
    private static final long DAY = 86400000L;

    @Test
    public void trimsUsageOlderThanAWeekAndSentCheckIns() {
        PersistentStoreHelper helper = new PersistentStoreHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis();
        // Plan 1 rows aged 30, 20, 9 and 2 days; with the plan-less row below, five rows go in and
        // two are expected to stay.
        for (long age : new long[]{30, 20, 9, 2}) {
            db.execSQL("insert into usage (plan_config_id, usage_category, timestamp) values (1, 0, ?)",
                    new Object[]{now - age * DAY});
        }
        // Aged 30 days like the oldest plan row, yet it is counted among the two survivors, so age
        // alone does not remove it.
        db.execSQL("insert into usage (plan_config_id, usage_category, timestamp) values (0, 0, ?)",
                new Object[]{now - 30 * DAY});
        // Four check-ins go in and two are expected to stay, so the Sent rows aged 20 and 10 days
        // are the ones removed.
        for (long age : new long[]{40, 20, 10}) {
            db.execSQL("insert into reporter_check_in (reason, timestamp, os_version, mobile_subscriber_id, status)"
                    + " values ('NewSim', ?, '15', 1, 'Sent')", new Object[]{now - age * DAY});
        }
        db.execSQL("insert into reporter_check_in (reason, timestamp, os_version, mobile_subscriber_id, status)"
                + " values ('NewSim', ?, '15', 1, 'Pending')", new Object[]{now - 20 * DAY});
        // One row ten days old and one a day old; one of the two is expected to remain.
        db.execSQL("insert into usage_stat (end_time) values (?), (?)", new Object[]{now - 10 * DAY, now - DAY});

        assertTrue(UsageTableTrimmer.performTrim(helper));
        // Once performTrim has returned, no trim is reported as still running.
        assertFalse(UsageTableTrimmer.isTrimRunning());
        // Usage of plans older than a week is gone; the recent row and the one without a plan stay.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "usage"));
        // Of the seeded rows only the 2-day one is newer than three days, so this pins the kept
        // plan row to the recent one.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "usage", "timestamp > ?",
                new String[]{String.valueOf(now - 3 * DAY)}));
        // The oldest check-in and the unsent one stay.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "reporter_check_in"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "usage_stat"));
    }

    @Test
    public void leavesTooLittleDataAlone() {
        PersistentStoreHelper helper = new PersistentStoreHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into usage (plan_config_id, usage_category, timestamp) values (1, 0, ?)",
                new Object[]{System.currentTimeMillis()});
        // With one fresh row performTrim reports false, and the count below shows that nothing was
        // deleted.
        assertFalse(UsageTableTrimmer.performTrim(helper));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "usage"));
    }
}
