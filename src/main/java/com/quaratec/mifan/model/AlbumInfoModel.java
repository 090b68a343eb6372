package com.quaratec.mifan.model;

import java.io.Serializable;

/**
 * Details of one album; passed whole to the step player as an Intent extra.
 */
public class AlbumInfoModel implements Serializable {
    private String title;
    private String subTitle;
    /**
     * Length in seconds.
     */
    private int duration;
    private int difLevel;
    private int leaningCount;
    private int readCount;
    private String intro;
    private String imageUrl;
    /**
     * Comma-separated list of the steps the player walks through.
     */
    private String steps;
    private String authorName;
    private String authorIntro;
    /**
     * Passed on to the exam screen, which reads it with getIntExtra.
     */
    private int isExam;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getDuration() {
        return duration;
    }

    public int getDifLevel() {
        return difLevel;
    }

    public int getLeaningCount() {
        return leaningCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getIntro() {
        return intro;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSteps() {
        return steps;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorIntro() {
        return authorIntro;
    }

    public int getIsExam() {
        return isExam;
    }
}
