/*
 * Lists the current user's messages from the local database in a RecyclerView inside a
 * CanRefreshLayout, ordered by creation time, ten per page. Pull-to-refresh resets to page 1 and
 * reloads, and pull-up appends the next page to the same list the adapter holds. Each onResume
 * marks messages read through the cache and sets the user's "MessageNewKey_" flag to "0".
 */
package com.quaratec.mifan.activity.common;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.google.GoogleCircleHookRefreshView;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.activity.common.adapter.MessageAdapter;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.MessageBeanDao;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.handler.MessageDbHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.db.model.MessageBean;
import com.quaratec.mifan.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面
 */
public class MessageActivity extends BusinessActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    private TitleView mTitleView;
    private GoogleCircleHookRefreshView mCanRefreshFooter;
    private GoogleCircleHookRefreshView mCanRefreshHeader;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mCanContentView;
    private CanRefreshLayout mRefresh;
    private MessageAdapter mAdapter;

    /**
     * Next page to load, starting at 1. loadData advances it only after a full page.
     */
    int mPage;
    /**
     * The adapter is given this same list instance, so loadData changes it in place and then only
     * needs notifyDataSetChanged.
     */
    private List<MessageBean> mList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        mList = new ArrayList<>();
        initView();
        mPage = 1;
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //进入消息页面之后已读消息
        CacheCenter.getInstance().updateMessageList(mContext);
        //通知界面更新状态变为已读
        UserModel userModel = CacheCenter.getInstance().getUserModel();
        if (userModel != null) {
            // The flag is kept per user, keyed by tid. It is only updated when a row already
            // exists and is never created here.
            String messageNewKey = "MessageNewKey_" + userModel.getTid();
            MapDBHelper mapDBHelper = MapDBHelper.getInstance();
            MapBean messageNewBean = mapDBHelper.getItemByKey(messageNewKey);
            if (messageNewBean != null) {
                messageNewBean.setValue("0");
                mapDBHelper.insertOrUpdate(messageNewBean);
            }
        }
    }

    private void initView() {
        mTitleView = findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);

        mCanRefreshHeader = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_header);
        mCanRefreshFooter = (GoogleCircleHookRefreshView) findViewById(R.id.can_refresh_footer);
        mCanContentView = (RecyclerView) findViewById(R.id.can_content_view);
        mLayoutManager = new LinearLayoutManager(this);
        mCanContentView.setLayoutManager(mLayoutManager);
        mAdapter = new MessageAdapter(this);
        mAdapter.setList(mList);
        mCanContentView.setAdapter(mAdapter);


        mRefresh = findViewById(R.id.refresh);
        mRefresh.setOnLoadMoreListener(this);
        mRefresh.setOnRefreshListener(this);

        mRefresh.setStyle(CanRefreshLayout.UPPER, CanRefreshLayout.UPPER);
    }

    private void loadData() {
        // Page 1 means a fresh load: earlier rows are dropped, and load-more is re-enabled in case
        // a previous load had reached the end.
        if (mPage == 1) {
            mList.clear();
            mRefresh.setLoadMoreEnabled(true);
        }
        int limit = 10;
        // Only messages whose receiver tid equals the current user's tid are read.
        String uid = "" + CacheCenter.getInstance().getUserTid();
        MessageDbHelper messageDbHelper = MessageDbHelper.getInstance();
        List<MessageBean> dataList = messageDbHelper.getListByFieldAddPageOrder(mPage, limit,
                MessageBeanDao.Properties.CreateTime,
                MessageBeanDao.Properties.ReceiverUserTid.eq(uid));
        if (dataList != null && dataList.size() > 0) {
            mList.addAll(dataList);
        }

        // A page shorter than the limit marks the end. With 25 messages, pages 1 and 2 return 10
        // each and page 3 returns 5, which turns off load-more. With exactly 20 messages, page 3
        // returns 0 and ends it the same way.
        if (dataList == null || dataList.size() != limit) {
            mRefresh.setLoadMoreEnabled(false);
            mAdapter.isAllData = true;
        } else {
            mPage++;
            mAdapter.isAllData = false;
        }

        mAdapter.notifyDataSetChanged();

        // Both completion calls are made so the indicator stops for whichever gesture started the
        // load.
        mRefresh.refreshComplete();
        mRefresh.loadMoreComplete();
    }



    @Override
    public void onLoadMore() {
        // Cleared before loading; loadData sets it to true again if this page turns out to be the
        // last.
        mAdapter.isAllData = false;
        loadData();
    }

    @Override
    public void onRefresh() {
        //刷新操作
        mPage = 1;
        loadData();
    }
}
