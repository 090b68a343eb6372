/*
 * Drives a RecyclerView of recommended entries that may have one optional header row above them
 * and one optional footer row below. getItemViewType picks header, footer or normal from the
 * position, onCreateViewHolder turns that type into a head, footer or item holder, and
 * onBindViewHolder feeds the banner list to the head holder and the recommend list to item
 * holders, attaching click handlers that navigate. getItemCount adds one row for each attached
 * header or footer view, which shifts every list item down by one when a header exists. The banner
 * list is read only when the head row binds, so addBannerData has to be called before that bind.
 */
package com.quaratec.mifan.fragment.classroom.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.course.CourseDetailActivity;
import com.quaratec.mifan.fragment.classroom.holder.RecommondFooterHolder;
import com.quaratec.mifan.fragment.classroom.holder.RecommondHeadHolder;
import com.quaratec.mifan.fragment.classroom.holder.RecommondHolder;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.holder.ItemClickListener;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.manager.JumpManager;
import com.quaratec.mifan.model.HomeModel;

import java.util.List;

public class RecommondAdapter extends RecyclerView.Adapter<ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    private View mHeaderView;
    private View mFooterView;
    private List<HomeModel.RecommondBean> mRecommondList;
    private List<HomeModel.BannersBean> mBannerList;
    private Activity mContext;
    private int screenWidth;

    public RecommondAdapter(Activity context, List<HomeModel.RecommondBean> recommondList, int screenWidth) {
        mContext = context;
        mRecommondList = recommondList;
        this.screenWidth = screenWidth;
    }

    public void addBannerData(List<HomeModel.BannersBean> bannerList) {
        mBannerList = bannerList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the single views given to setHeaderView and setFooterView
        // instead of inflating new layouts.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new RecommondHeadHolder(mContext, mHeaderView);
        }
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new RecommondFooterHolder(mContext, mFooterView);
        }
        // Every other type gets a newly inflated item row, and the holder is told whether a header
        // exists. Inflating with a null parent means the item root's layout_ attributes are not
        // applied.
        return new RecommondHolder(mContext, LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_recommond, null), screenWidth, mHeaderView != null);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder instanceof RecommondHeadHolder) {
            // The head holder receives the whole banner list together with the adapter position,
            // which is 0 for the header row.
            holder.onBindViewHolder(mBannerList, position);
            RecommondHeadHolder headHolder = (RecommondHeadHolder) holder;
            headHolder.setOnPageClickListener(new RecommondHeadHolder.OnPageClickListener() {
                @Override
                public void onPageItemClick(HomeModel.BannersBean bannerBean, int position) {
                    Bundle params = new Bundle();
                    // The extra records which entry point opened the detail screen, and the
                    // banner's extendData decides where JumpManager navigates.
                    params.putInt("INTENT_EXTRA_2",CourseDetailActivity.ENTRY_TYPE_RECOMMON_BANNER);
                    JumpManager.jumpByData(mContext, bannerBean.getExtendData(),params);
                }
            });
        }else if(holder instanceof  RecommondHolder) {
            // Item holders receive the raw adapter position rather than the list index; the holder
            // was built with the header flag in onCreateViewHolder.
            holder.onBindViewHolder(mRecommondList,position);
            // The listener is created on each bind, so it captures this bind's final position.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onClickListener(View view) {

                    // albumTid stays 0 unless index is in 0..count-1. For example, with a header and
                    // 3 items, positions 1..3 map to indexes 0..2.
                    int albumTid = 0;
                    int count = mRecommondList.size();
                    // a header takes position 0, so list items then sit at position - 1
                    int index = mHeaderView != null ? position - 1 : position;
                    if (index >= 0 && index < count) {
                        albumTid = mRecommondList.get(index).getTid();
                        mRecommondList.get(index).getTitle();
                    }

                    HomeModel.RecommondBean bean = mRecommondList.get(index);
                    // Type 1 opens course detail with the recommend-item entry type; any other
                    // type opens the album screen with entry value 3.
                    if(bean.getType() == 1) {
                        OpenActivityHandler.OpenCourseDetailActivity(mContext,albumTid,CourseDetailActivity.ENTRY_TYPE_RECOMMON_ITEM);
                    }else{
                        OpenActivityHandler.OpenAlbumActivity(mContext,albumTid,3);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows, so a header and a footer can still be shown on
        // their own.
        int count = (mRecommondList == null || mRecommondList.size() <= 0) ? 0 : mRecommondList.size();
        if (mHeaderView != null) {
            count++;
        }
        if (mFooterView != null) {
            count++;
        }

        return count;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Announces the header as a new row at position 0, which shifts every existing row down by
        // one.
        notifyItemInserted(0);
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        // getItemCount already includes the new footer, so its row is count - 1. For example, a
        // header, 2 items and a footer give 4, and position 3 is notified.
        int count = this.getItemCount();
        int pos = (count>0) ? count-1 : 0;
        notifyItemInserted(pos);
    }

    public void setFootViewVisiable(int visiable){
        if(mFooterView != null) {
            // Expects a View visibility constant such as View.GONE. This hides the footer view but
            // leaves its row in the count.
            mFooterView.setVisibility(visiable);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With a header, a footer and one item the count is 3: 0 is header, 1 normal, 2 footer.
        // Without a header, position 0 is a normal row, or the footer when the list is empty.
        if (position == 0) {
            if (mHeaderView != null) {
                return TYPE_HEADER;
            }
        }
        // This is checked after the header test, so with a header and footer but no items,
        // position 0 stays the header even though position 1 is the last row.
        if (position == this.getItemCount() - 1) {
            if (mFooterView != null) {
                return TYPE_FOOTER;
            }
        }

        return TYPE_NORMAL;
    }
}
