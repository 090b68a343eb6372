/*
 * Binds one album card in a category list directly from an AlbumModel. It shows the same title,
 * subtitle, info line, type icon and Glide cover as the home album card. Clicks on the card are
 * forwarded to the itemClickListener inherited from ViewHolder, and nothing happens while that
 * listener is null.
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

import java.util.List;

public class CommonCategoryHolder extends ViewHolder<AlbumModel> implements View.OnClickListener {

    ImageView bgImageView;
    ImageView iconImageView;
    TextView titleTextView;
    TextView subTitleTextView;
    TextView infoTextView;
    Context mContext;
    View view;

    public CommonCategoryHolder(Context context, View view, int screenWidth,boolean hasHead) {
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
    public void onBindViewHolder(List<AlbumModel> albumList, int position) {
        // An out-of-range position skips every view update but still reaches the click binding
        // further down.
        if (albumList.size() > position) {
            AlbumModel model = albumList.get(position);

            String infoStr = "";
            // For example, periods "8" with readCount 50 gives "8讲 | 50 人进入学习". A null or "0"
            // value drops the lecture part, and a non-numeric string throws NumberFormatException.
            if (model.periods != null && Integer.parseInt(model.periods) > 0) {
                infoStr = model.periods + "讲 | " + model.readCount + " 人进入学习";
            } else {
                infoStr = model.readCount + " 人进入学习";
            }

            titleTextView.setText(model.title);
            subTitleTextView.setText(model.subTitle);
            infoTextView.setText(infoStr);
            // Type 2 shows the icon; any other type hides it with INVISIBLE, which keeps its
            // layout space.
            if (model.type == 2) {
                iconImageView.setVisibility(View.VISIBLE);
            } else {
                iconImageView.setVisibility(View.INVISIBLE);
            }

            // No disk cache is used, so the cover is reloaded from its URL once it drops out of
            // memory.
            Glide.with(mContext).load(model.verticalImageUrl).diskCacheStrategy(DiskCacheStrategy.NONE).into(bgImageView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClickListener(v);
                    }

                }
            });

        }

        // This runs for every position, whether in range or not, so the card stays clickable even
        // when nothing was bound. For in-range positions it replaces the listener set just above.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClickListener(v);
                }

            }
        });

    }

    /**
     * Forwards a click from any view that uses this holder as its listener on to
     * itemClickListener, if one is set.
     */
    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onClickListener(v);
        }
    }
}
