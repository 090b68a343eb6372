/*
 * Binds the generic DBOperator to MapBeanDao and adds lookup and removal by the key column.
 * getInstance keeps one lazily created instance.
 */
package com.quaratec.mifan.db.handler;

import com.quaratec.mifan.db.DBOperator;
import com.quaratec.mifan.db.MapBeanDao;
import com.quaratec.mifan.db.model.MapBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * MapBean 数据操作相关类
 */
public class MapDBHelper<T extends AbstractDao, E> extends DBOperator {

    private static MapDBHelper sInstance;

    public MapDBHelper() {
        // The DAO is taken from the session here, so DatabaseManager.initialize must have run
        // before this constructor.
        MapBeanDao mapBeanDao = getDaoSession().getMapBeanDao();
        this.setCustomDao(mapBeanDao);
    }

    public static MapDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MapDBHelper();
        }

        return sInstance;
    }

    /**
     * 通过key获取单条数据
     * @param key
     * @return
     */
    public MapBean getItemByKey(String key) {
        // The column name comes from the generated Key property, and key is bound as a parameter;
        // the first matching row, or null, is returned.
        List list = getDaoSession().getMapBeanDao().queryRaw(
                " where " + MapBeanDao.Properties.Key.columnName + " = ? ", key);
        if (list == null || list.size() == 0)
            return null;

        ArrayList<MapBean> itemList = (ArrayList<MapBean>) list;
        if (itemList != null && itemList.size() > 0) {
            return itemList.get(0);
        }

        return null;
    }



    /**
     * 通过key删除数据
     * @param key
     */
    public void removeItemByKey(String key) {
        // Deletes every row whose key column equals key, all in one transaction.
        deleteItemByField(MapBeanDao.Properties.Key.eq(key));
    }


}
