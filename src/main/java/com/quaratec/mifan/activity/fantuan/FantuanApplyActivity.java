/*
 * Shows the current user's paged list of ApplyModel entries, fetched with
 * RequestFantuanManager.requestApplyList, in a RecyclerView wrapped by a CanRefreshLayout. mPage
 * is the shared page cursor: onCreate and onRefresh set it to 1 before calling requestApplyList,
 * which then empties the list, while onLoadMore keeps the current value so the next page is
 * appended. mList is handed to the adapter once in initView, and every later change to it is
 * followed by notifyDataSetChanged. A reply shorter than Keys.DEFAULT_PAGE marks the end of the
 * data: load-more is switched off and the adapter's isAllData set to true until a refresh turns
 * load-more back on.
 */
package com.quaratec.mifan.activity.fantuan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.google.GoogleCircleHookRefreshView;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.activity.fantuan.adapter.FantuanApplyAdapter;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.ApplyModel;
import com.quaratec.net.bean.BaseResponseArrayBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FantuanApplyActivity extends BusinessActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener{

    private TitleView mTitleView;
    private RecyclerView mCanContentView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FantuanApplyAdapter mAdapter;
    private List<ApplyModel> mList;
    private CanRefreshLayout mRefresh;
    private GoogleCircleHookRefreshView mCanRefreshHeader;
    private GoogleCircleHookRefreshView mCanRefreshFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fantuan_apply);

        mList = new ArrayList<>();
        // Must be 1 before the first request so that requestApplyList treats it as a fresh load
        // and asks for the first page.
        mPage = 1;
        initView();

        requestApplyList();
    }

    private void initView() {
        mTitleView = (TitleView)findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);

        mCanRefreshHeader = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        mCanRefreshFooter = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_footer);
        mCanContentView = (RecyclerView) findViewById(R.id.can_content_view);
        mRefresh =(CanRefreshLayout)findViewById(R.id.refresh);

        mLayoutManager = new LinearLayoutManager(this);
        mCanContentView.setLayoutManager(mLayoutManager);

        mAdapter = new FantuanApplyAdapter(this);
        // Set before the adapter is attached, so the RecyclerView sees the list before any request
        // has run.
        mAdapter.setmList(mList);
        mCanContentView.setAdapter(mAdapter);

        mRefresh = (CanRefreshLayout) findViewById(R.id.refresh);
        mRefresh.setOnLoadMoreListener(this);
        mRefresh.setOnRefreshListener(this);
        mRefresh.setStyle(CanRefreshLayout.UPPER, CanRefreshLayout.UPPER);
    }

    /**
     * Next 1-based page to request; it only advances after a full page arrives, so a failed or
     * offline attempt retries the same page.
     */
    int mPage;
    private void requestApplyList() {
        // A fresh load drops the old rows at once, before the request goes out. It also turns
        // load-more back on, because an earlier short page may have switched it off.
        if(mPage == 1) {
            mList.clear();
            mAdapter.notifyDataSetChanged();
            mRefresh.setLoadMoreEnabled(true);
        }
        final int  limit = Keys.DEFAULT_PAGE;
        String token = CacheCenter.getInstance().getToken();
        // With no network, both the refresh and load-more indicators are stopped here, since no
        // observer callback will run to end them.
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            mRefresh.refreshComplete();
            mRefresh.loadMoreComplete();
        }else {
            // Both page size and page number are sent as strings, e.g. "10" and "1".
            RequestFantuanManager.getInstance().requestApplyList(mContext, token,  limit+"", mPage+"")
                    .subscribe(new Observer<BaseResponseArrayBean<ApplyModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponseArrayBean<ApplyModel> applyModelBaseResponseArrayBean) {

                            List<ApplyModel> list = applyModelBaseResponseArrayBean.getData();
                            // A null or empty page adds nothing to the list.
                            if(list != null && list.size() > 0) {
                                mList.addAll(list);
                            }
                            // A full page means more may follow. If limit were 10, a 10-item reply
                            // moves mPage from 1 to 2, while a 7-item, empty or null reply
                            // disables load-more and marks all data as shown.
                            if(list != null && list.size() == limit) {
                                mPage++;
                                mAdapter.isAllData = false;
                            }else {
                                mRefresh.setLoadMoreEnabled(false);
                                mAdapter.isAllData = true;
                            }
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The error is logged and the indicators stopped; mPage is left as it
                            // was, so the next pull asks for the same page again.
                            LUtils.e(e);
                            mRefresh.refreshComplete();
                            mRefresh.loadMoreComplete();
                        }

                        @Override
                        public void onComplete() {
                            // Both indicators are stopped whichever gesture started the request,
                            // because the same call serves refresh and load-more.
                            mRefresh.refreshComplete();
                            mRefresh.loadMoreComplete();
                        }
                    });
        }
    }

    @Override
    public void onLoadMore() {
        // The flag is cleared while the next page loads; onNext sets it again from the size of the
        // reply.
        mAdapter.isAllData = false;
        requestApplyList();
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes requestApplyList clear the list and re-enable load-more
        // before fetching.
        mPage = 1;
        requestApplyList();
    }
}
