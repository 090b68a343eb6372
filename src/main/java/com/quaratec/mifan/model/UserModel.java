package com.quaratec.mifan.model;

/**
 * The logged-in user.
 */
public class UserModel {
    private long tid;
    private String username;
    private String email;
    private String avatarUrl;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String createTime;
    /**
     * Role: 2 and 3 are VIP (3 gets no buy button), 4 has to buy VIP before learning.
     */
    private int fkUserRoleTid;
    private int pointTotal;
    private int powerTotal;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String vipEndTime;

    public long getTid() {
        return tid;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getFkUserRoleTid() {
        return fkUserRoleTid;
    }

    public int getPointTotal() {
        return pointTotal;
    }

    public int getPowerTotal() {
        return powerTotal;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }
}
