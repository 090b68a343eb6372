/*
 * Shows the signed-in user's learning record as a paged list with pull-to-refresh and load-more.
 * onCreateView builds the list and fires the first request, and later requests come from the
 * refresh layout's callbacks. Each reply is merged into mList, which the adapter was built on, so
 * the adapter only needs notifyDataSetChanged. mPage is the shared cursor: refresh resets it to 1
 * and a full page advances it. A short page switches load-more off and flags the adapter to show
 * its end footer.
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
import com.canyinghao.canrefresh.google.GoogleCircleHookRefreshView;
import com.quaratec.base.support.BaseFragment;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.ScreenUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.fragment.classroom.adapter.LearnRecordAdapter;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.model.bo.LearnAlbumBo;
import com.quaratec.net.bean.BaseResponseArrayBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LearnRecordFragment extends BaseFragment implements
        CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {


    private LinearLayoutManager mLayoutManager;
    private LearnRecordAdapter mAdapter;


    private RecyclerView mCanContentView;
    private View view;


    private GoogleCircleHookRefreshView mCanRefreshHeader;
    private GoogleCircleHookRefreshView mCanRefreshFooter;
    private CanRefreshLayout mRefresh;


    /**
     * Next page to request, starting at 1. It only moves forward after a full page arrives, so
     * after a failed request the next pull asks for the same page again.
     */
    int mPage = 1;
    /**
     * Backing list handed to the adapter by reference. It is cleared and filled in place here and
     * never replaced.
     */
    private List<LearnAlbumBo> mList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_learn_record, null);
        initView(view);
        // The first load runs with mPage at 1, so its reply clears the list and then fills it.
        requestLearnRecord();


        return view;
    }

    private void initView(View view) {
        mCanRefreshHeader = view.findViewById(R.id.can_refresh_header);
        mCanRefreshFooter = view.findViewById(R.id.can_refresh_footer);
        mCanContentView = view.findViewById(R.id.can_content_view);
        mRefresh = view.findViewById(R.id.refresh);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mCanContentView.setLayoutManager(mLayoutManager);
        mAdapter = new LearnRecordAdapter(getActivity(), mList, ScreenUtils.getScreenWidth(getContext()));
        mCanContentView.setAdapter(mAdapter);
        // Both listeners are this fragment, so onRefresh and onLoadMore below feed the same
        // request method.
        mRefresh.setOnLoadMoreListener(this);
        mRefresh.setOnRefreshListener(this);
        mRefresh.setStyle(CanRefreshLayout.UPPER, CanRefreshLayout.UPPER);


    }


    private void requestLearnRecord() {

        String token = CacheCenter.getInstance().getToken();
        if (!CacheCenter.getInstance().isLogin()) {
            // Nothing to load: a pull that started this ends at once.
            mRefresh.refreshComplete();
            mRefresh.loadMoreComplete();
            return;
        }
        // limit is both the page size sent to the server and the test for whether more pages may
        // exist.
        final int limit = Keys.DEFAULT_PAGE;
        RequestAlbumManager.getInstance().requestLearningRecord(getContext(), token, limit + "", mPage + "")
                .subscribe(new Observer<BaseResponseArrayBean<LearnAlbumBo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponseArrayBean<LearnAlbumBo> response) {
                        List<LearnAlbumBo> dataList = response.getData();
                        // Page 1 replaces what was shown, so a refresh does not append duplicates;
                        // later pages append.
                        if (mPage == 1) {
                            mList.clear();
                        }
                        if (dataList != null && dataList.size() > 0) {
                            mList.addAll(dataList);
                        }
                        // A page exactly limit long means more may follow. With a limit of 10, 10
                        // rows on page 1 move mPage to 2, and 4 rows on page 2 disable load-more
                        // and show the end footer. If the total is an exact multiple of limit, one
                        // more request returns an empty page before the end is shown.
                        if (dataList != null && dataList.size() == limit) {
                            mPage++;
                            mAdapter.isAllData = false;
                            // A full page after a refresh turns load-more back on.
                            mRefresh.setLoadMoreEnabled(true);

                        } else {//说明全部拉取完毕
                            mRefresh.setLoadMoreEnabled(false);
                            mAdapter.isAllData = true;
                        }

                        // One full rebind also refreshes the footer row, whose visibility is read
                        // from isAllData.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list and mPage stay as they were; only the spinners are
                        // stopped.
                        LUtils.e(e);
                        mRefresh.refreshComplete();
                        mRefresh.loadMoreComplete();

                    }

                    @Override
                    public void onComplete() {
                        // The spinners stop here, once the stream has ended, rather than in
                        // onNext.
                        mRefresh.refreshComplete();
                        mRefresh.loadMoreComplete();
                    }
                });
    }


    @Override
    public void onLoadMore() {
        // Clears the end flag before asking for mPage. The reply sets the flag again if this page
        // is short.
        mAdapter.isAllData = false;
        requestLearnRecord();
    }

    @Override
    public void onRefresh() {
        // Back to page 1, so the reply clears the list instead of appending to it.
        mPage = 1;
        requestLearnRecord();

    }


}
