/*
 * Builds the home list from a fixed banner row at position 0 followed by one row per HomeAlbumVo.
 * Each entry that carries a DictModel becomes a section header, and the rest become album rows
 * that open course detail or the album screen when tapped. Because of the banner row, the list
 * index is position minus 1 in getItemViewType, onBindViewHolder and the click handler, and
 * getItemCount is the list size plus 1.
 */
package com.quaratec.mifan.fragment.classroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratec.mifan.R;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.fragment.classroom.holder.AlbumHeaderHolder;
import com.quaratec.mifan.fragment.classroom.holder.AlbumHolder;
import com.quaratec.mifan.fragment.classroom.holder.HomeTopHolder;
import com.quaratec.mifan.fragment.classroom.holder.RecommondFooterHolder;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.holder.ItemClickListener;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.AlbumModel;
import com.quaratec.mifan.model.DictModel;
import com.quaratec.mifan.model.bo.HomeAlbumVo;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<ViewHolder> {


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
    public static final int TYPE_BANNER = 4;

    public HomeAdapter(Activity context, List<HomeAlbumVo> list, int screenWidth) {
        mContext = context;
        mList = list;
        this.screenWidth = screenWidth;
    }

    /**
     * Stores the banner list given by the caller. The banner row itself is bound from the app
     * config in CacheCenter.
     */
    public void addBannerData(List<DictModel> list) {
        mBannerList = list;
    }

    private Activity mContext;

    private View mHeaderView;
    private View mFooterView;
    private List<HomeAlbumVo> mList;
    private List<DictModel> mBannerList;
    private int screenWidth;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Banner, section header, footer (only while a footer view is set) and album rows each get
        // their own holder; album is the default.
        if (viewType == TYPE_BANNER) {
            return new HomeTopHolder(mContext, LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_home_top, null), screenWidth);
        }
        if (viewType == TYPE_HEADER) {
            return new AlbumHeaderHolder(mContext, LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_album_header, null), screenWidth);
        }
        if (null != mFooterView && viewType == TYPE_FOOTER) {
            return new RecommondFooterHolder(mContext, mFooterView);
        }

        return new AlbumHolder(mContext, LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_album, null), screenWidth);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder instanceof AlbumHolder) {
            // position - 1 skips the banner row. With [section, album, album], the album at
            // position 2 reads index 1.
            holder.onBindViewHolder(mList, position - 1);
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onClickListener(View view) {
                    int listSize = mList.size();
                    // Guards the shifted index so a click never reads before the start or past the
                    // end of the list.
                    if (position > 0 && position <= listSize) {
                        HomeAlbumVo homeAlbumVo = mList.get(position - 1);
                        if (homeAlbumVo.getAlbumModel() != null) {
                            AlbumModel model = homeAlbumVo.getAlbumModel();
                            int albumTid = model.tid;
                            String title = model.title;
                            if (model.type == 1) {
                                OpenActivityHandler.OpenCourseDetailActivity(mContext, albumTid, 2);
                            } else {
                                OpenActivityHandler.OpenAlbumActivity(mContext, albumTid, 3);
                            }
                        }
                    }
                }
            });
        } else if (holder instanceof AlbumHeaderHolder) {
            holder.onBindViewHolder(mList, position - 1);
        } else if (holder instanceof HomeTopHolder) {
            // The banner row reads the home banners from the app config in CacheCenter, not from
            // mBannerList.
            holder.onBindViewHolder(CacheCenter.getInstance().getAppConfigModel().getHomeBanners(), position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the banner, so an empty list still shows it.
        return mList.size() + 1;
    }



    @Override
    public int getItemViewType(int position) {
        int ret = TYPE_NORMAL;

        if (position == 0) {
            ret = TYPE_BANNER;
        } else {
            // With the list [section, album, album], the banner is at 0, the header at 1 and album
            // rows at 2 and 3, and the count is 4.
            HomeAlbumVo homeAlbumVo = mList.get(position - 1);//这里滤过第一个
            DictModel dictModel = homeAlbumVo.getDictModel();
            if (dictModel != null) {
                //头部
                ret = TYPE_HEADER;
            } else {
                ret = TYPE_NORMAL;
            }
        }
        return ret;
    }

}
