/*
 * A Serializable fan group, so every field type is Serializable to survive being put in an Intent.
 * Most fields are read-only. Setters exist for the intro, image, group type id and name, and the
 * new-article count, so these can be changed after loading.
 */
package com.quaratec.mifan.model;

import java.io.Serializable;

/**
 * A fan group; passed whole as an Intent extra.
 */
public class FantuanModel implements Serializable {
    /**
     * A primitive, so it reads 0 when unset; the boxed fields below read null instead.
     */
    private long tid;
    private String title;
    private String intro;
    private String imageUrl;
    /**
     * The owner.
     */
    private Long fkUserTid;
    private String fkUserName;
    private String fkUserAvatar;
    /**
     * The group type (a dictionary entry).
     */
    private Long fkDictTid;
    private String fkDictName;
    /**
     * May be null; unboxing it into an int then throws a NullPointerException.
     */
    private Integer memberCount;
    /**
     * Number of new articles, set from CountFantuanModel.
     */
    private Long totalCount;
    private String createTime;

    public long getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getFkUserTid() {
        return fkUserTid;
    }

    public String getFkUserName() {
        return fkUserName;
    }

    public String getFkUserAvatar() {
        return fkUserAvatar;
    }

    public Long getFkDictTid() {
        return fkDictTid;
    }

    public void setFkDictTid(Long fkDictTid) {
        this.fkDictTid = fkDictTid;
    }

    /**
     * Only a setter exists; the name is kept for serialization but never read through this class.
     */
    public void setFkDictName(String fkDictName) {
        this.fkDictName = fkDictName;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    /**
     * Null means no count has been set yet, as distinct from zero new articles.
     */
    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
