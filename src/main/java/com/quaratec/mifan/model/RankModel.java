/*
 * One ranking row that names a fan group by fkFantuanTid, title, intro and image; the tid is a
 * primitive long, so it reads as 0 when unset.
 */
package com.quaratec.mifan.model;

/**
 * A fan group in the ranking.
 */
public class RankModel {
    private long fkFantuanTid;
    private String fkFantuanTitle;
    private String fkFantuanIntro;
    private String imageUrl;

    public long getFkFantuanTid() {
        return fkFantuanTid;
    }

    public String getFkFantuanTitle() {
        return fkFantuanTitle;
    }

    public String getFkFantuanIntro() {
        return fkFantuanIntro;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
