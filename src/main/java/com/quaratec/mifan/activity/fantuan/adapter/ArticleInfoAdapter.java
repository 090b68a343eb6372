/*
 * Feeds a RecyclerView that shows one article followed by its comments. getItemViewType fixes the
 * positions: 0 is the article header, 1 is a separator title, the last is a footer, and everything
 * between maps to mList at position - 2. setmList and setmArticleModel must be called before the
 * adapter is attached, because counting and binding read both without null checks. Tapping a
 * comment opens CommentActivity, and this requires mContext to be an Activity.
 */
package com.quaratec.mifan.activity.fantuan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.fantuan.CommentActivity;
import com.quaratec.mifan.activity.fantuan.holder.ArticleInfoTitleHolder;
import com.quaratec.mifan.activity.fantuan.holder.CommentInfoHolder;
import com.quaratec.mifan.activity.fantuan.holder.FantuanInfoHolder;
import com.quaratec.mifan.fragment.classroom.holder.RecommondFooterHolder;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.ArticleModel;
import com.quaratec.mifan.model.CommentModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArticleInfoAdapter extends RecyclerView.Adapter<ViewHolder> {

	/**
	 * getItemViewType returns these codes and onCreateViewHolder branches on them; TYPE_NORMAL
	 * marks comment rows.
	 */
	public static final int TYPE_HEADER = 0; //说明是头布局
	public static final int TYPE_FOOTER = 1; //说明是底部
	public static final int TYPE_NORMAL = 2; //说明是普通样式
	public static final int TYPE_SEP_TITLE = 3; //说明是分隔标题
	protected LayoutInflater inflater;
	private List<CommentModel> mList;
	private Context mContext;
	// 头布局
	private View mHeaderView;
	
    private View mFooterView;

	private View mTitleTextView;
	private ArticleModel mArticleModel;
	/**
	 * Set from outside: when true the footer row's layout is shown, otherwise it is hidden.
	 */
	public boolean isAllData;

	public ArticleInfoAdapter(Context context) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The header, separator and footer views are inflated once and cached in fields, so each
		// later holder of those types wraps the same View. Only comment rows are freshly inflated
		// each time.
		ViewHolder holder;
		if (viewType == TYPE_HEADER) {
			if(mHeaderView == null) {
				this.mHeaderView = inflater.inflate(R.layout.item_fantuan_info, parent, false);
			}
			holder = new FantuanInfoHolder(mContext, mHeaderView);
		} else if(viewType == TYPE_SEP_TITLE){
			if(mTitleTextView == null) {
				this.mTitleTextView = inflater.inflate(R.layout.item_article_info_title, parent, false);
			}
			holder = new ArticleInfoTitleHolder(mContext, mTitleTextView);
		} else if (viewType == TYPE_FOOTER){
			if(mFooterView == null) {
				this.mFooterView = inflater.inflate(R.layout.listitem_footer, parent, false);
			}
			holder = new RecommondFooterHolder(mContext, mFooterView);
		} else {
			final View view = inflater.inflate(R.layout.item_comment_info, parent, false);
			holder = new CommentInfoHolder(mContext, view);
		}
		return holder;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if(holder instanceof FantuanInfoHolder) {
			// The article's createTime is expected as yyyy-MM-dd HH:mm:ss and is shown without
			// seconds. If parsing fails, the stack trace is printed and both the time and the
			// content text keep their previous values, while the avatar, images and name are still
			// bound.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat newFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        Date createData = null;
			FantuanInfoHolder fantuanInfoHolder = (FantuanInfoHolder)holder;
			try {
				createData = formatter.parse(mArticleModel.getCreateTime());
		        String timeStr = newFmt.format(createData);
		        fantuanInfoHolder.mTimeTextView.setText(timeStr);
		        fantuanInfoHolder.mContentTextView.setText(mArticleModel.getContent());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Glide.with(mContext).load(mArticleModel.getFkUserAvatar()).into(fantuanInfoHolder.mAvatarImageView);
			// The image layout receives the whole model and its isShowAll flag before the URL
			// list.
			fantuanInfoHolder.layout.setExtendData(mArticleModel);
			fantuanInfoHolder.layout.setIsShowAll(mArticleModel.isShowAll);
			fantuanInfoHolder.layout.setUrlList(mArticleModel.getUrlList());//设置图片资源
	        fantuanInfoHolder.mUsernameTextView.setText(mArticleModel.getFkUserName());
		} else if(holder instanceof ArticleInfoTitleHolder) {
			//头部分割线
		} else if(holder instanceof CommentInfoHolder) {
		    // The two fixed rows before the comments make the index position - 2, so position 2
		    // shows comment 0.
		    final CommentModel commentModel = mList.get(position - 2);
			// Same format rule as the header: a parse failure leaves this row's time and content
			// unchanged.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat newFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        Date createData = null;
	        CommentInfoHolder commentInfoHolder = (CommentInfoHolder)holder;
			try {
				createData = formatter.parse(commentModel.getCreateTime());
		        String timeStr = newFmt.format(createData);
		        commentInfoHolder.mTimeTextView.setText(timeStr);
		        commentInfoHolder.mContentTextView.setText(commentModel.getContent());
			} catch (ParseException e) {
				e.printStackTrace();
			}
            Glide.with(mContext).load(commentModel.getFkUserAvatar()).into(commentInfoHolder.mAvatarImageView);
			commentInfoHolder.mUsernameTextView.setText(commentModel.getFkUserName());
			// The click opens CommentActivity with request code 1001. It passes the article, the
			// comment tid converted to a String and the commenter's name, and casts mContext to
			// Activity for startActivityForResult.
			commentInfoHolder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CommentActivity.class);
					intent.putExtra("ArticleModel", mArticleModel);
					intent.putExtra("fkCommentTid", "" + commentModel.getTid());
					intent.putExtra("fkCommentUserName", commentModel.getFkUserName());
					((Activity)mContext).startActivityForResult(intent, 1001);
				}
			});
		} else if(holder instanceof RecommondFooterHolder) {
			RecommondFooterHolder recommondFooterHolder = (RecommondFooterHolder)holder;
			if(isAllData) {
				recommondFooterHolder.mLinearLayout.setVisibility(View.VISIBLE);
			} else {
				recommondFooterHolder.mLinearLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		// The count is the list size plus three fixed rows. With 4 comments it is 7: positions 2
		// to 5 are comments and 6 is the footer. An empty list gives 3. mList must be non-null,
		// since the return below calls size() on it.
		if(mList != null && mList.size() == 0) {
			return 3;
		}
		return mList.size() + 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = TYPE_NORMAL;
		if(position == 0) {
			type = TYPE_HEADER;
		} else if(position == 1){
			type = TYPE_SEP_TITLE;
		} else if(position == getItemCount() - 1){
			type = TYPE_FOOTER;
		}

		return type;
	}

	public void setmList(List<CommentModel> mList) {
		this.mList = mList;
	}

	public void setmArticleModel(ArticleModel articleModel) {
		this.mArticleModel = articleModel;
	}
}
