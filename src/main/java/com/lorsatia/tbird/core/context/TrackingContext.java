package com.lorsatia.tbird.core.context;

import android.content.Context;

import com.lorsatia.tbird.core.context.store.PersistentStoreDao;
import com.lorsatia.tbird.persistentStore.PersistentStoreHelper;

/**
 * What the SDK's monitors work with: the application context and the store.
 */
public class TrackingContext {

    /** The boolean setting that tells the tracking is set up and reporting. */
    public static final String READY_SETTING = "tracking_ready";

    private final Context context;
    private final PersistentStoreDao storeDao;

    public TrackingContext(Context context) {
        // Keeps the application context, not the caller's, so holding this object does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
        // Each TrackingContext opens its own helper and DAO. The DAO's lock covers only that
        // instance.
        this.storeDao = new PersistentStoreDao(new PersistentStoreHelper(this.context));
    }

    public Context getContext() {
        return context;
    }

    public PersistentStoreDao getStoreDao() {
        return storeDao;
    }

    /**
     * True only when the stored text is "true" in any letter case; any other text and no setting
     * read as false.
     */
    public boolean isReady() {
        return storeDao.getBooleanSetting(READY_SETTING);
    }
}
