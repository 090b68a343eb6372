/*
 * Holds the avatar, username and role views of a member row. Each bind makes a click anywhere on
 * the inherited mView row go to the shared itemClickListener.
 */
package com.quaratec.mifan.activity.fantuan.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.ArticleModel;

import java.util.List;

public class FantuanMemberHolder extends ViewHolder<ArticleModel> implements View.OnClickListener {

    public ImageView mAvatarImageView;
    public TextView mUsernameTextView;
    public TextView mRoleTextView;

    public FantuanMemberHolder(Context context, View itemView) {
        super(context, itemView);

        mAvatarImageView = itemView.findViewById(R.id.avatarImageView);
        mUsernameTextView = itemView.findViewById(R.id.usernameTextView);
        mRoleTextView = itemView.findViewById(R.id.roleTextView);

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(List<ArticleModel> typeList, int position) {

        // The listener is set on the whole row rather than on a child view, so a tap on the avatar
        // or the text triggers it too. With no itemClickListener assigned, taps do nothing.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    itemClickListener.onClickListener(v);
                }
            }
        });

    }
}
