/*
 * Holds one message row's views, looked up by id once when the holder is built, so that
 * MessageAdapter can write title, content and unread-dot state straight into the public fields.
 */
package com.quaratec.mifan.activity.common.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.db.model.MessageBean;
import com.quaratec.mifan.holder.ViewHolder;

import java.util.List;

public class MessageInfoHolder extends ViewHolder<MessageBean> implements View.OnClickListener {

    public ImageView mHeadImageView;
    public ImageView mPointImageView;  //右上角的触电

    public TextView mTitleTextView;
    public TextView mContentTextView;
    public TextView mInfoTextView;


    /**
     * Each id must exist in the inflated layout; otherwise findViewById returns null, the matching
     * field stays null, and the adapter's setText or setVisibility call on it fails.
     */
    public MessageInfoHolder(Context context, View itemView) {
        super(context, itemView);
        mHeadImageView = (ImageView) itemView.findViewById(R.id.headImageView);
        mPointImageView = (ImageView) itemView.findViewById(R.id.pointImageView);
        mTitleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
        mContentTextView = (TextView) itemView.findViewById(R.id.contentTextView);
        mInfoTextView = (TextView) itemView.findViewById(R.id.infoTextView);
    }

    @Override
    public void onBindViewHolder(List<MessageBean> typeList, int position) {

    }

    @Override
    public void onClick(View v) {

    }
}
