/*
 * Builds the header of a group detail screen: background, title, two avatars and two action
 * labels. The constructor finds the views and wires both actions. The send label starts
 * ArticleSendActivity for a result. The invite label hands off to OpenActivityHandler. Both
 * actions read the public mFantuanModel field at click time, not at construction time. Whoever
 * owns the holder therefore has to assign that field before the user taps. The context must be an
 * Activity, because both handlers cast it to one.
 */
package com.quaratec.mifan.activity.fantuan.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.fantuan.ArticleSendActivity;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.FantuanModel;

import java.util.List;

public class FantuanInfoHeaderHolder extends ViewHolder<FantuanModel> implements View.OnClickListener {

    public ImageView mBgImageView;
    public TextView mTitleTextView;
    public TextView mSendTextView;
    public TextView mInviteTextView;
    public android.widget.ImageView mTzAvatarImageView;
    public ImageView mAvatarImageView;

    /**
     * Nothing in this class assigns this field, including onBindViewHolder. It has to be set from
     * outside, and until then both click handlers pass null.
     */
    public FantuanModel mFantuanModel;

    public FantuanInfoHeaderHolder(final Context context, View itemView) {
        super(context, itemView);

        mBgImageView = itemView.findViewById(R.id.bgImageView);
        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        mSendTextView = itemView.findViewById(R.id.sendTextView);
        mInviteTextView = itemView.findViewById(R.id.inviteTextView);
        mTzAvatarImageView = itemView.findViewById(R.id.tzAvatarImageView);
        mAvatarImageView = itemView.findViewById(R.id.avatarImageView);

        mSendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current model travels to ArticleSendActivity under the extra key
                // "FantuanModel". The launch uses request code 1001, so the host Activity's
                // onActivityResult will see that code when the send screen returns.
                Intent intent = new Intent(context,ArticleSendActivity.class);
                intent.putExtra("FantuanModel",mFantuanModel);
                ((Activity)context).startActivityForResult(intent,1001);
            }
        });

        mInviteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This handler casts the context the same way as the send handler. A context that
                // is not an Activity would throw ClassCastException on the first tap.
                OpenActivityHandler.OpenInviteFantuanActivity((Activity)context,mFantuanModel);
            }
        });

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(List<FantuanModel> typeList, int position) {

    }
}
