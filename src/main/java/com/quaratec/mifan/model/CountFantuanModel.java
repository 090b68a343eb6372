package com.quaratec.mifan.model;

/**
 * Number of new articles in one fan group.
 */
public class CountFantuanModel {
    private long fkFantuanTid;
    private Long totalCount;

    public long getFkFantuanTid() {
        return fkFantuanTid;
    }

    public Long getTotalCount() {
        return totalCount;
    }
}
