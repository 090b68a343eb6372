/*
 * Maps MessageBean objects to rows of the MESSAGE_BEAN SQLite table for greenDAO's AbstractDao,
 * with tid as the Long key. createTable and dropTable manage the schema. The two bindValues
 * methods copy an entity's seven fields into statement parameters 1 to 7. The two readEntity
 * methods read the same seven columns back, starting at a cursor offset. The column order in
 * createTable, in Properties, in the bind indices and in the cursor offsets must therefore stay
 * identical. After an insert, the row id SQLite assigned is written back into the entity's tid.
 */
package com.quaratec.mifan.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quaratec.mifan.db.model.MessageBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_BEAN".
 */
public class MessageBeanDao extends AbstractDao<MessageBean, Long> {

    /**
     * Must match the quoted table name used in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "MESSAGE_BEAN";

    /**
     * Properties of entity MessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, read as offset + 0 and bound at index 1; true
         * marks this column as the primary key.
         */
        public final static Property Tid = new Property(0, Long.class, "tid", true, "TID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(3, String.class, "createTime", false, "CREATE_TIME");
        public final static Property ReceiverUserTid = new Property(4, Long.class, "receiverUserTid", false, "RECEIVER_USER_TID");
        public final static Property ExtendField = new Property(5, String.class, "extendField", false, "EXTEND_FIELD");
        /**
         * A primitive boolean, so it is never null; it is stored as 0 or 1 in an INTEGER NOT NULL
         * column.
         */
        public final static Property IsRead = new Property(6, boolean.class, "isRead", false, "IS_READ");
    }


    public MessageBeanDao(DaoConfig config) {
        super(config);
    }

    public MessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TID as INTEGER PRIMARY KEY is SQLite's rowid alias, so a row inserted with a null tid
        // gets a new id from SQLite. IS_READ is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BEAN\" (" + //
                "\"TID\" INTEGER PRIMARY KEY ," + // 0: tid
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"CREATE_TIME\" TEXT," + // 3: createTime
                "\"RECEIVER_USER_TID\" INTEGER," + // 4: receiverUserTid
                "\"EXTEND_FIELD\" TEXT," + // 5: extendField
                "\"IS_READ\" INTEGER NOT NULL );"); // 6: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageBean entity) {
        // Null fields are skipped rather than bound, so without clearing, a reused statement would
        // keep the previous entity's value at that index.
        stmt.clearBindings();

        Long tid = entity.getTid();
        if (tid != null) {
            // Bind indices are 1-based, one above the Properties ordinal: tid is ordinal 0 and is
            // bound at 1.
            stmt.bindLong(1, tid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(4, createTime);
        }

        Long receiverUserTid = entity.getReceiverUserTid();
        if (receiverUserTid != null) {
            stmt.bindLong(5, receiverUserTid);
        }

        String extendField = entity.getExtendField();
        if (extendField != null) {
            stmt.bindString(6, extendField);
        }
        // Always bound, as 1 or 0, because the IS_READ column rejects NULL.
        stmt.bindLong(7, entity.isRead() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBean entity) {
        // Same mapping as the DatabaseStatement overload, but for Android's SQLiteStatement; a
        // change to one must be made to both.
        stmt.clearBindings();

        Long tid = entity.getTid();
        if (tid != null) {
            stmt.bindLong(1, tid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(4, createTime);
        }

        Long receiverUserTid = entity.getReceiverUserTid();
        if (receiverUserTid != null) {
            stmt.bindLong(5, receiverUserTid);
        }

        String extendField = entity.getExtendField();
        if (extendField != null) {
            stmt.bindString(6, extendField);
        }
        stmt.bindLong(7, entity.isRead() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a wider cursor: with offset 3,
        // the key comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; with offset 3, tid is read from column 3 and isRead
        // from column 9.
        MessageBean entity = new MessageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // receiverUserTid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // extendField
            cursor.getShort(offset + 6) != 0 // isRead
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageBean entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructor-based
        // readEntity.
        entity.setTid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReceiverUserTid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setExtendField(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Any nonzero stored value reads as true.
        entity.setIsRead(cursor.getShort(offset + 6) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(MessageBean entity, long rowId) {
        // Stores the rowid SQLite assigned, which equals the TID column because TID aliases rowid.
        entity.setTid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getTid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageBean entity) {
        // True only once tid is set; an entity with a null tid gets its key on insert.
        return entity.getTid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates on rows of this entity.
        return true;
    }

}
