/*
 * Binds a section title row in the album list. It reads the DictModel from the entry at the given
 * position, shows its name and sub-name, and wires a show-all button that opens the course list
 * for that model's tid. The constructor looks up the three text views once, so each bind only sets
 * text, visibility and the click handler.
 */
package com.quaratec.mifan.fragment.classroom.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.DictModel;
import com.quaratec.mifan.model.bo.HomeAlbumVo;

import java.util.List;

public class AlbumHeaderHolder extends ViewHolder<HomeAlbumVo> implements View.OnClickListener {

    TextView titleTextView;
    TextView subTitleTextView;
    TextView showAllBtn;

    Context mContext;
    View view;

    public AlbumHeaderHolder(Context context, View view, int screenWidth) {
        super(context, view);
        mContext = context;
        this.view = view;
        initView();
    }

    public void initView() {
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        subTitleTextView = (TextView) view.findViewById(R.id.subTitleTextView);
        showAllBtn = (TextView) view.findViewById(R.id.showAllBtn);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBindViewHolder(List<HomeAlbumVo> typeList, int position) {
        // If the position is out of range or the entry has no DictModel, the views keep whatever
        // an earlier bind left in them.
        if (typeList.size() > position) {
            HomeAlbumVo homeAlbumVo = typeList.get(position);
            if (homeAlbumVo.getDictModel() != null) {
                final DictModel model = homeAlbumVo.getDictModel();
                titleTextView.setText(model.name);
                subTitleTextView.setText(model.subName);

                if (position == 0) {
                    // INVISIBLE hides the button on the first section but still keeps its space in
                    // the layout.
                    showAllBtn.setVisibility(View.INVISIBLE); //first not show
                } else {
                    showAllBtn.setVisibility(View.VISIBLE);
                }

                showAllBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tid is passed as a string, and the cast requires the holder's
                        // context to be an Activity.
                        OpenActivityHandler.OpenCourseListActivity((Activity) mContext, "" + model.tid);

                    }
                });

            }
        }
    }

}
