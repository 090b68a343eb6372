/*
 * Wraps one greenDAO DAO with generic insert, update, query, paging and delete helpers for
 * entities of type E. The constructor fetches the shared DaoSession from DatabaseManager. A
 * subclass or caller must then bind the concrete DAO through setCustomDao before any data method
 * runs, because each of them goes through mCustomDao. List queries build a QueryBuilder from that
 * DAO, apply filters, ordering and paging, and return the result or a fresh empty list. Updates by
 * field pair getUpdateSql, which builds a quoted UPDATE statement, with updateDataByField, which
 * runs that statement or inserts instead.
 */
package com.quaratec.mifan.db;

import android.util.Log;

import com.quaratec.mifan.db.handler.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class DBOperator<T extends AbstractDao, E> {

    /**
     * Set by the constructor and visible to subclasses; insertOrUpdateDatas uses it to open its
     * transaction.
     */
    public DaoSession mDaoSession;
    /**
     * Null until setCustomDao is called, and every data method dereferences it.
     */
    public T mCustomDao;

    public DBOperator() {
        getDaoSession();
    }

    public void setCustomDao(T customDao) {
        this.mCustomDao = customDao;
    }

    public T getCustomDao() {
        return mCustomDao;
    }

    /**
     * 获取GreenDao Session
     * @return
     */
    public DaoSession getDaoSession() {
        // The session is fetched once and then reused, so a session that DatabaseManager creates
        // later is not seen here.
        if (mDaoSession == null) {
            mDaoSession = DatabaseManager.getInstance().getDaoSession();
        }

        return mDaoSession;
    }


    /**
     * 插入单条数据
     * @param entity 需要插入的实体
     * @return id
     */
    public long insertData(final E entity) {
        return mCustomDao.insert(entity);
    }

    /**
     * 插入或更新消息列表
     * @param e
     */
    public void insertOrUpdateDatas(final ArrayList<E> e){
        // All replacements run in one session transaction, so an exception part way through rolls
        // back the rows already written in this call.
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < e.size(); i++) {
                    E entity = e.get(i);
                    // insertOrReplace overwrites the row whose key matches the entity's key, or
                    // inserts a new row when none does.
                    mCustomDao.insertOrReplace(entity);
                }
            }
        });

    }

    /**
     * 更新数据
     * @param entity
     */
    public void updateData(final E entity){
        mCustomDao.update(entity);
    }

    /**
     * 插入或者更新单条消息
     * @param entity
     */
    public long insertOrUpdate(E entity){
        // Stays -1 when insertOrReplace throws. The exception is printed, not rethrown, so callers
        // see only the -1.
        long id = -1;

        try {
            id = mCustomDao.insertOrReplace(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return id;
    }

    /**
     * 更新数据
     * @param field 字段名称
     * @param value 字段值
     * @param sql sql语句
     **/
    public void updateDataByField(E entity, Property field, String value, String sql) {
        // The lookup only checks whether a row exists. If one matches, the caller's SQL runs as
        // given and entity is not used. Otherwise entity is inserted, and an insert failure is
        // logged rather than thrown.
        E item = getItemByField(field.eq(value));
        if (item != null) {
            mCustomDao.getDatabase().execSQL(sql);
        } else {
            try {
                long id=mCustomDao.insert(entity);
                Log.i("test","updateDataByField:"+String.valueOf(id));
            } catch (Exception e) {
                Log.e("test", "updateDataByField", e);
            }
        }
    }

    /**
     * Builds UPDATE "table" SET c1 = 'v1', ... WHERE k1 = 'w1' and .... allColumns is read with
     * columnsValue, and condition with conditionValue, at the same index, so each value array
     * needs at least as many entries as its name array. Example: table msg, columns {read}, values
     * {1}, condition {tid}, values {a'b} gives UPDATE "msg" SET read = '1' WHERE tid = 'a''b'.
     */
    public static String getUpdateSql(String tableName, String [] allColumns, String [] columnsValue, String[] condition, String[] conditionValue) {

        final String tablename = "\""+tableName+"\"";
        StringBuilder sql = new StringBuilder("");
        sql.append("UPDATE ").append(tablename).append(" SET ");
        for(int i=0,len = allColumns.length;i<len;i++){
            final String key=allColumns[i];
            // String.valueOf turns a null value into the text null, so it is written as the quoted
            // string 'null', not SQL NULL.
            final String value=columnsValue[i];
            if(i!=0){
                sql.append(", ");
            }
            // 单引号转义，避免值破坏 SQL 语句
            sql.append(key).append(" = ").append("'"+String.valueOf(value).replace("'", "''")+"'");
        }
        // Column names and condition keys are appended without quoting, so they must already be
        // valid SQL identifiers.
        sql.append(" WHERE ");
        for(int i=0,len = condition.length;i<len;i++){
            final String key=condition[i];
            final String value=conditionValue[i];
            if(i!=0){
                sql.append(" and ");
            }
            sql.append(key).append(" = ").append("'"+String.valueOf(value).replace("'", "''")+"'");
        }
        return sql.toString();
    }



    /**
     * 获取全部数据
     * @return
     */
    public ArrayList<E> getAllData() {
        return (ArrayList<E>) mCustomDao.loadAll();
    }




    /**
     * 通过tid获取单条数据
     * @param tid
     * @return
     */
    public E getItemByTid(String tid) {
        // The raw clause names a tid column, so this works only for DAOs whose table has one. tid
        // is bound as a parameter, and the first match or null is returned.
        List list = mCustomDao.queryRaw(" where tid = ? ", tid);
        if (list == null || list.size() == 0)
            return null;

        ArrayList<E> itemList = (ArrayList<E>) list;
        if (itemList != null && itemList.size() > 0) {
            return itemList.get(0);
        }

        return null;
    }

    /**
     * 通过字段获取单条数据
     * @param condition
     * @param condMore
     * @return
     */
    public E getItemByField(WhereCondition condition, WhereCondition... condMore){
        // The full query runs and only the first row is kept, so with several matches the result
        // follows the query's row order.
        QueryBuilder qb = mCustomDao.queryBuilder();
        qb.where(condition, condMore);

        List list = qb.list();
        if(list != null && list.size() > 0){
            return (E) list.get(0);
        }

        return null;
    }

    /**
     * 通过字段 获取多条数据
     * @param condition
     * @param condMore
     * @return
     */
    public ArrayList<E> getListByField(WhereCondition condition, WhereCondition... condMore){
        // Returns the query result, or a new empty list when nothing matches, so callers never get
        // null.
        QueryBuilder qb = mCustomDao.queryBuilder();
        qb.where(condition, condMore);
        List list = qb.list();
        if(list != null && list.size() > 0){
            return (ArrayList<E>) list;
        }

        return new ArrayList<>();
    }

    /**
     * 获取多条数据 or 条件
     * @param condition
     * @param condition2
     * @param condition3
     * @return
     */
    public ArrayList<E> getListByFieldOr(WhereCondition condition, WhereCondition condition2, WhereCondition... condition3){
        QueryBuilder qb = mCustomDao.queryBuilder();
        // A row matches if any one of the conditions holds, whereas in getListByField all of them
        // must hold.
        qb.whereOr(condition, condition2, condition3);
        List list = qb.list();
        if(list != null && list.size() > 0){
            return (ArrayList<E>) list;
        }

        return new ArrayList<>();
    }

    public ArrayList<E> getListByFieldOrderByPropertyAsc(Property orderProperty, WhereCondition condition, WhereCondition... condMore){
        QueryBuilder qb = mCustomDao.queryBuilder();
        // A null condition skips filtering, so every row comes back in ascending orderProperty
        // order.
        if (condition != null) {
            qb.where(condition, condMore);
        }

        qb.orderAsc(orderProperty);
        List list = qb.list();
        if(list != null && list.size() > 0){
            return (ArrayList<E>) list;
        }

        return new ArrayList<>();
    }


    /**
     * 获取含排序多条数据  orderType : 0 代表升序  1 代表降序
     * @param condition
     * @param condMore
     * @return
     */
    public ArrayList<E> getListByFieldOrderByProperties(int orderType , ArrayList<Property> orderProperties, WhereCondition condition, WhereCondition... condMore){
        QueryBuilder qb = mCustomDao.queryBuilder();
        if (condition != null) {
            qb.where(condition, condMore);
        }

        // Properties are added in list order, so the first one is the primary sort key. Null
        // entries are skipped. orderType 0 sorts every property ascending, and any other value
        // sorts them all descending.
        if (orderProperties != null) {
            for (int i=0; i < orderProperties.size(); i++) {
                Property itemP =  orderProperties.get(i);
                if (itemP != null) {
                    if (orderType == 0) {
                        qb.orderAsc(itemP);
                    } else {
                        qb.orderDesc(itemP);
                    }
                }
            }
        }

        List list = qb.list();
        if(list != null && list.size() > 0){
            return (ArrayList<E>) list;
        }

        return new ArrayList<>();
    }


    /**
     * 通过字段 获取多条数据 分页
     * @param pageNo
     * @param pageSize
     * @param condition
     * @param condMore @return
     */
    public ArrayList<E> getListByFieldAddPage(int pageNo, int pageSize, WhereCondition condition, WhereCondition... condMore){
        QueryBuilder qb = mCustomDao.queryBuilder();
        qb.where(condition, condMore);

        // pageNo starts at 1: pageNo 3 with pageSize 10 gives offset 20, returning rows 21 to 30.
        qb.offset(((pageNo-1) * pageSize));
        qb.limit(pageSize);

        List list = qb.list();
        if(list != null && list.size() > 0){
            return (ArrayList<E>) list;
        }

        return new ArrayList<>();
    }

    public ArrayList<E> getListByFieldAddPageOrder(int pageNo, int pageSize, Property property, WhereCondition condition, WhereCondition... condMore){
        QueryBuilder qb = mCustomDao.queryBuilder();
        qb.where(condition, condMore);

        // Uses the same 1-based paging as getListByFieldAddPage, with rows sorted descending by
        // property before the page is taken.
        qb.offset(((pageNo-1) * pageSize));
        qb.orderDesc(property);
        qb.limit(pageSize);


        List list = qb.list();
        if(list != null && list.size() > 0){
            return (ArrayList<E>) list;
        }

        return new ArrayList<>();
    }



    /**
     * 通过SQL 语句 获取多条数据 分页
     * @param pageNo
     * @param pageSize
     * @param condition
     */
    public <T> List<T> queryPage(Class<T> entityClass, int pageNo , int pageSize , String condition , Property property , Object... args){

        // Here pageNo starts at 0: pageNo 2 with pageSize 10 gives offset 20. condition is a raw
        // SQL fragment whose ? placeholders are bound from args, and rows are sorted descending by
        // property. The method's own T shadows the class's T and only types the returned list.
        QueryBuilder<T> orderBy = ((QueryBuilder<T>) mCustomDao.queryBuilder())
                .orderDesc(property).where(new WhereCondition.StringCondition(condition,args))
                .offset(pageNo * pageSize).limit(pageSize);

        return orderBy.list();
    }





    /**
     * 通过ID获取数据
     * @param id
     * @return
     */
    public E getItemByID(long id) {
        // load looks up the row by primary key and returns null when no row has that id.
        return (E) mCustomDao.load(id);
    }

    /**
     * 删除全部数据
     */
    public void deleteAllData() {
        mCustomDao.deleteAll();
    }

    /**
     * 通过ID删除数据
     * @param id
     */
    public void deleteItemByID(long id) {
        mCustomDao.deleteByKey(id);
    }

    /**
     * 通过字段删除数据
     * @param condition
     * @param condMore
     */
    public void deleteItemByField(WhereCondition condition, WhereCondition... condMore){
        QueryBuilder mqBuilder = mCustomDao.queryBuilder();
        mqBuilder.where(condition, condMore);
        // Matching entities are loaded first and then deleted together in one transaction; when
        // nothing matches, an empty list is passed to deleteInTx.
        List<E> entityList = mqBuilder.build().list();
        mCustomDao.deleteInTx(entityList);
    }

    /**
     * 通过字段删除数据
     * @param field   字段名称
     * @param value   字段值
     */
    public void deleteItemByTid(Property field, String value) {
        // This first lookup only guards existence. The second query then deletes every row where
        // field equals value, not just the first one.
        E item = getItemByField(field.eq(value));
        if (item != null) {
            QueryBuilder mqBuilder = mCustomDao.queryBuilder();
            mqBuilder.where(field.eq(value));
            List<E> entityList = mqBuilder.build().list();
            mCustomDao.deleteInTx(entityList);
        }

    }

}
