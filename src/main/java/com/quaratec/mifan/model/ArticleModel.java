package com.quaratec.mifan.model;

import java.io.Serializable;
import java.util.List;

/**
 * An article posted in a fan group; passed whole as an Intent extra.
 */
public class ArticleModel implements Serializable {
    private long tid;
    private long fkUserTid;
    private String fkUserName;
    private String fkUserAvatar;
    private String content;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String createTime;
    /**
     * Image URLs.
     */
    private List<String> urlList;
    /**
     * Whether the image grid shows all images.
     */
    public boolean isShowAll;

    public long getTid() {
        return tid;
    }

    public long getFkUserTid() {
        return fkUserTid;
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

    public List<String> getUrlList() {
        return urlList;
    }
}
