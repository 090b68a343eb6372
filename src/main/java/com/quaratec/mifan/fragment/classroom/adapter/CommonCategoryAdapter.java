/*
 * Lists AlbumModel items in a RecyclerView, with an optional footer view as the last row.
 * getItemCount and getItemViewType count the footer only while mFooterView is set, and
 * onCreateViewHolder wraps that same view in a RecommondFooterHolder. Tapping a row opens course
 * detail for type 1 and the album screen for any other type.
 */
package com.quaratec.mifan.fragment.classroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.course.CourseDetailActivity;
import com.quaratec.mifan.fragment.classroom.holder.CommonCategoryHolder;
import com.quaratec.mifan.fragment.classroom.holder.RecommondFooterHolder;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.holder.ItemClickListener;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.AlbumModel;

import java.util.List;

public class CommonCategoryAdapter extends RecyclerView.Adapter<ViewHolder> {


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

    /**
     * albumList is kept by reference, so the owner changes it and then notifies the adapter.
     */
    public CommonCategoryAdapter(Activity context, List<AlbumModel> albumList, int screenWidth) {
        mContext = context;
        mAlbumList = albumList;
        this.screenWidth = screenWidth;
    }

    private Activity mContext;

    private View mFooterView;
    private List<AlbumModel> mAlbumList;
    private int screenWidth;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer holder wraps the one view passed to setFooterView rather than inflating a new
        // one.
        if (null != mFooterView && viewType == TYPE_FOOTER) {
            return new RecommondFooterHolder(mContext, mFooterView);
        }

        // Every other view type gets an album row sized with screenWidth.
        return new CommonCategoryHolder(mContext, LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_album, null), screenWidth, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder instanceof CommonCategoryHolder) {
            holder.onBindViewHolder(mAlbumList, position);
        }
        // The listener captures position as bound, and the AlbumModel type at that index picks
        // which screen opens.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClickListener(View view) {
                AlbumModel albumModel = mAlbumList.get(position);
                if (albumModel.type == 1) {
                    OpenActivityHandler.OpenCourseDetailActivity(mContext, mAlbumList.get(position).tid, CourseDetailActivity.ENTRY_TYPE_COMMON_LIST_ITEM);
                } else {
                    OpenActivityHandler.OpenAlbumActivity(mContext, mAlbumList.get(position).tid, CourseDetailActivity.ENTRY_TYPE_COMMON_LIST_ITEM);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Count is the albums plus one for a footer. For example, 5 albums with a footer gives 6,
        // and an empty list with a footer gives 1.
        int ret = 0;
        if (null != mAlbumList && mAlbumList.size() > 0) {
            ret = mAlbumList.size();
        }

        if (null != mFooterView) {
            ret++;
        }
        return ret;
    }


    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterView(View mFooterView) {
        this.mFooterView = mFooterView;
        // The position is taken after the footer is stored. With 5 albums the count is 6, so the
        // insert is reported at 5, the footer's slot.
        int pos = 0;
        int count = getItemCount();
        if (count > 0) {
            pos = count - 1;
        }
        notifyItemInserted(pos);
    }

    /**
     * Hides or shows the footer without changing the row count.
     */
    public void setFootViewVisiable(int visiable) {
        if (null != mFooterView) {
            mFooterView.setVisibility(visiable);
        }
    }

    @Override
    public int getItemViewType(int position) {

        int ret = TYPE_NORMAL;

        // The footer is only the last position, and only while a footer view is set.
        if (position == (getItemCount() - 1) && null != mFooterView) {
            ret = TYPE_FOOTER;
        }

        return ret;
    }
}
