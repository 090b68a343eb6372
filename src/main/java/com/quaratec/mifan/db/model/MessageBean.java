package com.quaratec.mifan.db.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A message of the user, as sent by the server (api/message/list) and kept locally. The server's
 * tid is the primary key, so a message fetched again replaces its row.
 */
@Entity
public class MessageBean {
    @Id
    private Long tid;
    private String title;
    private String content;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String createTime;
    private Long receiverUserTid;
    /**
     * Jump target as JSON, opened on a click (see JumpModel).
     */
    private String extendField;
    /**
     * Set locally when the message is clicked.
     */
    private boolean isRead;

    public MessageBean(Long tid, String title, String content, String createTime,
            Long receiverUserTid, String extendField, boolean isRead) {
        this.tid = tid;
        this.title = title;
        this.content = content;
        this.createTime = createTime;
        this.receiverUserTid = receiverUserTid;
        this.extendField = extendField;
        this.isRead = isRead;
    }

    public MessageBean() {
    }

    public Long getTid() {
        return this.tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Long getReceiverUserTid() {
        return this.receiverUserTid;
    }

    public void setReceiverUserTid(Long receiverUserTid) {
        this.receiverUserTid = receiverUserTid;
    }

    public String getExtendField() {
        return this.extendField;
    }

    public void setExtendField(String extendField) {
        this.extendField = extendField;
    }

    public boolean isRead() {
        return this.isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
