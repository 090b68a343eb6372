/*
 * Shows the home recommendation list, putting a stored copy of each page on screen first and then
 * asking the server for the same page. loadData runs both steps in turn. getDataFromCache parses
 * the stored JSON into a HomeModel, adds banners and a header to the adapter, and appends the
 * recommend rows to recommondList, which the adapter holds. The server reply is saved through
 * RequestAlbumManager, and the cache step runs again to display it only if no stored copy was
 * shown. mPage advances only when a server reply carries recommend rows; an empty reply adds the
 * end footer and turns load-more off.
 */
package com.quaratec.mifan.fragment.classroom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.quaratec.base.support.BaseFragment;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.ScreenUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.fragment.classroom.adapter.RecommondAdapter;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.model.HomeModel;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐列表
 */

public class RecommendFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {

    private RecyclerView mRvRoot;
    RecommondAdapter recommondAdapter;
    private CanRefreshLayout refresh;

    /**
     * Page cursor shared by loadData and the server callback. Refresh resets it to 1.
     */
    int mPage = 1;
    /**
     * Recomputed for each page in getDataFromCache; this first value only covers page 1.
     */
    String cacheKey = RequestAlbumManager.getHomeKey(Keys.DEFAULT_PAGE, mPage, Keys.DEFAULT_LEVEL);
    /**
     * Set when the current load displayed stored rows, so the server reply knows whether it still
     * has to show anything.
     */
    boolean hasGetCache = false;

    List<HomeModel.RecommondBean> recommondList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recommend, null);
        initView(view);

        // Starting at page 1 makes the first load clear the list and enable load-more.
        mPage = 1;
        loadData(mPage);

        return view;
    }

    private void initView(View root) {

        mRvRoot = root.findViewById(R.id.can_content_view);
        LinearLayoutManager layoutManage = new LinearLayoutManager(getContext());
        layoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        mRvRoot.setLayoutManager(layoutManage);
        recommondAdapter = new RecommondAdapter(getActivity(), recommondList, ScreenUtils.getScreenWidth(getContext()));
        mRvRoot.setAdapter(recommondAdapter);
        refresh = root.findViewById(R.id.refresh);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refresh.setStyle(CanRefreshLayout.UPPER, CanRefreshLayout.UPPER);
    }


    public void loadData(int page) {
        // Both steps read the field mPage, not the page argument. The cache step runs first and
        // synchronously, so stored rows appear before the network reply.
        getDataFromCache(mPage);
        getDataFromServer(mPage);
    }

    private void getDataFromCache(int page) {
        // Page 1 starts over: rows are cleared, the end footer is removed and load-more is enabled
        // again for a fresh run.
        if (1 == page) {
            recommondList.clear();
            recommondAdapter.setFooterView(null);
            refresh.setLoadMoreEnabled(true);
        }

        // Reset before the lookup, so a missing or empty entry leaves it false and the server
        // reply will render its rows.
        hasGetCache = false;
        cacheKey = RequestAlbumManager.getHomeKey(Keys.DEFAULT_PAGE, page, Keys.DEFAULT_LEVEL);
        MapDBHelper mapDBHelper = MapDBHelper.getInstance();

        MapBean mapBean = mapDBHelper.getItemByKey(cacheKey);

        if (null != mapBean) {
            String value = mapBean.getValue();
            if (StringUtils.isNotEmpty(value)) {
                HomeModel homeModel = new Gson().fromJson(value, HomeModel.class);
                if (null != homeModel) {
                    // Banners are handed to the adapter, and a header row is inflated, only when
                    // the model has any banners.
                    List<HomeModel.BannersBean> bannerList = homeModel.getBanners();
                    if (null != bannerList && bannerList.size() > 0) {
                        recommondAdapter.addBannerData(bannerList);
                        recommondAdapter.setHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.listitem_recommond_head, null));
                    }
                    // beforeSize marks where the new rows start. For example, 20 rows shown plus
                    // 20 stored gives a scroll to position 20, the first new row; on page 1 it is
                    // 0.
                    int beforeSize = recommondList.size();
                    boolean hasAdd = false;
                    // This local shadows the field, so the adapter's list is reached through
                    // this.recommondList.
                    List<HomeModel.RecommondBean> recommondList = homeModel.getRecommond();
                    if (null != recommondList && recommondList.size() > 0) {
                        this.recommondList.addAll(recommondList);
                        hasAdd = true;
                    }

                    recommondAdapter.notifyDataSetChanged();
                    if (hasAdd) mRvRoot.smoothScrollToPosition(beforeSize);
                    // Flagged even when the model had no rows, so the server reply will not
                    // re-render this page.
                    hasGetCache = true;
                }
            }
        }
    }

    private void getDataFromServer(final int page) {
        if (NetWorkUtils.isNetConnect(getActivity())) {

            // The Observer runs on whatever thread requestGetHome delivers on; UI work is posted
            // to the main thread below.
            RequestAlbumManager.getInstance().requestGetHome(getContext(), Keys.DEFAULT_PAGE, page, Keys.DEFAULT_LEVEL).subscribe(new Observer<BaseResponseBean<HomeModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(final BaseResponseBean<HomeModel> response) {
                    // A reply that comes after the fragment was detached (getActivity() is null
                    // then) is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != response) {
                                // The reply is stored first, and the cache step below then renders
                                // from storage, not from response directly.
                                RequestAlbumManager.saveHomeInfo(Keys.DEFAULT_PAGE, page, Keys.DEFAULT_LEVEL, response);
                                // Runs only when nothing was shown from storage. If stored rows
                                // were shown, this reply updates storage, but the screen keeps the
                                // stored rows until the next load.
                                if (!hasGetCache) {
                                    getDataFromCache(page);
                                }
                                // No recommend rows means no further pages: the footer goes at the
                                // end, the list jumps to it and load-more stops.
                                if (null == response.getData() || null == response.getData().getRecommond() || response.getData().getRecommond().size() <= 0) {
                                    recommondAdapter.setFooterView(LayoutInflater.from(getContext()).inflate(R.layout.listitem_footer, null));
                                    mRvRoot.scrollToPosition(recommondAdapter.getItemCount() - 1);
                                    refresh.setLoadMoreEnabled(false);
                                } else {
                                    // Advanced on the main thread after the page is handled, so
                                    // the next load-more asks for the following page.
                                    mPage++;
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    // A failure leaves mPage and the shown rows unchanged; only the spinners stop.
                    refresh.refreshComplete();
                    refresh.loadMoreComplete();
                }

                @Override
                public void onComplete() {
                    refresh.refreshComplete();
                    refresh.loadMoreComplete();
                }
            });
        } else {
            // Offline: any cached rows already shown stay on screen, a toast is added and a pull
            // that started this ends.
            TUtils.showShort(getActivity(), getResources().getString(R.string.network_off));
            refresh.refreshComplete();
            refresh.loadMoreComplete();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onIvRightClick(View view) {
        super.onIvRightClick(view);
    }

    @Override
    public void onLoadMore() {
        // Uses the current mPage, already advanced by the last reply that had rows.
        loadData(mPage);
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes getDataFromCache clear the list before anything is added.
        mPage = 1;
        loadData(mPage);
    }
}
