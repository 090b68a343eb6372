package com.quaratec.mifan.model;

/**
 * Result of an exam.
 */
public class TestResultModel {
    private String title;
    /**
     * Share of users beaten, in tenths of a percent, as a numeric string ("853" is 85.3%).
     */
    private String rate;

    public String getTitle() {
        return title;
    }

    public String getRate() {
        return rate;
    }
}
