package com.lorsatia.tbird.collector;

import com.lorsatia.tbird.persistentStore.entity.LocationEntity;
import com.lorsatia.tbird.persistentStore.entity.MobileNetwork;
import com.lorsatia.tbird.persistentStore.entity.MobileSubscriber;
import com.lorsatia.tbird.persistentStore.entity.NetworkType;
import com.lorsatia.tbird.persistentStore.entity.PlanConfig;
import com.lorsatia.tbird.persistentStore.entity.ScreenSession;
import com.lorsatia.tbird.persistentStore.entity.ServiceTable;

import java.util.Date;

// usage data collected from device
public final class Snapshot {

    // Information collected from the stats snapshot
    public TrafficTable interfaceStats;
    public TrafficTable applicationStats;
    /*package*/ PlanConfig planConfig;
    /*package*/ NetworkType networkType;
    /**
     * SnapshotStore saves only keys for these two fields and looks them up again through the DAO
     * on load.
     */
    public MobileSubscriber mobileSubscriber;
    public MobileNetwork mobileNetwork;
    /*package*/ LocationEntity location;
    /*package*/ ServiceTable accessPoint;
    /*package*/ ScreenSession screenSession;

    // Metadata associated with the snapshot
    public Date timeStamp;
    /**
     * timeStamp above must be set before SnapshotStore.save, which reads it without a null check.
     */
    public int timeZoneOffset;
    public boolean isRoaming;
    /*package*/ boolean isRecorded;
    /*package*/ boolean isSent;
    /*package*/ String simOperator;
    /*package*/ String networkOperator;
    /*package*/ int retryCount;
}
