/*
 * Shows an article's comments in a paged list and lets the article's author delete it. onCreate
 * reads the ArticleModel extra, wires the list and refresh layout, and loads page 1. Pulling down
 * calls onRefresh, which restarts at page 1; pulling up calls onLoadMore, which fetches the page
 * held in mPage. The activity shares mList with ArticleInfoAdapter, so requestCommnetList edits
 * that list in place and then notifies the adapter. Both returning from CommentActivity and
 * deleting the article signal a reload through the REFRESH_TYPE extra set to Refresh.
 */
package com.quaratec.mifan.activity.fantuan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.activity.fantuan.adapter.ArticleInfoAdapter;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestArticleManager;
import com.quaratec.mifan.model.ArticleModel;
import com.quaratec.mifan.model.CommentModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情列表
 */

public class ArticleInfoActivity extends BusinessActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {

	private TitleView mTitleView;
	private RecyclerView mCanContentView;
	private CanRefreshLayout mRefresh;
	private TextView mCommentView;

	private ArticleInfoAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;

	/**
	 * This is the same list object the adapter shows; it is cleared and appended to, never
	 * replaced.
	 */
	private List<CommentModel> mList;
	/**
	 * Next page to request, starting at 1; it advances only after a full page arrives.
	 */
	int mPage;

	ArticleModel mArticleModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_info);
		mList = new ArrayList<>();

		// Every request below reads this article's tid, so the screen expects the caller to pass
		// this extra.
		mArticleModel = (ArticleModel) getIntent().getSerializableExtra("ArticleModel");

		mPage = 1;
		initView();
		requestCommnetList();
	}

	private void initView() {
		mTitleView = findViewById(R.id.titleView);
		mTitleView.setOnTitleViewClickListener(this);

		mCanContentView = findViewById(R.id.can_content_view);

		mCommentView = findViewById(R.id.commentBtn);
		mCommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LUtils.i("点击了评论");
				Intent intent = new Intent(mActivity, CommentActivity.class);
				intent.putExtra("ArticleModel", mArticleModel);
				// Request code 1001 lets onActivityResult recognise this result and reload the
				// comments after one is posted.
				startActivityForResult(intent, 1001);
			}
		});

		mLayoutManager = new LinearLayoutManager(this);
		mCanContentView.setLayoutManager(mLayoutManager);

		mAdapter = new ArticleInfoAdapter(this);
		mAdapter.setmList(mList);
		mAdapter.setmArticleModel(mArticleModel);
		mCanContentView.setAdapter(mAdapter);

		mRefresh = findViewById(R.id.refresh);
		mRefresh.setOnLoadMoreListener(this);
		mRefresh.setOnRefreshListener(this);
		mRefresh.setStyle(CanRefreshLayout.UPPER,CanRefreshLayout.UPPER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a Refresh answer from CommentActivity reloads; any other result leaves the list as
		// it is.
		if(resultCode == RESULT_OK && requestCode == 1001) {
			String refreshType = data.getStringExtra("REFRESH_TYPE");

			if(refreshType != null && refreshType.equals("Refresh")) {
				onRefresh();
			}

		}
	}

	@Override
	public void onTvRightClick(View view) {
		super.onTvRightClick(view);

		// A signed-out user gets no message, and the tap is ignored.
		if(CacheCenter.getInstance().isLogin() == false) {
			return;
		}

		String accessToken = CacheCenter.getInstance().getToken();
		UserModel userModel = CacheCenter.getInstance().getUserModel();

		// Only the article's author may delete it; anyone else sees a toast.
		if(mArticleModel.getFkUserTid() != userModel.getTid()) {
			TUtils.showShort(mContext, "只能删除自己发布的文章");
			return;
		}

		String articleTid = "" + mArticleModel.getTid();

		if (!NetWorkUtils.isNetConnect(mActivity)) {
			TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
		} else {
			Observable<BaseResponseBean<ArticleModel>> observable = Observable.wrap(RequestArticleManager.getInstance().requestDelete(mContext, accessToken, articleTid));
			observable.subscribe(new Observer<BaseResponseBean<ArticleModel>>() {
				@Override
				public void onSubscribe(Disposable d) {

				}

				@Override
				public void onNext(BaseResponseBean<ArticleModel> articleModelBaseResponseBean) {
					// The result asks the opening screen, through REFRESH_TYPE, to reload before
					// this screen closes.
					Intent intent = new Intent();
					intent.putExtra("REFRESH_TYPE", "Refresh");
					setResult(RESULT_OK, intent);

					finish();
					TUtils.showShort(mContext, "文章删除成功");
				}

				@Override
				public void onError(Throwable e) {
					TUtils.showShort(mContext, e.getMessage());
				}

				@Override
				public void onComplete() {

				}
			});
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Clears the adapter's all-loaded flag while the next page is requested.
		mAdapter.isAllData = false;
		requestCommnetList();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		mPage = 1;
		requestCommnetList();
	}

	private void requestCommnetList() {
		int limit = Keys.DEFAULT_PAGE;

		// Page 1 means a fresh load: the old comments are removed at once and load-more is turned
		// back on, since an earlier load may have turned it off.
		if (mPage == 1) {
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mRefresh.setLoadMoreEnabled(true);
		}

		String accessToken = CacheCenter.getInstance().getToken();
		String articleTid = "" + mArticleModel.getTid();

		if (!NetWorkUtils.isNetConnect(mActivity)) {
			TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
			// Both spinners are stopped so the layout does not wait for a request that never
			// starts.
			mRefresh.refreshComplete();
			mRefresh.loadMoreComplete();
		} else {
			Observable<BaseResponseArrayBean<CommentModel>> observable = Observable.wrap(RequestArticleManager.getInstance().requestCommentList(mContext, accessToken, articleTid, "" + limit, "" + mPage));
			observable.subscribe(new Observer<BaseResponseArrayBean<CommentModel>>() {
				@Override
				public void onSubscribe(Disposable d) {

				}

				@Override
				public void onNext(BaseResponseArrayBean<CommentModel> commentModelBaseResponseArrayBean) {
					List<CommentModel> commentList = commentModelBaseResponseArrayBean.getData();

					if (commentList != null && commentList.size() > 0) {
						mList.addAll(commentList);
					}

					// A full page means more may follow. With a page size of 10, ten results move
					// mPage from 1 to 2, while four results end paging. If the last page is
					// exactly full, the next request returns fewer and ends paging then.
					if (commentList != null && commentList.size() == limit) { // 有下一页
						mPage++;
						mAdapter.isAllData = false;
					} else { // 加载全部
						mRefresh.setLoadMoreEnabled(false);
						mAdapter.isAllData = true;
					}
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onError(Throwable e) {
					LUtils.e(e);
					// Errors are only logged: the spinners stop and mPage is unchanged, so the
					// next load-more asks for the same page again.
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

}
