/*
 * Holds the three text views of one programme row in AlbumActAdapter's list, looked up once in the
 * constructor so that binding needs no view lookups.
 */
package com.quaratec.mifan.activity.course.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.bo.ActVo;

import java.util.List;

public class ActRowHolder extends ViewHolder<ActVo>
		implements View.OnClickListener {

	public TextView mNameTextView;
	public TextView mTimeTextView;
	public TextView mDurationTextView;

	public ActRowHolder(Context context, View view) {
		super(context, view);
		mNameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
		mTimeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
		mDurationTextView = (TextView) itemView.findViewById(R.id.durationTextView);

	}

	/**
	 * Taps on a row are handled by the listener the adapter sets on itemView, not here.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * The adapter writes the text through the public fields, so this override leaves the views as
	 * they are.
	 */
	@Override
	public void onBindViewHolder(List<ActVo> typeList, int position) {

	}

}
