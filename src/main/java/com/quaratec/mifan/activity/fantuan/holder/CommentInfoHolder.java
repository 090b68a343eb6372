/*
 * Holds the username, time, content and avatar views of a comment row. Each bind hooks the whole
 * row up to the shared click callback. The constructor finds all four child views once and stores
 * the row itself in the inherited mView field. onBindViewHolder then puts a click listener on that
 * stored row.
 */
package com.quaratec.mifan.activity.fantuan.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.CommentModel;

import java.util.List;

public class CommentInfoHolder extends ViewHolder<CommentModel> implements View.OnClickListener {

    public TextView mUsernameTextView;
    public TextView mTimeTextView;
    public TextView mContentTextView;
    public ImageView mAvatarImageView;


    public CommentInfoHolder(Context context, View itemView) {
        super(context, itemView);
        // mView must be set here, because onBindViewHolder calls setOnClickListener on it.
        mView = itemView;

        mUsernameTextView = itemView.findViewById(R.id.usernameTextView);
        mTimeTextView = itemView.findViewById(R.id.timeTextView);
        mContentTextView = itemView.findViewById(R.id.contentTextView);
        mAvatarImageView = itemView.findViewById(R.id.avatarImageView);

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(List<CommentModel> typeList, int position) {

        // Each bind replaces the row's previous listener rather than adding another. The click is
        // passed on only when the inherited itemClickListener is non-null; otherwise it is
        // dropped.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onClickListener(view);
                }
            }
        });

    }
}
