/*
 * Shows the home list built from a grouped server reply. requestHomeList sends the cached token
 * and turns each group into one header row for its dict entity, followed by one row per album. The
 * resulting rows are stored in homeList, and HomeAdapter is redrawn. The request runs when the
 * view is created and on each pull to refresh. homeAdapter is package-visible because
 * ClassRoomFragment redraws it after the check-in status changes.
 */
package com.quaratec.mifan.fragment.classroom;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.quaratec.base.support.BaseFragment;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.ScreenUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.fragment.classroom.adapter.HomeAdapter;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.model.AlbumModel;
import com.quaratec.mifan.model.bo.HomeAlbumVo;
import com.quaratec.mifan.model.bo.HomeBo;
import com.quaratec.net.bean.BaseResponseArrayBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    private RecyclerView mRvRoot;
    /**
     * Package-visible so ClassRoomFragment can call notifyDataSetChanged on it after a check-in
     * reply.
     */
    HomeAdapter homeAdapter;
    private CanRefreshLayout refresh;
    /**
     * Flat rows for the adapter. Each HomeAlbumVo holds either a group's dict model or one album,
     * in reply order.
     */
    List<HomeAlbumVo> homeList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        initView(view);
        requestHomeList();
        return view;
    }

    private void initView(View root) {
        mRvRoot = (RecyclerView) root.findViewById(R.id.can_content_view);
        LinearLayoutManager layoutManage = new LinearLayoutManager(getContext());
        layoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        mRvRoot.setLayoutManager(layoutManage);
        homeAdapter = new HomeAdapter(getActivity(), homeList, ScreenUtils.getScreenWidth(getContext()));
        mRvRoot.setAdapter(homeAdapter);
        // Only refresh does any work here. Load-more is switched off after each reply, and
        // onLoadMore only ends its indicator.
        refresh = (CanRefreshLayout) root.findViewById(R.id.refresh);
        // 上拉加载的样式
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refresh.setStyle(CanRefreshLayout.UPPER, CanRefreshLayout.UPPER);
    }

    @Override
    public void onLoadMore() {
        refresh.loadMoreComplete();
    }

    @Override
    public void onRefresh() {
        requestHomeList();
    }

    private void requestHomeList() {
        // The token is sent as cached, with no login check here, unlike the check-in request in
        // ClassRoomFragment.
        String token = CacheCenter.getInstance().getToken();
        RequestAlbumManager.
                getInstance().
                requestHomeListV101(getContext(),
                        token)
                .subscribe(new Observer<BaseResponseArrayBean<HomeBo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(final BaseResponseArrayBean<HomeBo> homeBoBaseResponseArrayBean) {
                // The list is rebuilt from scratch on every reply. Example: groups G1 with albums
                // a and b and G2 with album c give five rows: G1, a, b, G2, c.
                homeList.clear();
                if (homeBoBaseResponseArrayBean != null) {
                    for (int i = 0; i < homeBoBaseResponseArrayBean.getData().size(); i++) {

                        HomeBo homeBo = homeBoBaseResponseArrayBean.getData().get(i);
                        HomeAlbumVo homeAlbumVo = new HomeAlbumVo();
                        homeAlbumVo.setDictModel(homeBo.getDictEntity());
                        homeList.add(homeAlbumVo);

                        for (int j = 0; j < homeBo.getAlbumList().size(); j++) {
                            AlbumModel albumModel = homeBo.getAlbumList().get(j);
                            HomeAlbumVo albumVo = new HomeAlbumVo();
                            albumVo.setAlbumModel(albumModel);
                            homeList.add(albumVo);
                        }
                    }
                    homeAdapter.notifyDataSetChanged();
                    // Load-more is turned off after every non-null reply, so only refresh can load
                    // the list again.
                    refresh.setLoadMoreEnabled(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                // As in the other lists: logged, and a pull that started this ends.
                LUtils.e(e);
                refresh.refreshComplete();
                refresh.loadMoreComplete();
            }

            @Override
            public void onComplete() {
                // Ends whichever pull indicator started this request once the stream finishes.
                refresh.refreshComplete();
                refresh.loadMoreComplete();
            }
        });
    }
}
