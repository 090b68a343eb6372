/*
 * Holds the title view of a section header in AlbumActAdapter's list, used for entries that carry
 * a catalog but no programme.
 */
package com.quaratec.mifan.activity.course.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.bo.ActVo;

import java.util.List;

public class ActSectionHolder extends ViewHolder<ActVo>
		implements View.OnClickListener {

	public TextView mNameTextView;

	public ActSectionHolder(Context context, View view) {
		super(context, view);
		mNameTextView = (TextView) itemView.findViewById(R.id.nameTextView);

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * AlbumActAdapter sets the title through mNameTextView directly, so nothing is bound here.
	 */
	@Override
	public void onBindViewHolder(List<ActVo> typeList, int position) {

	}

}
