package com.quaratec.mifan.model;

/**
 * Jump target parsed from JSON (banners, pushes).
 */
public class JumpModel {
    /**
     * "jump" for a jump.
     */
    private String op;
    /**
     * The target screen.
     */
    private String view;
    private String fkAlbumTid;

    public String getOp() {
        return op;
    }

    public String getView() {
        return view;
    }

    public String getFkAlbumTid() {
        return fkAlbumTid;
    }
}
