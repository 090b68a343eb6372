/*
 * Shows learning-record rows with one extra footer row that always comes last. The owning fragment
 * fills the shared list and sets the public isAllData flag. On each footer bind, that flag decides
 * whether the footer's end-of-list layout is visible. Rows open course detail for type 1 or the
 * album screen otherwise, and each row's exam button opens the exam screen with the record's tid
 * and title.
 */
package com.quaratec.mifan.fragment.classroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratec.mifan.R;
import com.quaratec.mifan.fragment.classroom.holder.LearnRecordHolder;
import com.quaratec.mifan.fragment.classroom.holder.RecommondFooterHolder;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.holder.ItemClickListener;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.bo.LearnAlbumBo;

import java.util.List;

public class LearnRecordAdapter extends RecyclerView.Adapter<ViewHolder> {


    /**
     * 头部视图类型
     */
    public static final int TYPE_HEADER = 0;
    /**
     * 底部视图类型
     */
    public static final int TYPE_FOOTER = 1;
    /**
     * 普通视图类型
     */
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_SEP_TITLE = 3;


    public LearnRecordAdapter(Activity context, List<LearnAlbumBo> list, int screenWidth) {
        mContext = context;
        mList = list;
        this.screenWidth = screenWidth;
        inflater = LayoutInflater.from(context);
    }

    private Activity mContext;

    private View mHeaderView;
    private View mTitleTextView;
    private List<LearnAlbumBo> mList;
    /**
     * Set by the owner when the last page has arrived. It is read only when the footer row is
     * bound, so a change shows after the next notify.
     */
    public boolean isAllData;
    private int screenWidth;
    protected LayoutInflater inflater;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        if (viewType == TYPE_FOOTER) {
            // The footer view is inflated once, against the parent, and reused for later footer
            // holders.
            if (null == mFooterView) {
                mFooterView = inflater.inflate(R.layout.listitem_footer, parent, false);
            }
            viewHolder = new RecommondFooterHolder(mContext, mFooterView);
        } else {//TYPE_NORMAL
            // Inflated with the parent but not attached, so the row keeps layout params suited to
            // the RecyclerView.
            View convertView = inflater.inflate(R.layout.item_learn_record, parent, false);
            viewHolder = new LearnRecordHolder(mContext, convertView, screenWidth);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (holder instanceof RecommondFooterHolder) {
            RecommondFooterHolder recommondFooterHolder = (RecommondFooterHolder) holder;
            // The footer row stays in place; only its inner layout is shown or hidden.
            if (isAllData) {
                recommondFooterHolder.mLinearLayout.setVisibility(View.VISIBLE);
            } else {
                recommondFooterHolder.mLinearLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof LearnRecordHolder) {
            LearnRecordHolder learnRecordHolder = (LearnRecordHolder) holder;
            // The item is captured once here, so both click listeners act on the record bound at
            // this position.
            final LearnAlbumBo learnAlbumBo = mList.get(position);
            holder.onBindViewHolder(mList, position);
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onClickListener(View view) {
                    long albumTid = 0;
                    if (null != learnAlbumBo) {
                        albumTid = learnAlbumBo.getTid();
                        String title = learnAlbumBo.getTitle();
                    }
                    if (learnAlbumBo.getType() == 1) {
                        OpenActivityHandler.OpenCourseDetailActivity(mContext, albumTid, 2);
                    } else {
                        OpenActivityHandler.OpenAlbumActivity(mContext, albumTid, 3);
                    }
                }
            });
            // The exam button has its own listener, separate from the row click.
            learnRecordHolder.mExamBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long albumTid = 0;
                    String title = "";
                    if (null != learnAlbumBo) {
                        albumTid = learnAlbumBo.getTid();
                        title = learnAlbumBo.getTitle();
                    }
                    OpenActivityHandler.OpenCourseExamActivity(mContext, albumTid, title);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (null != mList && mList.size() == 0) {
        }
        // Count is always the rows plus one footer, so an empty list shows just the footer and 10
        // rows give 11.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        int ret = TYPE_NORMAL;

        // The last position is the footer; every earlier one is a record row.
        if (position == (getItemCount() - 1)) {
            ret = TYPE_FOOTER;
        }

        return ret;
    }


    /**
     * Created lazily in onCreateViewHolder for the first footer row.
     */
    private View mFooterView;

}
