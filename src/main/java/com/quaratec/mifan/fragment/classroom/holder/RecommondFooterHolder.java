/*
 * Holds the footer row of the recommend list. It only looks up the linearLayout child of the
 * footer view, and binding does nothing, so the footer shows whatever that view already contains.
 * mLinearLayout is public, so code outside the holder can reach it.
 */
package com.quaratec.mifan.fragment.classroom.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.HomeModel;

import java.util.List;

public class RecommondFooterHolder extends ViewHolder<HomeModel.BannersBean> implements View.OnClickListener {

    public LinearLayout mLinearLayout;

    public RecommondFooterHolder(Context context, View view) {
        super(context,view);

        // itemView is the footer view handed to super, so the lookup finds the child inside it.
        mLinearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBindViewHolder(List<HomeModel.BannersBean> bannerList, int position) {

    }
}
