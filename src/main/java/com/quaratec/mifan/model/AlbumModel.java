package com.quaratec.mifan.model;

/**
 * An album (course) in lists; read through its fields.
 */
public class AlbumModel {
    public int tid;
    public String title;
    public String subTitle;
    /**
     * 1 opens the course detail screen, any other value the album (act list) screen.
     */
    public int type;
    /**
     * Number of acts, as a numeric string.
     */
    public String periods;
    public int readCount;
    public String verticalImageUrl;
    /**
     * HTML text.
     */
    public String intro;
    public int difLevel;
}
