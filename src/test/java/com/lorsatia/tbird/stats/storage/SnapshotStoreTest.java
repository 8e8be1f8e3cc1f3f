/*
 * Round-trips Snapshot objects through SnapshotStore, loading them back with a PersistentStoreDao
 * taken from TrackingContext. The first test stores a network and a subscriber through the DAO
 * before saving, checks every saved field after loading, and then expects load to return null once
 * the snapshot is deleted. The second test saves a snapshot that has neither network nor
 * subscriber and checks that it still loads.
 */
package com.lorsatia.tbird.stats.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lorsatia.tbird.collector.DataUsageCollector;
import com.lorsatia.tbird.collector.Snapshot;
import com.lorsatia.tbird.collector.StatsType;
import com.lorsatia.tbird.collector.TrafficStats2;
import com.lorsatia.tbird.collector.TrafficTable;
import com.lorsatia.tbird.core.context.TrackingContext;
import com.lorsatia.tbird.core.context.store.PersistentStoreDao;
import com.lorsatia.tbird.persistentStore.entity.MobileNetwork;
import com.lorsatia.tbird.persistentStore.entity.MobileSubscriber;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnapshotStoreTest {

    @Test
    public void savesLoadsAndDeletesTheLastSnapshot() {
        Application app = RuntimeEnvironment.getApplication();
        PersistentStoreDao dao = new TrackingContext(app).getStoreDao();
        MobileNetwork network = new MobileNetwork();
        network.mcc = "262";
        network.mnc = "01";
        network.isoCountryCode = "de";
        // The network and the subscriber go through the same DAO that load later takes, and the
        // loaded snapshot is expected to carry their ids.
        dao.insertNetwork(network);
        MobileSubscriber subscriber = new MobileSubscriber();
        subscriber.setHashedImsi("abc123");
        subscriber.mobileNetwork = network;
        dao.upsertSubscriber(subscriber, true);

        Snapshot snapshot = new Snapshot();
        snapshot.interfaceStats = new TrafficTable(StatsType.ApplicationStats, 0);
        // A single default TrafficStats2 record; after loading it is expected to be found under
        // TrafficStats2.NONE.
        snapshot.interfaceStats.addRecord(new TrafficStats2());
        snapshot.mobileNetwork = network;
        snapshot.mobileSubscriber = subscriber;
        // A fixed instant compared exactly after loading, so the timestamp has to survive to the
        // millisecond.
        snapshot.timeStamp = new Date(1700000000000L);
        snapshot.timeZoneOffset = 3600;
        snapshot.isRoaming = true;
        SnapshotStore store = new SnapshotStore(new DataUsageCollector(app));
        store.save(snapshot);

        Snapshot loaded = store.load(dao);
        assertEquals(1700000000000L, loaded.timeStamp.getTime());
        assertEquals(3600, loaded.timeZoneOffset);
        assertEquals(true, loaded.isRoaming);
        assertEquals(network.id, loaded.mobileNetwork.id);
        assertEquals("de", loaded.mobileNetwork.isoCountryCode);
        assertEquals(subscriber.id, loaded.mobileSubscriber.id);
        // The loaded subscriber's network must equal the original network object by equals, not
        // only match it by id.
        assertEquals(network, loaded.mobileSubscriber.mobileNetwork);
        assertNotNull(loaded.interfaceStats.findRecord(TrafficStats2.NONE));

        // After delete, load yields null instead of the old snapshot.
        store.delete();
        assertNull(store.load(dao));
    }

    @Test
    public void loadsASnapshotTakenWithoutNetworkOrSubscriber() {
        Application app = RuntimeEnvironment.getApplication();
        Snapshot snapshot = new Snapshot();
        snapshot.interfaceStats = new TrafficTable(StatsType.ApplicationStats, 0);
        snapshot.timeStamp = new Date(1700000000000L);
        SnapshotStore store = new SnapshotStore(new DataUsageCollector(app));
        // Network, subscriber, time-zone offset and roaming keep their defaults in this snapshot.
        store.save(snapshot);

        Snapshot loaded = store.load(new TrackingContext(app).getStoreDao());
        assertEquals(1700000000000L, loaded.timeStamp.getTime());
        assertNotNull(loaded.interfaceStats);
        // A missing network loads back as null and does not make the load fail.
        assertNull(loaded.mobileNetwork);
    }
}
