/*
 * View holder for one rank row that only looks up its four child views. It binds no data and
 * handles no clicks; RankAdapter fills these public fields and attaches the row's click listener
 * itself.
 */
package com.quaratec.mifan.activity.found.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.RankModel;

import java.util.List;

public class RankItemHolder extends ViewHolder<RankModel> implements View.OnClickListener {

    public RankItemHolder(Context _context, View view) {
        super(_context, view);
    }

    public TextView rankTextView;
    public ImageView headImageView;
    public TextView ftTitleTextView;
    public TextView infoTextView;

    @Override
    public void onBindViewHolder(List<RankModel> list, int position) {

    }

    {
        // Instance initializers run after the super constructor returns, so itemView already holds
        // the inflated row when these lookups run.
        rankTextView = (TextView) itemView.findViewById(R.id.rankTextView);
        headImageView = (ImageView) itemView.findViewById(R.id.headImageView);
        ftTitleTextView = (TextView) itemView.findViewById(R.id.ftTitleTextView);
        infoTextView = (TextView) itemView.findViewById(R.id.infoTextView);
    }

    @Override
    public void onClick(View v) {

    }

}
