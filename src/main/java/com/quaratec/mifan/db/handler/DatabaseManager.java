/*
 * Keeps one lazily created instance that owns the DaoMaster and DaoSession for the database file
 * mifan.db. initialize must run first with a Context: it opens a writable database, wraps it in a
 * DaoMaster and starts a session. getDaoSession then returns that session.
 */
package com.quaratec.mifan.db.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quaratec.mifan.db.DaoMaster;
import com.quaratec.mifan.db.DaoSession;

/**
 * 数据库相关参数获取
 */
public final class DatabaseManager {

    /** Debug log tag. */
    private static final String LOG_TAG = "DatabaseManager";

    /** Database name. */
    private static final String DATABASE_NAME = "mifan.db";

    /** Database instance. */
    private static DatabaseManager sInstance;

    /** 数据库信息 */
    private DaoMaster daoMaster;
    private DaoSession mDaoSession;


    //---------------------------------------------------------------------------------------------
    // Private Constructors
    //---------------------------------------------------------------------------------------------

    /**
     * Constructor.
     */
    private DatabaseManager() {

    }

    //---------------------------------------------------------------------------------------------
    // Public Methods
    //---------------------------------------------------------------------------------------------

    /**
     *  Get the instance of the database.
     * @return a DatabaseManager instance
     */
    public static DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    public DaoSession getDaoSession() {
        if (mDaoSession == null) {
            // Reached only when no session exists yet; before initialize has run, daoMaster is
            // null and this call throws a NullPointerException.
            mDaoSession = daoMaster.newSession();
        }
        return mDaoSession;
    }

    /**
     * Calling this again opens a new helper and replaces both the master and the session, while
     * objects that cached the old session keep using it.
     */
    public void initialize(Context context){
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DATABASE_NAME);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        mDaoSession = daoMaster.newSession();
    }

}
