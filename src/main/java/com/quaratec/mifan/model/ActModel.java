package com.quaratec.mifan.model;

/**
 * One act (lesson) of an album, listed under a catalog; read through its fields.
 */
public class ActModel {
    public long tid;
    public String name;
    public int playCount;
    /**
     * Length in seconds, as a numeric string.
     */
    public String duration;
    /**
     * Media address, encoded; Des3Utils.decode gives the URL.
     */
    public String mediaUrl;
    /**
     * Screen type of the video: 1 plays in portrait, anything else in landscape.
     */
    public Integer stypeType;
}
