/*
 * Keeps one usage snapshot in a single file under the app data directory, for snapshots that are
 * not written to the database. save copies selected Snapshot fields into a serializable
 * StoredStats and writes it with Java object serialization. load reads that object back and
 * rebuilds a Snapshot, looking up the network and subscriber entities through the DAO by their
 * stored strings. save, load and delete all take their path from filePath, so each save replaces
 * the previous file. Stream and I/O failures are logged rather than thrown.
 */
package com.lorsatia.tbird.stats.storage;

import com.lorsatia.tbird.core.context.store.PersistentStoreDao;
import com.lorsatia.tbird.collector.DataUsageCollector;
import com.lorsatia.tbird.collector.Snapshot;
import com.lorsatia.tbird.persistentStore.entity.MobileNetwork;
import com.lorsatia.tbird.persistentStore.entity.MobileSubscriber;
import com.lorsatia.tbird.util.Logger;
import com.lorsatia.tbird.util.StringUtils;
import com.lorsatia.tbird.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * SnapshotStore provides an interface to save,
 * load and delete snapshots that cannot be stored
 * in the database.
 */

public final class SnapshotStore {
    /**
     * Used only to reach the context from which filePath gets the data directory.
     */
    private DataUsageCollector context;

    public SnapshotStore(DataUsageCollector context) {
        this.context = context;
    }

    public final void save(Snapshot snapshot) {
        String snapshotFile = filePath();
        StoredStats storedStats = new StoredStats();
        storedStats.interfaceStats = snapshot.interfaceStats;
        storedStats.applicationStats = snapshot.applicationStats;
        storedStats.isRoaming = snapshot.isRoaming;
        MobileNetwork mobileNetwork = snapshot.mobileNetwork;
        // Network and subscriber are kept as identifying strings (mcc, mnc and the hashed IMSI)
        // rather than entities; load looks them up again by these values.
        storedStats.mobileNetworkCode = mobileNetwork == null ? null : mobileNetwork.mcc;
        storedStats.mobileNetworkName = mobileNetwork == null ? null : mobileNetwork.mnc;
        MobileSubscriber mobileSubscriber = snapshot.mobileSubscriber;
        storedStats.subscriberId = mobileSubscriber == null ? null : mobileSubscriber.hashedImsi;
        // Stored as epoch milliseconds; timeStamp must be set, because only IOExceptions are
        // caught here.
        storedStats.timeStamp = snapshot.timeStamp.getTime();
        storedStats.timeZoneOffset = snapshot.timeZoneOffset;

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Opening the stream truncates the file, so only the most recent save survives.
            fos = new FileOutputStream(snapshotFile);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(storedStats);
        } catch (FileNotFoundException e) {
            Logger.errorMessage("UntrackedUsageHelper",
                    "Caught exception while persisting stats. ex: " + e.getMessage());
        } catch (IOException e) {
            Logger.errorMessage("UntrackedUsageHelper",
                    "Caught exception while persisting stats. ex: " + e.getMessage());
        } finally {
            // The nested try lets fos be closed even when flushing or closing oos throws; closing
            // oos already closes fos, so the second close repeats it.
            try {
                try {
                    if (oos != null) {
                        oos.flush();
                        oos.close();
                    }
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            } catch (IOException ex) {
                Logger.errorMessage("UntrackedUsageHelper",
                        "Failed to close oos/fos while persisting stats. ex: " + ex.getMessage());
            }
        }
    }

    /**
     * Any exception, such as a missing file, a failed cast or a failing lookup, is logged and
     * makes the method return null.
     */
    public final Snapshot load(PersistentStoreDao persistentStoreDao) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        String snapshotFile = filePath();
        Snapshot snapshot = null;

        try {
            fis = new FileInputStream(snapshotFile);
            ois = new ObjectInputStream(fis);
            Object object = ois.readObject();
            if (object == null) {
                return null;
            }
            StoredStats storedStats = (StoredStats) object;
            snapshot = new Snapshot();
            snapshot.isRoaming = storedStats.isRoaming;
            // Arguments go in the same order save wrote them: mcc, then mnc.
            MobileNetwork mobileNetwork = persistentStoreDao.findNetwork(
                    storedStats.mobileNetworkCode, storedStats.mobileNetworkName);
            snapshot.mobileNetwork = mobileNetwork;
            MobileSubscriber mobileSubscriber = persistentStoreDao.findSubscriber(
                    storedStats.subscriberId);
            snapshot.mobileSubscriber = mobileSubscriber;
            snapshot.timeStamp = new Date(storedStats.timeStamp);
            snapshot.timeZoneOffset = storedStats.timeZoneOffset;

            // The traffic tables are taken straight from the deserialized object; fields that save
            // does not write, such as planConfig and location, stay unset.
            snapshot.interfaceStats = storedStats.interfaceStats;
            snapshot.applicationStats = storedStats.applicationStats;
        } catch (Exception e) {
            Logger.errorMessage("UntrackedUsageHelper",
                    "Caught exception while persisting stats. ex:: " + e.getMessage());
            snapshot = null;
        } finally {
            // Closing ois also closes fis; close failures are only logged and do not change the
            // returned snapshot.
            try {
                if (ois != null) {
                    ois.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                Logger.errorMessage("UntrackedUsageHelper",
                        "Failed to close ois/fis while persisting stats. ex: " + ex.getMessage());
            }
        }
        return snapshot;
    }


    /**
     * File.delete returns false without throwing when the file is absent; the catch covers the
     * null path filePath returns when there is no data directory.
     */
    public final void delete() {
        String snapshotFile = filePath();
        try {
            File file = new File(snapshotFile);
            file.delete();
        } catch (NullPointerException e) {
            Logger.errorMessage("UntrackedUsageHelper",
                    "Caught an NPE while deleting the stored stats file. ex: " + e.getMessage());
        }
    }

    /**
     * Creates the snapshot directory on each call, ignoring the mkdirs result, and returns
     * dataDir/snapshot/stored_stats, or null when isNotEmpty rejects dataDir.
     */
    private String filePath() {
        String filePath = null;
        String dataDir = SystemUtil.getDataDir(context.getContext());
        if (StringUtils.isNotEmpty(dataDir)) {
            new File(dataDir + "/snapshot/").mkdirs();
            filePath = dataDir + "/snapshot/stored_stats";
        }
        return filePath;
    }
}
