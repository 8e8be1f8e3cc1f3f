/*
 * Gives each session its own copy of the APEntityDao configuration and identity scope, so cached
 * entities are not shared between sessions. The copy must be cloned and its scope initialised
 * before the DAO is built from it.
 */
package com.obnelio.wifilib.database.store;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig aPEntityDaoConfig;

    private final APEntityDao aPEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        aPEntityDaoConfig = daoConfigMap.get(APEntityDao.class).clone();
        aPEntityDaoConfig.initIdentityScope(type);

        aPEntityDao = new APEntityDao(aPEntityDaoConfig, this);

        registerDao(APEntity.class, aPEntityDao);
    }

    public void clear() {
        // Empties only this session's cached entities and leaves the rows in the database
        // untouched.
        aPEntityDaoConfig.getIdentityScope().clear();
    }

    public APEntityDao getAPEntityDao() {
        return aPEntityDao;
    }

}
