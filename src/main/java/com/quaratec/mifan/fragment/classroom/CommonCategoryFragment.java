/*
 * Shows a paged album list for one category. newInstance puts the category id into the arguments,
 * and onCreateView reads it back, sets up the RecyclerView over mAlbumList and requests the first
 * page. Pull-to-refresh starts again at page 1, and load-more asks for the page held in mPage. A
 * non-empty reply appends albums and advances mPage. An empty reply shows a footer and turns
 * load-more off until a page-1 reply turns it back on. Each subscription goes into mDisposables,
 * which is cleared when the view is destroyed.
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
import com.quaratec.base.support.BaseFragment;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.ScreenUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.fragment.classroom.adapter.CommonCategoryAdapter;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.model.AlbumModel;
import com.quaratec.net.bean.BaseResponseArrayBean;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class CommonCategoryFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    private RecyclerView mRvRoot;
    /**
     * Read from the "INTENT_EXTRA_1" argument. It stays 0 when no arguments were set and is sent
     * to the server as a string.
     */
    int mCategoryId;
    CommonCategoryAdapter categoryAdapter;
    private CanRefreshLayout refresh;
    /**
     * Next page to request. It starts at 1 and only a non-empty reply advances it, so after an
     * empty or failed reply load-more asks for the same page again.
     */
    int mPage = 1;
    /**
     * The list given to the adapter. It is changed only on the UI thread inside onNext, and each
     * change is followed by notifyDataSetChanged.
     */
    List<AlbumModel> mAlbumList = new ArrayList<>();
    /**
     * Requests under way; dropped with the view, so no reply reaches a fragment that has left.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCategoryId = bundle.getInt("INTENT_EXTRA_1");
        }
        initView(view);
        // Reset so a recreated view starts from the first page; the page-1 reply then clears
        // whatever the list still holds.
        mPage = 1;
        loadData(mPage);
        return view;
    }

    private void initView(View root) {
        mRvRoot = (RecyclerView) root.findViewById(R.id.can_content_view);
        LinearLayoutManager layoutManage = new LinearLayoutManager(getContext());
        layoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        mRvRoot.setLayoutManager(layoutManage);
        categoryAdapter = new CommonCategoryAdapter(getActivity(), mAlbumList, ScreenUtils.getScreenWidth(getContext()));
        mRvRoot.setAdapter(categoryAdapter);
        refresh = (CanRefreshLayout) root.findViewById(R.id.refresh);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refresh.setStyle(CanRefreshLayout.UPPER, CanRefreshLayout.UPPER);
    }

    public void loadData(int page) {
        // Requests the page held in mPage, which onRefresh resets to 1 and each non-empty reply
        // advances.
        getDataFromServer(mPage);
    }

    private void getDataFromServer(final int page) {
        // Offline, no Observer callback will run, so both refresh indicators are ended here.
        if (!NetWorkUtils.isNetConnect(getContext())) {
            TUtils.showShort(getContext(), getResources().getString(R.string.network_off));
            refresh.refreshComplete();
            refresh.loadMoreComplete();
        } else {
            RequestAlbumManager.
                    getInstance().
                    requestGetAlbumList(getContext(),
                            Keys.DEFAULT_PAGE,
                            page,
                            String.valueOf(mCategoryId)).subscribe(new Observer<BaseResponseArrayBean<AlbumModel>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mDisposables.add(d);
                }

                @Override
                public void onNext(final BaseResponseArrayBean<AlbumModel> response) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A first-page reply replaces the list. It also removes the end footer
                            // and turns load-more back on after an earlier empty reply turned it
                            // off.
                            if (page == 1) {
                                mAlbumList.clear();
                                categoryAdapter.setFooterView(null);
                                refresh.setLoadMoreEnabled(true);
                            }

                            // Example: with 10 albums shown and 10 returned for page 2, beforeSize
                            // is 10, so the list scrolls to position 10, the first new album, and
                            // mPage becomes 3.
                            if (response != null && response.getData() != null && response.getData().size() > 0) {
                                boolean hasAdd = false;
                                List<AlbumModel> albumList = response.getData();
                                int beforeSize = mAlbumList.size();
                                if (albumList != null && albumList.size() > 0) {
                                    mAlbumList.addAll(albumList);
                                    hasAdd = true;
                                }
                                categoryAdapter.notifyDataSetChanged();
                                if (hasAdd) {
                                    mRvRoot.smoothScrollToPosition(beforeSize);
                                }
                                mPage++;
                            } else {
                                // 加载完成后显示footView
                                categoryAdapter.setFooterView(LayoutInflater.from(getContext()).inflate(R.layout.listitem_footer, null));
                                // 滚到最后一条
                                mRvRoot.scrollToPosition(categoryAdapter.getItemCount() - 1);
                                // A missing or empty page is taken as the end of the list, so
                                // further pulls to load more are blocked.
                                refresh.setLoadMoreEnabled(false);
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    // An error only ends the indicators; the list and mPage keep their values, so
                    // the same page can be tried again.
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

    @Override
    public void onDestroyView() {
        // clear() disposes the pending requests but keeps the container usable, so a recreated
        // view can still add new subscriptions; dispose() would cancel them at once.
        mDisposables.clear();
        super.onDestroyView();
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
        loadData(mPage);
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        loadData(mPage);
    }
    /**
     * Stores the id under the same key that onCreateView reads.
     */
    public static CommonCategoryFragment newInstance(int categoryId) {
        CommonCategoryFragment fragment = new CommonCategoryFragment();
        Bundle b = new Bundle();
        b.putInt("INTENT_EXTRA_1", categoryId);
        fragment.setArguments(b);
        return fragment;
    }
}
