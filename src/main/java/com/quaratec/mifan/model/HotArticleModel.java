/*
 * A plain record of one hot article: its content text, the author name, and the fkFantuanTid and
 * fkFantuanTitle of its group, all read through getters.
 */
package com.quaratec.mifan.model;

/**
 * A hot article on the discovery page.
 */
public class HotArticleModel {
    private String fkArticleContent;
    private String fkUserName;
    private long fkFantuanTid;
    private String fkFantuanTitle;

    public String getFkArticleContent() {
        return fkArticleContent;
    }

    public String getFkUserName() {
        return fkUserName;
    }

    public long getFkFantuanTid() {
        return fkFantuanTid;
    }

    public String getFkFantuanTitle() {
        return fkFantuanTitle;
    }
}
