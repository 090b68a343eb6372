/*
 * Holds one comment as read-only values: an id, the author's name and avatar, the text and a
 * creation time string; only getters exist.
 */
package com.quaratec.mifan.model;

/**
 * A comment on an article.
 */
public class CommentModel {
    private long tid;
    private String fkUserName;
    private String fkUserAvatar;
    private String content;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String createTime;

    public long getTid() {
        return tid;
    }

    public String getFkUserName() {
        return fkUserName;
    }

    public String getFkUserAvatar() {
        return fkUserAvatar;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
