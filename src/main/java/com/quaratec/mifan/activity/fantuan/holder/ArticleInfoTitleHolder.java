/*
 * Finds the title text view of an article row once, when the holder is built, and keeps it in a
 * public field; it plugs into the shared ViewHolder base typed on ArticleModel.
 */
package com.quaratec.mifan.activity.fantuan.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.ArticleModel;

import java.util.List;

public class ArticleInfoTitleHolder extends ViewHolder<ArticleModel> implements View.OnClickListener {

    public TextView mTitleTextView;

    public ArticleInfoTitleHolder(Context context, View itemView) {
        super(context, itemView);

        // The lookup runs once per holder, so rebinding a recycled row reuses this reference
        // without searching the view tree again.
        mTitleTextView = itemView.findViewById(R.id.titleTextView);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(List<ArticleModel> typeList, int position) {
    }
}
