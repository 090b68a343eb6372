/*
 * Bundles the four lists of the discovery page into one reply object. banners and rankList only
 * have getters, while recommendList and hotList also have setters, so those two can be replaced
 * after the object is built. Every getter hands back the stored list itself rather than a copy.
 */
package com.quaratec.mifan.model.bo;

import com.quaratec.mifan.model.DictModel;
import com.quaratec.mifan.model.HotArticleModel;
import com.quaratec.mifan.model.RankModel;
import com.quaratec.mifan.model.RecommendModel;
import java.util.List;

/**
 * Content of the discovery page.
 */
public class FoundHomeBo {
    /**
     * Banner images; value holds the image URL.
     */
    private List<DictModel> banners;
    private List<RecommendModel> recommendList;
    private List<HotArticleModel> hotList;
    private List<RankModel> rankList;

    public List<DictModel> getBanners() {
        return banners;
    }

    public List<RecommendModel> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(List<RecommendModel> recommendList) {
        this.recommendList = recommendList;
    }

    public List<HotArticleModel> getHotList() {
        return hotList;
    }

    public void setHotList(List<HotArticleModel> hotList) {
        this.hotList = hotList;
    }

    public List<RankModel> getRankList() {
        return rankList;
    }
}
