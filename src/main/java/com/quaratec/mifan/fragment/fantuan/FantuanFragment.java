/*
 * Shows a two-column grid of fan groups loaded from the server, with pull-to-refresh and a title
 * bar whose left icon reflects unread messages. Loading runs in two steps. getDataFromServer
 * fetches page 1 with a limit of 200, replaces mDataList and appends an empty FantuanModel.
 * reqeustCountList then fetches counts and copies each one onto the group with the matching tid.
 * Data is reloaded on create, on each pull-to-refresh and each time the fragment is shown again.
 * mDataList is the same list the adapter holds, so every change is followed by
 * notifyDataSetChanged.
 */
package com.quaratec.mifan.fragment.fantuan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.quaratec.base.support.BaseFragment;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.ScreenUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.data.UserInfoHandler;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.fragment.fantuan.adapter.FantuanAdapter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.CountFantuanModel;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseArrayBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FantuanFragment extends BaseFragment implements TitleView.OnTitleViewClickListener, CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {

    private View view;
    private RecyclerView mRoot;
    TitleView titleView;
    private CanRefreshLayout refresh;
    List<FantuanModel> mDataList;
    FantuanAdapter mFantuanAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the root element in XML are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_fantuan, null);
        titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        // The list must exist before initView, because the adapter is built around this same
        // reference.
        mDataList = new ArrayList<>();
        initView(view);
        // Must come after initView, because the offline branch and the callbacks use the refresh
        // layout that initView assigns.
        getDataFromServer();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLeftIcon();
        // showWindow is called only when the host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showWindow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding only logs; showing the fragment again reloads the data and updates the message
        // icon.
        if (hidden) {//隐藏
            System.out.println("隐藏");
        } else {
            System.out.println("显示");
            getDataFromServer();
            updateLeftIcon();
        }
    }


    /*更新消息图标*/
    public void updateLeftIcon() {
        UserModel userModel = CacheCenter.getInstance().getUserModel();
        if (userModel != null) {
            // The flag is stored per user under a key built from the tid. The value "1" shows
            // news02_icon, and any other value shows news_icon. If there is no user or no stored
            // entry, the icon is left unchanged.
            String messageNewKey = "MessageNewKey_" + userModel.getTid();
            MapDBHelper mapDBHelper = MapDBHelper.getInstance();
            MapBean messageNewBean = mapDBHelper.getItemByKey(messageNewKey);
            String hasNew = null;
            if (messageNewBean != null) {
                hasNew = messageNewBean.getValue();
            }
            if (hasNew != null) {
                if ("1".equals(hasNew)) {
                    titleView.ivLeft.setImageResource(R.drawable.news02_icon);
                } else {
                    titleView.ivLeft.setImageResource(R.drawable.news_icon);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onIvRightClick(View view) {
        super.onIvRightClick(view);
        // Tapping the right title icon clears the stored login info through UserInfoHandler.
        UserInfoHandler.getInstance().clearLoginInfo();

    }

    @Override
    public void onIvLeftClick(View view) {
        super.onIvLeftClick(view);
        /*打开消息详情*/
        if (CacheCenter.getInstance().getUserModel() != null) {
            OpenActivityHandler.OpenMessageActivity(getActivity());
        }
    }

    private void initView(View view) {
        mRoot = (RecyclerView) view.findViewById(R.id.can_content_view);
        mRoot.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter receives mDataList itself, so in-place edits to the list appear after a
        // notify.
        mFantuanAdapter = new FantuanAdapter(mDataList, getActivity(), ScreenUtils.getScreenWidth(getContext()));
        mRoot.setAdapter(mFantuanAdapter);

        refresh = (CanRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refresh.setStyle(CanRefreshLayout.UPPER, CanRefreshLayout.UPPER);
    }


    @Override
    public void onLoadMore() {//加载更多
        System.out.println("加载更多");
        refresh.loadMoreComplete();
    }

    @Override
    public void onRefresh() {
        System.out.println("刷新数据");
        // The grid is emptied before the reload. If the device is offline, it stays empty, because
        // getDataFromServer then only shows a toast.
        mDataList.clear();
        mFantuanAdapter.notifyDataSetChanged();
        getDataFromServer();
    }


    private void getDataFromServer() {
        String token = CacheCenter.getInstance().getToken();
        // Sent as strings; every request asks for the first page of at most 200 items.
        String limit = 200 + "";
        String page = 1 + "";
        // When offline, only a toast is shown, a pull's spinner stops and the list keeps its
        // current content.
        if (!NetWorkUtils.isNetConnect(getContext())) {
            TUtils.showShort(getContext(), getResources().getString(R.string.network_off));
            refresh.refreshComplete();
        } else {

            RequestFantuanManager.getInstance().requestList(getContext(), token, limit, page).subscribe(new Observer<BaseResponseArrayBean<FantuanModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponseArrayBean<FantuanModel> response) {
                    // Clearing on each response replaces the content instead of appending, so
                    // repeated loads, such as on every unhide, do not duplicate groups.
                    mDataList.clear();
                    mFantuanAdapter.notifyDataSetChanged();
                    List<FantuanModel> dataList = response.getData();
                    if (dataList != null) {
                        mDataList.addAll(dataList);
                        mFantuanAdapter.notifyDataSetChanged();
                        // The empty model is appended after the notify, so the grid picks it up at
                        // the next notifyDataSetChanged, such as the one at the end of the count
                        // response.
                        FantuanModel lastModel = new FantuanModel();
                        mDataList.add(lastModel);
                        // Counts are requested only after the groups are in mDataList, because
                        // matching needs them there.
                        reqeustCountList();
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // On error both spinners stop, and the list keeps whatever it held; after a
                    // pull-to-refresh that means an empty list.
                    LUtils.e(e);
                    refresh.refreshComplete();
                    refresh.loadMoreComplete();
                }

                @Override
                public void onComplete() {
                    refresh.refreshComplete();
                    refresh.loadMoreComplete();
                }
            });
        }
    }

    private void reqeustCountList() {
        String token = CacheCenter.getInstance().getToken();
        String limit = 200 + "";
        String page = 1 + "";
        // When offline, only a toast is shown, and groups keep the totalCount they arrived with.
        if (!NetWorkUtils.isNetConnect(getContext())) {
            TUtils.showShort(getContext(), getResources().getString(R.string.network_off));
        } else {

            RequestFantuanManager.getInstance().requestCountList(getContext(), token, limit, page).subscribe(new Observer<BaseResponseArrayBean<CountFantuanModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponseArrayBean<CountFantuanModel> response) {
                    List<CountFantuanModel> dataList = response.getData();
                    if (dataList != null) {
                        // Each count entry is checked against every group, e.g. 3 counts and 10
                        // groups give 30 comparisons. Groups with no matching tid are left
                        // unchanged.
                        for (int i = 0; i < dataList.size(); i++) {
                            CountFantuanModel countFantuanModel = dataList.get(i);
                            for (int j = 0; j < mDataList.size(); j++) {
                                FantuanModel fantuanModel = mDataList.get(j);
                                if (countFantuanModel.getFkFantuanTid() == fantuanModel.getTid()) {
                                    fantuanModel.setTotalCount(countFantuanModel.getTotalCount());
                                }
                            }
                        }
                    }
                    // Runs even when the data is null, so the trailing empty model added earlier
                    // still reaches the grid.
                    mFantuanAdapter.notifyDataSetChanged();

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }


}
