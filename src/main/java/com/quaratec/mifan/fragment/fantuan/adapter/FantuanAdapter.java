/*
 * Backs a RecyclerView of groups with one FantuanHolder per row, and treats the list's last
 * element as an add tile rather than a normal entry. Binding hands the whole list and the position
 * to the holder, then installs a click listener. For the last position that listener opens the add
 * screen; for every other position it opens the detail screen with that element.
 */
package com.quaratec.mifan.fragment.fantuan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratec.mifan.R;
import com.quaratec.mifan.fragment.fantuan.holder.FantuanHolder;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.holder.ItemClickListener;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.FantuanModel;

import java.util.List;

public class FantuanAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Shared with each holder on bind. Because the last element is the add tile, a list of n
     * elements shows n-1 real entries followed by the tile.
     */
    private List<FantuanModel> mFantuanModelList;
    private Activity mContext;
    /**
     * Not used here; it is only passed through to every holder it creates.
     */
    private int screenWidth;

    public FantuanAdapter(List<FantuanModel> mFantuanModelList, Activity mContext, int screenWidth) {
        this.mFantuanModelList = mFantuanModelList;
        this.mContext = mContext;
        this.screenWidth = screenWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Activity is given to the holder for image loading and click handling, while the
        // inflater takes the parent's context.
        return new FantuanHolder(mContext, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fantuan, null), screenWidth, false);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only FantuanHolder rows are bound; any other holder type would be left unfilled and
        // without a click listener.
        if(holder instanceof FantuanHolder){
            holder.onBindViewHolder(mFantuanModelList, position);

            // A new listener is made on each bind and captures that bind's position. The holder
            // reads it only when clicked, so setting it after the holder's bind still takes
            // effect.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onClickListener(View view) {
                    // The range is checked against the list size at click time, so get() stays in
                    // bounds if the list shrank after binding. Example: with 4 elements, position
                    // 3 opens the add screen and positions 0 to 2 open details.
                    if(position >= 0 && position < mFantuanModelList.size()) {
                        if (position == mFantuanModelList.size() - 1) {
                            System.out.println("点击了新添加");
                            OpenActivityHandler.OpenFantuanAddActivity(mContext);
                        } else {
                            FantuanModel fantuanModel = mFantuanModelList.get(position);
                            System.out.println("点击了进入详情");
                            OpenActivityHandler.OpenFantuanInfoActivity(mContext, fantuanModel);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // A null list counts as empty, so onBindViewHolder, which reads the list without a null
        // check, is never reached in that case.
        if (mFantuanModelList != null && mFantuanModelList.size() > 0) {
            count = mFantuanModelList.size();
        }
        return count;
    }

}
