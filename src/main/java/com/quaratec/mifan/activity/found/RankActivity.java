/*
 * Shows a ranking list in a RecyclerView wrapped by a CanRefreshLayout. onCreate creates the list
 * and sets page 1, builds the adapter around mList and sends the first request. requestRank clears
 * mList, asks RequestFantuanManager for up to 50 entries of page mPage and appends whatever
 * arrives. Pull-to-refresh resets mPage to 1 and runs requestRank again. Load-more fetches nothing
 * and only ends both indicators. The refresh indicators are closed on every path: offline, error
 * and completion.
 */
package com.quaratec.mifan.activity.found;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.google.GoogleCircleHookRefreshView;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.activity.found.adapter.RankAdapter;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.RankModel;
import com.quaratec.net.bean.BaseResponseArrayBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BusinessActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {

    private android.support.v7.widget.RecyclerView mCanContentView;
    private TitleView mTitleView;
    private GoogleCircleHookRefreshView mCanRefreshHeader;
    private GoogleCircleHookRefreshView mCanRefreshFooter;
    private CanRefreshLayout mRefresh;
    private RecyclerView.LayoutManager mLayoutManager;

    private List<RankModel> mList;
    private RankAdapter mAdapter;
    /**
     * The page number is sent as a string. In this class it is only ever set to 1, in onCreate and
     * onRefresh.
     */
    int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        // The list must exist before initView, because initView passes it to the adapter through
        // setList.
        mList = new ArrayList<>();
        mPage = 1;
        initView();
        requestRank();
    }

    private void initView() {

        mTitleView = (TitleView) findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);
        mCanRefreshHeader = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        mCanRefreshFooter = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_footer);
        mCanContentView = (RecyclerView) findViewById(R.id.can_content_view);
        mRefresh = (CanRefreshLayout) findViewById(R.id.refresh);


        mLayoutManager = new LinearLayoutManager(this);
        mCanContentView.setLayoutManager(mLayoutManager);
        mAdapter = new RankAdapter(this);
        mAdapter.setList(mList);
        mCanContentView.setAdapter(mAdapter);


        mRefresh = (CanRefreshLayout) findViewById(R.id.refresh);

        mRefresh.setOnLoadMoreListener(this);
        mRefresh.setOnRefreshListener(this);
        mRefresh.setStyle(CanRefreshLayout.UPPER, CanRefreshLayout.UPPER);


    }

    private void requestRank() {

        String token = CacheCenter.getInstance().getToken();
        // At most 50 entries are requested per call, and only a single page is requested.
        String limit = "50";
        String page = "" + mPage;

        // The list is cleared before the connectivity check, so an offline refresh still drops the
        // old entries from mList and from the screen.
        mList.clear();
        mAdapter.notifyDataSetChanged();

        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, this.getResources().getString(R.string.network_off));
            // The offline branch ends the refresh indicator here, because no Observer callback
            // will run to end it.
            mRefresh.refreshComplete();
        } else {

            RequestFantuanManager.getInstance().requestRank(mContext, token, limit, page).subscribe(new Observer<BaseResponseArrayBean<RankModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponseArrayBean<RankModel> rankModelBaseResponseArrayBean) {

                    List<RankModel> dataList = rankModelBaseResponseArrayBean.getData();
                    if (dataList != null) {
                        mList.addAll(dataList);
                        mAdapter.notifyDataSetChanged();
                        // isAllData is set after any response whose data list is non-null,
                        // including an empty list. A null list leaves both mList and the flag
                        // unchanged.
                        mAdapter.isAllData = true;
                    }
                }

                @Override
                public void onError(Throwable e) {

                    // On error both indicators stop, and the list stays as cleared at the start of
                    // requestRank.
                    mRefresh.refreshComplete();
                    mRefresh.loadMoreComplete();

                }

                @Override
                public void onComplete() {

                    // Both indicators are ended even after a plain refresh, so the call is
                    // harmless when load-more was never active.
                    mRefresh.refreshComplete();
                    mRefresh.loadMoreComplete();

                }
            });
        }

    }

    @Override
    public void onLoadMore() {

        // No page is fetched and mPage does not change. Ending both indicators right away stops
        // the footer spinner from staying visible.
        mRefresh.refreshComplete();
        mRefresh.loadMoreComplete();
    }

    @Override
    public void onRefresh() {

        // Resetting to 1 before requestRank makes every pull-to-refresh reload the first page into
        // the cleared list.
        mPage = 1;
        requestRank();
    }
}
