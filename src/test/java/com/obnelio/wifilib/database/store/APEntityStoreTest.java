/*
 * Writes one APEntity keyed by its BSSID into SQLite through greenDAO and reads it back in a
 * second session with no identity scope. It checks that SSID, password, security, latitude and the
 * validity flag survive the round trip, and that an unknown BSSID loads as null.
 */
package com.obnelio.wifilib.database.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APEntityStoreTest {

    @Test
    public void storedAccessPointReadsBackByBssid() {
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "ap-test", null)
                .getWritableDatabase();
        APEntity ap = new APEntity("aa:bb:cc:dd:ee:ff");
        ap.setSSID("Cafe");
        ap.setPassword("secret123");
        ap.setSecurity(2);
        ap.setLatitude(52.5);
        ap.setIsValid(7);
        // insertOrReplace uses SQLite's INSERT OR REPLACE, so a row with the same BSSID would be
        // overwritten rather than rejected.
        new DaoMaster(db).newSession().getAPEntityDao().insertOrReplace(ap);

        // A fresh session without an identity cache, so the row really comes from SQLite.
        APEntityDao dao = new DaoMaster(db).newSession(IdentityScopeType.None).getAPEntityDao();
        APEntity loaded = dao.load("aa:bb:cc:dd:ee:ff");
        assertEquals("Cafe", loaded.getSSID());
        assertEquals("secret123", loaded.getPassword());
        assertEquals(2, loaded.getSecurity());
        assertEquals(52.5, loaded.getLatitude(), 0);
        assertEquals(7, loaded.getIsValid());
        assertNull(dao.load("00:00:00:00:00:00"));
    }
}
