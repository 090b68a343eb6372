/*
 * Binds one album card in a home album list from the AlbumModel inside a HomeAlbumVo entry. It
 * shows the title and subtitle, a cover image, and an info line built from the lecture count and
 * the learner count. Views are looked up once in the constructor. Each bind sets the text, the
 * icon visibility, the Glide image load and a click handler that forwards to the itemClickListener
 * inherited from ViewHolder.
 */
package com.quaratec.mifan.fragment.classroom.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.AlbumModel;
import com.quaratec.mifan.model.bo.HomeAlbumVo;

import java.util.List;

public class AlbumHolder extends ViewHolder<HomeAlbumVo> implements View.OnClickListener {

    ImageView bgImageView;
    ImageView iconImageView;
    TextView titleTextView;
    TextView subTitleTextView;
    TextView infoTextView;

    Context mContext;
    View view;

    public AlbumHolder(Context context, View view, int screenWidth) {
        super(context, view);
        mContext = context;
        this.view = view;
        initView();
    }

    public void initView() {
        bgImageView = (ImageView) view.findViewById(R.id.bgImageView);
        iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        subTitleTextView = (TextView) view.findViewById(R.id.subTitleTextView);
        infoTextView = (TextView) view.findViewById(R.id.infoTextView);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBindViewHolder(List<HomeAlbumVo> typeList, int position) {
        // Positions past the end and entries with no AlbumModel are skipped, which leaves earlier
        // content in place.
        if (typeList.size() > position) {
            HomeAlbumVo homeAlbumVo = typeList.get(position);
            if (homeAlbumVo.getAlbumModel() != null) {
                AlbumModel model = homeAlbumVo.getAlbumModel();

                String infoStr = "";
                // periods is a numeric string, and the lecture count is shown only when it parses
                // above zero. For example, periods "12" with readCount 300 gives "12讲 | 300
                // 人进入学习", while null or "0" shows only the learner part. A non-numeric value
                // throws NumberFormatException.
                if (model.periods != null && Integer.parseInt(model.periods) > 0) {
                    infoStr = model.periods + "讲 | " + model.readCount + " 人进入学习";
                } else {
                    infoStr = model.readCount + " 人进入学习";
                }

                titleTextView.setText(model.title);
                subTitleTextView.setText(model.subTitle);
                infoTextView.setText(infoStr);
                // Only type 2 shows the icon; for other types INVISIBLE keeps the icon's layout
                // space.
                if (model.type == 2) {
                    iconImageView.setVisibility(View.VISIBLE);
                } else {
                    iconImageView.setVisibility(View.INVISIBLE);
                }

                // Disk caching is off, so the cover is loaded from its URL again whenever it is
                // not in Glide's memory cache.
                Glide.with(mContext).load(model.verticalImageUrl).diskCacheStrategy(DiskCacheStrategy.NONE).into(bgImageView);

                // The whole card is clickable. When no listener is set, a click does nothing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onClickListener(v);
                        }

                    }
                });

            }
        }
    }

}
