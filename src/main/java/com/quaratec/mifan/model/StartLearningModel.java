package com.quaratec.mifan.model;

/**
 * Reply of starting an album.
 */
public class StartLearningModel {
    /**
     * Media address, encoded; Des3Utils.decode gives the URL.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
