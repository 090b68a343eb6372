/*
 * Shows a fantuan's members as a paged list, fetched with RequestFantuanManager.requestMemberList
 * using the tid of the model in the "FantuanModel" intent extra. The same model is also given to
 * the adapter. mPage is the shared cursor: onCreate and onRefresh set it to 1, which makes
 * requestMemberList empty the list, while onLoadMore keeps it and appends the next page. A reply
 * shorter than Keys.DEFAULT_PAGE ends paging: load-more is disabled and the adapter's isAllData
 * set to true until the next refresh.
 */
package com.quaratec.mifan.activity.fantuan;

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
import com.quaratec.mifan.activity.fantuan.adapter.FantuanMemberAdapter;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.mifan.model.MemberModel;
import com.quaratec.net.bean.BaseResponseArrayBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FantuanMemberActivity extends BusinessActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener{

    private TitleView mTitleView;
    private RecyclerView mCanContentView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FantuanMemberAdapter mAdapter;
    private List<MemberModel> mList;
    private CanRefreshLayout mRefresh;
    private GoogleCircleHookRefreshView mCanRefreshHeader;
    private GoogleCircleHookRefreshView mCanRefreshFooter;
    FantuanModel mFantuanModel;
    /**
     * Next 1-based page to request; it advances only when a full page arrives.
     */
    int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fantuan_member);

        mList = new ArrayList<>();
        // requestMemberList calls getTid on this model, so the intent has to carry it.
        mFantuanModel = (FantuanModel)getIntent().getSerializableExtra("FantuanModel");
        mPage = 1;
        initView();
        requestMemberList();
    }

    private void initView() {
        mTitleView = (TitleView)findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);

        mCanRefreshHeader = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        mCanRefreshFooter = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_footer);
        mCanContentView = (RecyclerView) findViewById(R.id.can_content_view);


        mLayoutManager = new LinearLayoutManager(this);
        mCanContentView.setLayoutManager(mLayoutManager);

        mAdapter = new FantuanMemberAdapter(this);
        mAdapter.setList(mList);
        // The adapter receives the fantuan model alongside the member list.
        mAdapter.setFantuanModel(mFantuanModel);
        mCanContentView.setAdapter(mAdapter);

        mRefresh =(CanRefreshLayout)findViewById(R.id.refresh);
        mRefresh.setOnLoadMoreListener(this);
        mRefresh.setOnRefreshListener(this);
        mRefresh.setStyle(CanRefreshLayout.UPPER, CanRefreshLayout.UPPER);
    }

    private void requestMemberList() {
        // Any page value of 1 or less counts as a fresh load: the list is emptied before the
        // request goes out, and load-more is switched back on after a short page turned it off.
        if (mPage <= 1) {
            mList.clear();
            mAdapter.notifyDataSetChanged();
            mRefresh.setLoadMoreEnabled(true);
        }
        final int  limit = Keys.DEFAULT_PAGE;
        String token = CacheCenter.getInstance().getToken();
        // The fantuan tid is sent to the server as a string.
        String fkFantuanTid = mFantuanModel.getTid() + "";
        // Offline, both indicators are stopped here, since no observer callback will end them;
        // mPage stays as it was.
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            mRefresh.refreshComplete();
            mRefresh.loadMoreComplete();
        }else {
            RequestFantuanManager.getInstance().requestMemberList(mContext, token,  fkFantuanTid, limit+"", mPage+"")
                    .subscribe(new Observer<BaseResponseArrayBean<MemberModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponseArrayBean<MemberModel> memberModelBaseResponseArrayBean) {
                            List<MemberModel> list = memberModelBaseResponseArrayBean.getData();
                            // A null or empty reply adds no rows.
                            if(list != null && list.size() > 0) {
                                mList.addAll(list);
                            }

                            // If limit were 10, 10 members move mPage from 1 to 2, while 4
                            // members, or a null reply, switch off load-more and set isAllData to
                            // true.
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
                            // Errors only stop the indicators; the unchanged mPage means the next
                            // pull retries the same page.
                            mRefresh.refreshComplete();
                            mRefresh.loadMoreComplete();
                        }

                        @Override
                        public void onComplete() {
                            // Runs after onNext and stops whichever indicator started the request.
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
        requestMemberList();
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes requestMemberList clear the list and re-enable load-more
        // before fetching.
        mPage = 1;
        requestMemberList();
    }
}
