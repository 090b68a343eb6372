package com.quaratec.mifan.model.bo;

/**
 * An album in the learning record.
 */
public class LearnAlbumBo {
    private long tid;
    private String title;
    private String subTitle;
    /**
     * 1 is a course (opens the course detail screen), any other value an album (opens the album screen).
     */
    private int type;
    private String verticalImageUrl;
    private Integer testPoint;
    /**
     * 1 started, 2 learning, 3 exam waiting, 4 in exam, 5 finished.
     */
    private int learnStatus;
    private int learningCount;

    public long getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getType() {
        return type;
    }

    public String getVerticalImageUrl() {
        return verticalImageUrl;
    }

    public Integer getTestPoint() {
        return testPoint;
    }

    public int getLearnStatus() {
        return learnStatus;
    }

    public int getLearningCount() {
        return learningCount;
    }
}
