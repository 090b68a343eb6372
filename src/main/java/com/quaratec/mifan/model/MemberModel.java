/*
 * A read-only record of one member, where every field is a boxed Long or a String, so each getter
 * returns null for a value that was never set.
 */
package com.quaratec.mifan.model;

/**
 * A member of a fan group.
 */
public class MemberModel {
    private Long tid;
    private Long fkUserTid;
    private String fkUserName;
    private String fkUserAvatar;

    public Long getTid() {
        return tid;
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
}
