/*
 * Binds a list of RankModel entries to a RecyclerView as numbered rank rows, followed by one
 * footer row. getItemCount always adds one slot for the footer, and getItemViewType gives the last
 * position the footer type. onCreateViewHolder builds every footer holder on one shared inflated
 * view. onBindViewHolder either fills a rank row or shows or hides the footer according to
 * isAllData. setList only swaps the list reference, so the caller must refresh the adapter
 * afterwards.
 */
package com.quaratec.mifan.activity.found.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.found.holder.RankItemHolder;
import com.quaratec.mifan.fragment.classroom.holder.RecommondFooterHolder;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.RankModel;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<ViewHolder> {

    private Context mContext;
    protected LayoutInflater inflater;
    private View mFooterView;
    /**
     * Read only when the footer is bound: true shows the footer's layout, false hides it, so a
     * change shows up on the footer's next bind.
     */
    public boolean isAllData;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    private View mHeaderView;
    private List<RankModel> mList;

    public RankAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        if (viewType == TYPE_FOOTER) {
            // The footer layout is inflated once and kept, so every later footer holder wraps this
            // same view.
            if (mFooterView == null) {
                mFooterView = inflater.inflate(R.layout.listitem_footer, parent, false);
            }
            holder = new RecommondFooterHolder(mContext, mFooterView);
            return holder;
        }

        // Every type other than the footer, including TYPE_NORMAL, gets a rank row.
        View convertView = inflater.inflate(R.layout.view_found_rank, parent, false);
        holder = new RankItemHolder(mContext, convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 尾部
        if (holder instanceof RecommondFooterHolder) {
            RecommondFooterHolder footerViewHolder = (RecommondFooterHolder) holder;
            if (isAllData) {
                footerViewHolder.mLinearLayout.setVisibility(View.VISIBLE);
            } else {
                footerViewHolder.mLinearLayout.setVisibility(View.GONE);
            }
        }
        else if (holder instanceof RankItemHolder) {
            // Positions map straight to list indices because the footer is always last: with three
            // items, positions 0 to 2 are rows and 3 is the footer.
            RankModel rankModel = this.mList.get(position);
            // Copied to a final String so the click listener below can capture it.
            final String fkFantuanTid = rankModel.getFkFantuanTid() + "";
            RankItemHolder rankItemHolder = (RankItemHolder) holder;
            Glide.with(mContext)
                    .load(rankModel.getImageUrl())
                    .into(rankItemHolder.headImageView);
            // The displayed rank is one-based: position 0 shows "1".
            rankItemHolder.rankTextView.setText((position+1) + "");
            rankItemHolder.ftTitleTextView.setText(rankModel.getFkFantuanTitle());
            rankItemHolder.infoTextView.setText(rankModel.getFkFantuanIntro());

            rankItemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast needs the adapter to be built with an Activity context; any other
                    // Context throws ClassCastException on click.
                    OpenActivityHandler.OpenFantuanApplyInfoActivity((Activity) mContext,
                            fkFantuanTid);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty or not yet set list still counts one row, the footer alone.
        if (mList == null || mList.size() == 0) {
            return 1;
        }
        // +1 是尾部
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: three items give a count of 4, so position 3 is the footer; an empty or null
        // list gives a count of 1, so position 0 is the footer.
        if (position == getItemCount() - 1) {
            // 最后一项是尾部
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    public void setList(List<RankModel> _list) {
        this.mList = _list;
    }
}
