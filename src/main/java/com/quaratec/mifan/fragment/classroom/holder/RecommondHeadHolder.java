/*
 * Shows a list of banner entries as an image carousel at the head of a list, and reports taps on a
 * slide to a registered listener. The constructor builds a YouthBannerView and adds it inside the
 * rlBanner layout. Binding collects each entry's value as an image URL and passes the URLs with
 * both listeners to the banner view. The bound list is kept so that a clicked position can be
 * mapped back to its entry. The page listener is read at click time, so it may be set before or
 * after binding.
 */
package com.quaratec.mifan.fragment.classroom.holder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.HomeModel;
import com.quaratec.mifan.view.YouthBannerView;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class RecommondHeadHolder extends ViewHolder<HomeModel.BannersBean> implements View.OnClickListener {


    RelativeLayout rlBanner;
    YouthBannerView bannerView;
    List<HomeModel.BannersBean> bannerList;
    OnPageClickListener onPageClickListener;

    public RecommondHeadHolder(Context context, View view) {
        super(context, view);
        rlBanner = (RelativeLayout) view.findViewById(R.id.rlBanner);
        bannerView = new YouthBannerView(mContext, 374.0F, 121.0F);
        rlBanner.addView(bannerView);
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBindViewHolder(List<HomeModel.BannersBean> bannerList, int pos) {
        // Kept for the click callback, which looks up the tapped entry by position in this list.
        this.bannerList = bannerList;
        List<String> imageUrl = new ArrayList<>();
        // A null or empty list gives an empty URL list, and that empty list is still passed to
        // setData.
        if (bannerList != null && bannerList.size() > 0) {
            for (int i = 0; i < bannerList.size(); i++) {
                // URLs are added in list order, so carousel position n corresponds to bannerList
                // entry n.
                imageUrl.add(bannerList.get(i).getValue());
            }
        }
        bannerView.setData(imageUrl, onPageChangeListener, onBannerListener);
    }

    /**
     * The position indexes bannerList directly, matching the order in which the URLs were built
     * during binding.
     */
    OnBannerListener onBannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            // Taps are dropped when no page listener has been set.
            if (onPageClickListener != null) {
                onPageClickListener.onPageItemClick(bannerList.get(position), position);
            }
        }
    };

    /**
     * 页面选择改变监听
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Receives the tapped banner entry together with its index in the bound list.
     */
    public interface OnPageClickListener {
        public void onPageItemClick(HomeModel.BannersBean bannersBean, int pos);
    }
}
