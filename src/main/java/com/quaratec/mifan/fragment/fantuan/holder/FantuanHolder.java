/*
 * Fills one cell from a FantuanModel: an image through Glide, the title, the user name, and a
 * notice marker when the model's total count is positive. The cell at the list's last position is
 * restyled as an add tile with its content hidden. Clicks on the cell are forwarded to the
 * itemClickListener held by the ViewHolder base, which the adapter sets on each bind.
 */
package com.quaratec.mifan.fragment.fantuan.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.FantuanModel;

import java.util.List;

public class FantuanHolder extends ViewHolder<FantuanModel> implements View.OnClickListener {

    View view;
    Context mContext;
    float screenWidth;

    ImageView mImageView;
    TextView mName; // 饭团名称

    TextView mAuthorName;
    LinearLayout mBgLinearLayout;
    TextView mSepLine; // 分割线
    TextView mNotifyView; // 消息提醒

    public FantuanHolder(Context context, View itemView, int screenWidth, boolean hasHead) {
        super(context, itemView);
        this.view = itemView;
        this.mContext = context;
        this.screenWidth = screenWidth;
        // Must run before any bind, since onBindViewHolder uses every view that initView looks up.
        initView(view);
    }

    @Override
    public void onClick(View v) {
        // A click that arrives before a listener is set is ignored.
        if(null != itemClickListener){
            itemClickListener.onClickListener(v);
        }
    }

    @Override
    public void onBindViewHolder(List<FantuanModel> typeList, final int position) {
        FantuanModel model = typeList.get(position);

        String imageUrl = model.getImageUrl();
        // With DiskCacheStrategy.NONE the loaded image is not kept in Glide's disk cache. The add
        // tile also loads its image here even though its ImageView is hidden below.
        Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImageView);

        mName.setText(model.getTitle());
        mAuthorName.setText(model.getFkUserName());

        // Visibility is set in both branches because recycled holders keep the state of their
        // previous position. Without the else branch, an entry bound into a holder that last
        // showed the add tile would stay hidden. Example: with size 5, position 4 is the tile.
        if (typeList.size() - 1 == position) { // 新添加饭团
            mBgLinearLayout.setBackgroundResource(R.drawable.fantuan_add_icon);
            mImageView.setVisibility(View.GONE);
            mName.setVisibility(View.GONE);
            mAuthorName.setVisibility(View.GONE);
            mSepLine.setVisibility(View.GONE);
        } else {
            mBgLinearLayout.setBackgroundResource(R.drawable.bg_title);
            mImageView.setVisibility(View.VISIBLE);
            mName.setVisibility(View.VISIBLE);
            mAuthorName.setVisibility(View.VISIBLE);
            mSepLine.setVisibility(View.VISIBLE);
        }

        // The null check comes first because getTotalCount returns a boxed value, and unboxing
        // null would throw. Both null and 0 hide the marker.
        if (model.getTotalCount() != null && model.getTotalCount() > 0L) {
            mNotifyView.setVisibility(View.VISIBLE);
        } else {
            mNotifyView.setVisibility(View.GONE);
        }

        // Each bind replaces the root view's listener. The listener reads itemClickListener at
        // click time, so it picks up whatever the adapter set after this call.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != itemClickListener){
                    itemClickListener.onClickListener(v);
                }
            }
        });

    }

    public void initView(View view) {
        // The casts require the item layout's ids to be these widget types. An id that is missing
        // leaves its field null, and the next bind throws.
        mImageView = (ImageView) view.findViewById(R.id.imageView);
        mName = (TextView) view.findViewById(R.id.name);
        mAuthorName = (TextView) view.findViewById(R.id.authorName);
        mBgLinearLayout = (LinearLayout) view.findViewById(R.id.bgLinearLayout);
        mSepLine = (TextView) view.findViewById(R.id.fantuanSepLine);
        mNotifyView = (TextView) view.findViewById(R.id.notifyView);
    }
}
