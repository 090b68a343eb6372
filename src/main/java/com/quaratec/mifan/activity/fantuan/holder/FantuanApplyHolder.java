/*
 * Holds the views of a membership application row: applicant name, status, time, group title, and
 * refuse and agree buttons. All of them are found once in the constructor and kept in public
 * fields, so code outside the holder can reach them.
 */
package com.quaratec.mifan.activity.fantuan.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.ArticleModel;

import java.util.List;

public class FantuanApplyHolder extends ViewHolder<ArticleModel> implements View.OnClickListener {

    public TextView mUsernameTextView;
    public TextView mStatusTextView;
    public TextView mTimeTextView;
    public TextView mRefuseBtn;
    public TextView mArgeeBtn;
    public TextView mFtTitleTextView;


    public FantuanApplyHolder(Context context, View itemView) {
        super(context, itemView);

        mUsernameTextView = itemView.findViewById(R.id.usernameTextView);
        mStatusTextView = itemView.findViewById(R.id.statusTextView);
        mTimeTextView = itemView.findViewById(R.id.timeTextView);
        mRefuseBtn = itemView.findViewById(R.id.refuseBtn);
        // mArgeeBtn is the view with id agreeBtn. The refuse button above it is the view with id
        // refuseBtn.
        mArgeeBtn = itemView.findViewById(R.id.agreeBtn);
        mFtTitleTextView = itemView.findViewById(R.id.ftTitleTextView);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(List<ArticleModel> typeList, int position) {
    }
}
