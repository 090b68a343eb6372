/*
 * Shows one fantuan's details together with a paged list of its articles. The FantuanModel comes
 * in as the "FantuanModel" extra, and its tid keys both requests. requestFantuanInfo runs on every
 * onResume and replaces the model held here and in the adapter. requestArticleList pages through
 * RequestArticleManager.requestList, using mPage in the same way as the other list screens. The
 * right title icon opens FantuanManagerActivity with request code 1001, and its reply either
 * reloads the articles from page 1 or closes this screen.
 */
package com.quaratec.mifan.activity.fantuan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.activity.fantuan.adapter.FantuanInfoAdapter;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestArticleManager;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.ArticleModel;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FantuanInfoActivity extends BusinessActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener{

    private TitleView mTitleView;
    private RecyclerView mCanContentView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FantuanInfoAdapter mAdapter;
    private List<ArticleModel> mList;
    private CanRefreshLayout mRefresh;
    FantuanModel mFantuanModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fantuan_info);

        mList = new ArrayList<>();
        // Both request methods call getTid on this model, so the starting intent has to carry it.
        mFantuanModel = (FantuanModel)getIntent().getSerializableExtra("FantuanModel");
        mPage = 1;
        initView();
        // The article list is loaded once on creation. The details are fetched in onResume, which
        // also runs right after onCreate.
        requestArticleList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, e.g. after FantuanManagerActivity, so edited
        // details are fetched again.
        requestFantuanInfo();
    }

    private void initView() {
        mTitleView = (TitleView)findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);

        mCanContentView = (RecyclerView)findViewById(R.id.can_content_view);

        mLayoutManager = new LinearLayoutManager(this);
        mCanContentView.setLayoutManager(mLayoutManager);

        mAdapter = new FantuanInfoAdapter(this);
        mAdapter.setList(mList);
        // The adapter first shows the model from the intent; requestFantuanInfo later swaps in the
        // server copy.
        mAdapter.setFantuanModel(mFantuanModel);
        mCanContentView.setAdapter(mAdapter);

        mRefresh =(CanRefreshLayout)findViewById(R.id.refresh);
        mRefresh.setOnLoadMoreListener(this);
        mRefresh.setOnRefreshListener(this);
        mRefresh.setStyle(CanRefreshLayout.UPPER, CanRefreshLayout.UPPER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1001, the code used in onIvRightClick, is
        // handled.
        if(resultCode == RESULT_OK && requestCode == 1001)
        {
            //根据回调 刷新资料页
            String refreshType = data.getStringExtra("REFRESH_TYPE");
            // "Refresh" reloads the articles from page 1. "NavBack", which FantuanManagerActivity
            // sends after a successful leave, closes this screen too. Any other or missing value
            // does nothing.
            if(refreshType != null && refreshType.equals("Refresh")) {
                onRefresh();
            }else if(refreshType != null && refreshType.equals("NavBack")) {
                closeActivity();
            }
        }
    }

    @Override
    public void onIvRightClick(View view) {
        super.onIvRightClick(view);
        // The current model is passed on, so the manager screen sees the latest copy fetched by
        // requestFantuanInfo.
        Intent intent = new Intent(mContext, FantuanManagerActivity.class);
        intent.putExtra("FantuanModel", mFantuanModel);
        startActivityForResult(intent, 1001);
    }

    public void requestFantuanInfo() {
        String token = CacheCenter.getInstance().getToken();
        String fkFantianTid = mFantuanModel.getTid()+"";
        // There is only a toast here, because this request is not tied to a pull gesture and
        // leaves no indicator to stop.
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
        }else {
            RequestFantuanManager.getInstance().requestInfo(mContext, token,  fkFantianTid)
                    .subscribe(new Observer<BaseResponseBean<FantuanModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponseBean<FantuanModel>  fantuanModelBaseResponseBean) {
                            // The whole model is replaced, so later article requests and the
                            // manager screen use the server's fields.
                            mFantuanModel = fantuanModelBaseResponseBean.getData();
                            mAdapter.setFantuanModel(mFantuanModel);
                            mAdapter.notifyDataSetChanged();
                        }

                        // Failures are ignored and the adapter keeps the model it already has.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Next 1-based article page; onRefresh resets it, and a full reply advances it.
     */
    int mPage;
    public void requestArticleList() {
        final int  limit = Keys.DEFAULT_PAGE;
        if (mPage == 1) {//如果是请求第一页，则清空列表
            mList.clear();
            mAdapter.notifyDataSetChanged();
            // Load-more is switched back on, because a short page on an earlier load may have
            // turned it off.
            mRefresh.setLoadMoreEnabled(true);
        }
        String token = CacheCenter.getInstance().getToken();
        String fkFantuanTid = mFantuanModel.getTid()+"";
        // Offline, both indicators are stopped here because no observer will run to stop them.
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            mRefresh.refreshComplete();
            mRefresh.loadMoreComplete();
        }else {
            RequestArticleManager.getInstance().requestList(mContext, token,  fkFantuanTid, limit+"",  mPage+"")
                    .subscribe(new Observer<BaseResponseArrayBean<ArticleModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponseArrayBean<ArticleModel> articleModelBaseResponseBean) {

                            List<ArticleModel> list = articleModelBaseResponseBean.getData();
                            if(list != null && list.size() > 0) {
                                mList.addAll(list);
                            }
                            // If limit were 10, a full reply of 10 moves mPage to the next page. A
                            // shorter, empty or null reply disables load-more and sets isAllData
                            // to true.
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
                            // mPage is unchanged on error, so the next pull retries the same page.
                            mRefresh.refreshComplete();
                            mRefresh.loadMoreComplete();
                        }

                        @Override
                        public void onComplete() {
                            mRefresh.refreshComplete();
                            mRefresh.loadMoreComplete();
                        }
                    });
        }
    }

    @Override
    public void onLoadMore() {
        // The flag is reset while the next page loads, and onNext recomputes it.
        mAdapter.isAllData = false;
        requestArticleList();
    }

    @Override
    public void onRefresh() {
        // Page 1 makes requestArticleList clear the list before fetching.
        mPage = 1;
        requestArticleList();
    }
}
