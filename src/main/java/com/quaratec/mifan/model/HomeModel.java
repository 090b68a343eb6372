/*
 * Holds the three lists that make up the classroom home, with a nested static record type for each
 * kind of row. The outer class and the nested types only expose getters and have no setters. A
 * banner pairs an image value with an extendData payload. A category pairs a tid with a name. A
 * recommended entry carries its tid, type and display fields.
 */
package com.quaratec.mifan.model;

import java.util.List;

/**
 * Content of the classroom home: banners, categories and recommended albums.
 */
public class HomeModel {
    /**
     * Any of the three lists is null until something sets it, and each getter returns the stored
     * list itself rather than a copy.
     */
    private List<BannersBean> banners;
    private List<CategorysBean> categorys;
    private List<RecommondBean> recommond;

    public List<BannersBean> getBanners() {
        return banners;
    }

    public List<CategorysBean> getCategorys() {
        return categorys;
    }

    public List<RecommondBean> getRecommond() {
        return recommond;
    }

    public static class BannersBean {
        /**
         * Image URL.
         */
        private String value;
        /**
         * Jump target as JSON (see JumpModel).
         */
        private String extendData;

        public String getValue() {
            return value;
        }

        public String getExtendData() {
            return extendData;
        }
    }

    public static class CategorysBean {
        private int tid;
        private String name;

        public int getTid() {
            return tid;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * readCount and difLevel are primitive ints, so if they are never set they read as 0 rather
     * than null.
     */
    public static class RecommondBean {
        private int tid;
        private String title;
        /**
         * 1 opens the course detail screen, any other value the album screen.
         */
        private int type;
        private int readCount;
        private int difLevel;
        /**
         * Length in seconds, as a numeric string.
         */
        private String duration;
        private String imageUrl;

        public int getTid() {
            return tid;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public int getReadCount() {
            return readCount;
        }

        public int getDifLevel() {
            return difLevel;
        }

        /**
         * The value is handed out as stored, so callers must parse the seconds themselves and deal
         * with an empty or non-numeric string.
         */
        public String getDuration() {
            return duration;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
