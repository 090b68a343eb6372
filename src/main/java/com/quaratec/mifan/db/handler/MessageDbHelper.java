/*
 * Binds the generic DBOperator to MessageBeanDao and adds no methods of its own; getInstance keeps
 * one lazily created instance, so callers share its DAO binding.
 */
package com.quaratec.mifan.db.handler;

import com.quaratec.mifan.db.DBOperator;
import com.quaratec.mifan.db.MessageBeanDao;

import org.greenrobot.greendao.AbstractDao;

/**
 * 消息操作相关类
 */
public class MessageDbHelper<T extends AbstractDao, E> extends DBOperator {

    private static MessageDbHelper sInstance;

    public MessageDbHelper() {
        MessageBeanDao messageDao = getDaoSession().getMessageBeanDao();
        this.setCustomDao(messageDao);
    }

    public static MessageDbHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MessageDbHelper();
        }

        return sInstance;
    }

}
