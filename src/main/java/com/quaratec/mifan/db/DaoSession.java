/*
 * Holds one DAO per entity, MapBeanDao and MessageBeanDao, over one database with one
 * identity-scope type. The constructor clones each class's DaoConfig from the supplied map, so the
 * identity caches belong to this session. It then registers each DAO under its entity class, so
 * the session's generic entity operations reach the right DAO. clear empties both caches.
 */
package com.quaratec.mifan.db;

import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.db.model.MessageBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig mapBeanDaoConfig;
    private final DaoConfig messageBeanDaoConfig;

    private final MapBeanDao mapBeanDao;
    private final MessageBeanDao messageBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for each DAO class; otherwise get returns null and clone
        // throws a NullPointerException.
        mapBeanDaoConfig = daoConfigMap.get(MapBeanDao.class).clone();
        mapBeanDaoConfig.initIdentityScope(type);

        messageBeanDaoConfig = daoConfigMap.get(MessageBeanDao.class).clone();
        messageBeanDaoConfig.initIdentityScope(type);

        mapBeanDao = new MapBeanDao(mapBeanDaoConfig, this);
        messageBeanDao = new MessageBeanDao(messageBeanDaoConfig, this);

        registerDao(MapBean.class, mapBeanDao);
        registerDao(MessageBean.class, messageBeanDao);
    }
    
    public void clear() {
        mapBeanDaoConfig.clearIdentityScope();
        messageBeanDaoConfig.clearIdentityScope();
    }

    public MapBeanDao getMapBeanDao() {
        return mapBeanDao;
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }

}
