/*
 * Displays DictModel entries as single-choice items sized from the given screen width. Selection
 * lives in each model's isSelected flag. Tapping a row clears the flag on every model, sets it on
 * the tapped one and redraws the whole list, and FantuanAddHolder renders the result.
 */
package com.quaratec.mifan.activity.fantuan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.fantuan.holder.FantuanAddHolder;
import com.quaratec.mifan.holder.ItemClickListener;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.DictModel;

import java.util.List;

public class FantuanAddAdapter extends RecyclerView.Adapter<ViewHolder>{

    private List<DictModel> mDataList;
    private Activity mContext;
    private int screenWidth;

    public FantuanAddAdapter(List<DictModel> dataList, Activity context, int screenWidth) {
        mDataList = dataList;
        mContext = context;
        this.screenWidth = screenWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets the activity, the screen width and false. The item is inflated with no
        // parent, so the layout_ parameters on its XML root are not applied.
        return new FantuanAddHolder(mContext,LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fantuan_add, null),
                screenWidth, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if(holder instanceof FantuanAddHolder) {
            ((FantuanAddHolder) holder).onBindViewHolder(mDataList, position);
        }
        // A listener is attached again on every bind and captures that bind's position, which
        // picks the tapped model out of mDataList.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClickListener(View view) {
                System.out.println("点击了类型");
                DictModel model = mDataList.get(position);
                clearn();
                model.isSelected = true;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        int itemCount = 0;
        if(mDataList != null && mDataList.size() > 0){
            itemCount = mDataList.size();
        }
        return itemCount;
    }

    private void clearn() {
        for(DictModel model : mDataList) {
            model.isSelected = false;
        }
    }
}
