/*
 * Deletes old rows from the usage, reporter_check_in and usage_stat tables of the writable
 * database. performTrim finds the oldest usage timestamp and an end cutoff, then deletes usage in
 * week-sized steps, each in its own transaction with a short pause between. It then removes sent
 * check-ins and usage stats older than one week. Static flags, read and written through
 * synchronized accessors, report a running trim and let a cancel request stop the usage loop.
 */
package com.lorsatia.tbird.persistentStore.trim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsatia.tbird.util.DateUtils;
import com.lorsatia.tbird.util.FormatUtil;
import com.lorsatia.tbird.util.Logger;
import com.lorsatia.tbird.persistentStore.PersistentStoreHelper;

import java.util.Date;

public final class UsageTableTrimmer
{
    private static String TAG = "UsageTableTrim";

    private static boolean trimRunning = false;
    private static boolean cancelRequested = false;

    // Statements used to trim older usage, check-in and usage stat rows.
    private static String DELETE_USAGE_SQL = "delete from usage where plan_config_id > 0 and usage_category = 0 and timestamp < %d";
    /**
     * The MIN subquery spares check-ins at the earliest timestamp, so the oldest row survives this
     * delete.
     */
    private static String DELETE_CHECK_IN_SQL = "delete from reporter_check_in where status = 'Sent' and timestamp < %d and timestamp > (select MIN(timestamp) from reporter_check_in)";
    private static String DELETE_USAGE_STAT_SQL = "delete from usage_stat where end_time < %d";

    /**
     * The key is formatted straight into a LIKE pattern, so % and _ in it act as wildcards.
     */
    private static String SELECT_CONTEXT_SQL = "select value from persistent_context where key like '%s' ";
    /**
     * The minimum covers every category 0 usage row, including those with plan_config_id not above
     * 0, which the delete leaves in place.
     */
    private static String SELECT_MIN_USAGE_SQL = "select min(timestamp) from usage where usage.usage_category = 0";

    private static long queryMinUsageTimestamp(final SQLiteDatabase database) {
        long timestamp = 0;

        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(SELECT_MIN_USAGE_SQL, null);
            // If no row comes back or the query throws, the result stays 0 and the exception is
            // only logged.
            if (cursor != null && cursor.moveToFirst())
            {
                timestamp = cursor.getLong(0);
            }
        }
        catch (Exception e)
        {
            Logger.errorMessage(TAG, e.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return timestamp;
    }

    private static Date queryContextDate(final SQLiteDatabase database, final String key, final Date defaultDate) {
        Date date = null;

        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(FormatUtil.format(SELECT_CONTEXT_SQL, key), null);
            if (cursor != null && cursor.moveToFirst())
            {
                date = DateUtils.parseUtc(cursor.getString(0));
            }
        }
        catch (Exception e)
        {
            Logger.errorMessage(TAG, e.toString());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // A missing, unparsable or future date yields defaultDate, so a clock-skewed report time
        // cannot push the cutoff forward.
        return date != null && date.getTime() <= System.currentTimeMillis() ? date : defaultDate;
    }

    public static boolean performTrim(PersistentStoreHelper persistentStoreHelper)
    {

        boolean result = false;
        SQLiteDatabase database = persistentStoreHelper.getWritableDatabase();
        if (database != null)
        {
            setTrimRunning(true);

            // Get min timestamp
            final long minTimestampForTrim = queryMinUsageTimestamp(database);
            // 604800000 ms is one week
            final long oneWeekAgoTimestamp = DateUtils.getDayStart(new Date()).getTime() - 604800000L;
            // When no report time is stored, the epoch default gives 0, so oneWeekAgoTimestamp
            // alone sets the end.
            final long lastUsageReportTimestamp = queryContextDate(database, "last_usage_report_time", new Date(0)).getTime();

            // Usage is trimmed up to the last usage report time or one week before today's start, whichever is more recent.
            final long endTimestamp = Math.max(lastUsageReportTimestamp, oneWeekAgoTimestamp);

            long startTimestamp = minTimestampForTrim;

            // Trim only when more than one day (86400000 ms) lies between the oldest usage and the end timestamp
            if (endTimestamp > minTimestampForTrim + 86400000L)
            {
                try
                {
                    // For example, with the oldest usage at day 0 and the end at day 20, the steps
                    // delete below day 7, then day 14, then min(day 21, day 20) = day 20. start
                    // then reaches day 21 and the loop stops. Each delete removes everything below
                    // its bound.
                    while (startTimestamp < endTimestamp)
                    {
                        final long stepEndTimestamp = Math.min(startTimestamp + 604800000L, endTimestamp);
                        // Cancel is checked before a step and after its commit, so an open
                        // transaction is never abandoned. Breaking still runs the check-in and
                        // usage-stat deletes and returns true.
                        if (isCancelled()) { break; }

                        database.beginTransaction();
                        try {
                            database.execSQL(FormatUtil.format(DELETE_USAGE_SQL, stepEndTimestamp));
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }

                        if (isCancelled()) { break; }

                        // An interrupt during this pause lands in the catch and makes the result
                        // false.
                        Thread.sleep(50);

                        startTimestamp += 604800000L;
                    }

                    // Delete sent check-ins and usage stats older than one week.
                    database.beginTransaction();
                    try {
                        // These deletes use the one-week cutoff rather than endTimestamp, so a
                        // later report time does not widen them.
                        database.execSQL(FormatUtil.format(DELETE_CHECK_IN_SQL, oneWeekAgoTimestamp));
                        database.execSQL(FormatUtil.format(DELETE_USAGE_STAT_SQL, oneWeekAgoTimestamp));
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                    result = true;
                }
                catch (Exception e)
                {
                    Logger.errorMessage(TAG, Logger.format("Error [%s]", e.getMessage()));
                }
                finally
                {
                    // Any cancel request is cleared whether the trim finished, broke out or
                    // failed, so it does not carry into the next run.
                    clearCancelled();
                }
            }

            // Also reached when the span check skips trimming; in that case nothing is deleted and
            // false is returned.
            setTrimRunning(false);
        }

        return result;
    }

    public synchronized static boolean isTrimRunning() {
        return trimRunning;
    }

    private synchronized static void setTrimRunning(boolean p) {
        trimRunning = p;
    }

    private synchronized static boolean isCancelled() {
        return cancelRequested;
    }

    private synchronized static void clearCancelled() {
        cancelRequested = false;
    }
}
