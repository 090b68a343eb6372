/*
 * Holds the views of an article row: the nine-grid image layout, username, time, content and
 * avatar. Each bind puts a listener on the inherited mView row that forwards clicks to the shared
 * itemClickListener.
 */
package com.quaratec.mifan.activity.fantuan.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.fantuan.NineGridTestLayout;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.ArticleModel;

import java.util.List;

public class FantuanInfoHolder extends ViewHolder<ArticleModel> implements View.OnClickListener {

    /**
     * The nine-grid layout is looked up by id like the text views and typed as NineGridTestLayout.
     * Nothing in this holder fills it.
     */
    public NineGridTestLayout layout;
    public TextView mUsernameTextView;
    public TextView mTimeTextView;
    public TextView mContentTextView;
    public ImageView mAvatarImageView;


    public FantuanInfoHolder(Context context, View itemView) {
        super(context, itemView);

        layout = itemView.findViewById(R.id.layout_nine_grid);
        mUsernameTextView = itemView.findViewById(R.id.usernameTextView);
        mTimeTextView = itemView.findViewById(R.id.timeTextView);
        mContentTextView = itemView.findViewById(R.id.contentTextView);
        mAvatarImageView = itemView.findViewById(R.id.avatarImageView);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(List<ArticleModel> typeList, int position) {

        System.out.println("asdfasdfasdf");

        // This listener is replaced on each bind. The click is forwarded only when
        // itemClickListener is non-null.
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
