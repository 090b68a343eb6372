/*
 * One recommended fan group, with its tid, title, intro, image URL and member count, read through
 * getters; the primitive tid and memberCount read as 0 when never set.
 */
package com.quaratec.mifan.model;

/**
 * A recommended fan group.
 */
public class RecommendModel {
    private long fkFantuanTid;
    private String title;
    private String intro;
    private String imageUrl;
    private int memberCount;

    public long getFkFantuanTid() {
        return fkFantuanTid;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
