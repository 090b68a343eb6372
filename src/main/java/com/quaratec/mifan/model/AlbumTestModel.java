package com.quaratec.mifan.model;

/**
 * One exam question: an image and the gesture to make on its target area.
 */
public class AlbumTestModel {
    /**
     * Expected gesture: 1 click, 2 long press, 3 swipe left, 4 swipe right, 5 swipe up, 6 swipe down.
     */
    private int type;
    private String testTitle;
    private String testImageUrl;
    private int imageWidth;
    private int imageHeight;
    /**
     * Target area "x:y:w:h" in pixels of the original image.
     */
    private String testTarget;

    public int getType() {
        return type;
    }

    public String getTestTitle() {
        return testTitle;
    }

    public String getTestImageUrl() {
        return testImageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getTestTarget() {
        return testTarget;
    }
}
