/*
 * Feeds a RecyclerView with one fantuan header at position 0, one row per ArticleModel, and a
 * closing footer row, so the item count is the list size plus two. setList and setFantuanModel
 * must be called before the adapter is attached, because getItemCount reads the list and the
 * header bind reads the model. Header and footer views are inflated once and cached in fields, so
 * every later holder of those types wraps the same View. Tapping an article opens its detail
 * screen for a result, which is why the context passed in must be an Activity.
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
import com.quaratec.mifan.activity.fantuan.ArticleInfoActivity;
import com.quaratec.mifan.activity.fantuan.holder.FantuanInfoHeaderHolder;
import com.quaratec.mifan.activity.fantuan.holder.FantuanInfoHolder;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.fragment.classroom.holder.RecommondFooterHolder;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.ArticleModel;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.mifan.model.UserModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FantuanInfoAdapter extends RecyclerView.Adapter<ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    /**
     * Inflated on first use and reused for every header holder created afterwards.
     */
    private View mHeaderView;
    private View mFooterView;
    private Context mContext;
    protected LayoutInflater inflater;
    private FantuanModel mFantuanModel;
    private List<ArticleModel> mList;
    /**
     * Set by the caller; when true the footer's layout is shown on its next bind, otherwise it is
     * hidden.
     */
    public boolean isAllData;

    public FantuanInfoAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<ArticleModel> list) {
        mList = list;
    }

    public void setFantuanModel(FantuanModel model) {
        mFantuanModel = model;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            if (mHeaderView == null) {
                mHeaderView = inflater.inflate(R.layout.item_fantuan_info_header, parent, false);
            }
            return new FantuanInfoHeaderHolder(mContext, mHeaderView);
        }
        if (viewType == TYPE_FOOTER) {
            if (mFooterView == null) {
                mFooterView = inflater.inflate(R.layout.listitem_footer, parent, false);
            }
            return new RecommondFooterHolder(mContext, mFooterView);
        }

        View convertView = inflater.inflate(R.layout.item_fantuan_info, parent, false);
        return new FantuanInfoHolder(mContext, convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof RecommondFooterHolder) {
            RecommondFooterHolder footerHolder = (RecommondFooterHolder) holder;
            if (isAllData) {
                footerHolder.mLinearLayout.setVisibility(View.VISIBLE);
            } else {
                footerHolder.mLinearLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof FantuanInfoHeaderHolder) {
            FantuanInfoHeaderHolder headerHolder = (FantuanInfoHeaderHolder) holder;
            Glide.with(mContext).load(mFantuanModel.getImageUrl()).into(headerHolder.mBgImageView);
            headerHolder.mTitleTextView.setText(mFantuanModel.getTitle());
            Glide.with(mContext).load(mFantuanModel.getFkUserAvatar()).into(headerHolder.mTzAvatarImageView);
            headerHolder.mTitleTextView.setText(mFantuanModel.getTitle());
            headerHolder.mFantuanModel = mFantuanModel;

            // The viewer's own avatar is hidden when the cached user owns the fantuan; INVISIBLE
            // keeps its space in the layout. Otherwise it shows the viewer's avatar.
            UserModel userModel = CacheCenter.getInstance().getUserModel();
            if (userModel.getTid() == mFantuanModel.getFkUserTid().longValue()) {
                headerHolder.mAvatarImageView.setVisibility(View.INVISIBLE);
            } else {
                headerHolder.mAvatarImageView.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(userModel.getAvatarUrl()).into(headerHolder.mAvatarImageView);
            }


        } else if (holder instanceof FantuanInfoHolder) {
            // Position 0 is the header, so article rows are shifted by one: with three articles,
            // positions 1 to 3 read indices 0 to 2.
            final ArticleModel articleModel = mList.get(position - 1);
            // The stored time is parsed with seconds and redisplayed without them; both formats
            // are built anew on each bind.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat newFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            FantuanInfoHolder fantuanInfoHolder = (FantuanInfoHolder) holder;
            try {
                Date createData = formatter.parse(articleModel.getCreateTime());
                String timeStr = newFmt.format(createData);
                fantuanInfoHolder.mTimeTextView.setText(timeStr);
                // Content is set inside the try, so an unparsable create time leaves both the time
                // and the content text showing whatever the recycled row last held.
                fantuanInfoHolder.mContentTextView.setText(articleModel.getContent());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Glide.with(mContext).load(articleModel.getFkUserAvatar()).into(fantuanInfoHolder.mAvatarImageView);
            // The row's layout receives the shared fantuan model, this article's show-all flag and
            // its URL list.
            fantuanInfoHolder.layout.setExtendData(mFantuanModel);
            fantuanInfoHolder.layout.setIsShowAll(articleModel.isShowAll);
            fantuanInfoHolder.layout.setUrlList(articleModel.getUrlList());
            fantuanInfoHolder.mUsernameTextView.setText(articleModel.getFkUserName());
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The article travels as an extra keyed "ArticleModel". The cast below
                    // requires mContext to be an Activity, and 1001 is the request code the result
                    // comes back with.
                    Intent intent = new Intent(mContext, ArticleInfoActivity.class);
                    intent.putExtra("ArticleModel", articleModel);
                    ((Activity)mContext).startActivityForResult(intent, 1001);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        if (mList != null && mList.size() == 0) {
        }
        // One row each for header and footer, so an empty list still yields two rows.
        return mList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // TYPE_HEADER doubles as the header's position 0. With an empty list the count is 2, so
        // position 1 is the footer and no article row is ever bound.
        if (position == TYPE_HEADER) {
            return TYPE_HEADER;
        }

        if (position == (getItemCount() - 1)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }
}
