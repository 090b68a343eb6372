package com.quaratec.mifan.model;

/**
 * A request to join a fan group, or an invitation into one.
 */
public class ApplyModel {
    private long tid;
    private String applyUserName;
    /**
     * 1 request pending, 2 approved, 3 refused; 10 invitation pending, 11 completed, 12 refused.
     */
    private int status;
    private String createTime;
    private String fkFantuanTitle;

    public long getTid() {
        return tid;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFkFantuanTitle() {
        return fkFantuanTitle;
    }
}
