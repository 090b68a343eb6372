/*
 * Base RecyclerView holder that keeps the context, item view, an optional view type and a click
 * listener for its subclasses, each of which binds data by implementing onBindViewHolder.
 */
package com.quaratec.mifan.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class ViewHolder<T> extends RecyclerView.ViewHolder {
    public Context mContext;
    public View mView;
    public int viewType;
    public ItemClickListener itemClickListener;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        this.mView = itemView;
    }

    /**
     * Use this constructor to record a view type; with the two-argument constructor viewType stays
     * 0.
     */
    public ViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        this.mContext = context;
        this.mView = itemView;
        this.viewType = viewType;
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the whole list along with a position, so each subclass picks its own item out of
     * datas.
     */
    public abstract void onBindViewHolder(List<T> datas, int pos);


}
