/*
 * Binds one recommended item into a card whose background image, cover overlay and info panel all
 * take the full screen width and a fixed height of 150dp. The constructor looks up the views,
 * stores the screen width and then derives the pixel sizes in initSize. When the list shows a
 * header row, binding shifts the adapter position to index the data list. Taps on the card are
 * forwarded to the itemClickListener inherited from the superclass.
 */
package com.quaratec.mifan.fragment.classroom.holder;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaratec.base.utils.DensityUtil;
import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.HomeModel;

import java.util.List;

/*推荐*/
public class RecommondHolder extends ViewHolder<HomeModel.RecommondBean> implements View.OnClickListener {


    /*背景图*/
    ImageView mIvBg;
    ImageView ivCover;
    /*标题*/
    TextView mTvTitle;
    /*学习人数*/
    TextView mTvStudy;
    /*具体描述*/
    TextView mTvLevelInfo;
    Context mContext;
    float width = 1420;
    float height = 420;
    View view;
    int resultWidth;
    int resultHeight;
    /**
     * True when a header row comes before the recommended items, so adapter positions are offset
     * by one.
     */
    boolean mHasHead;
    LinearLayout llInfo;
    float screenWidth;
    ImageView mAlbumIcon;

    public RecommondHolder(Context context, View view, int screenWidth, boolean hasHead) {
        super(context, view);
        this.mContext = context;
        this.view = view;
        this.mHasHead = hasHead;
        initView(view);
        // screenWidth must be assigned before initSize runs, because initSize reads it; swapping
        // the two lines would give the card a width of 0.
        this.screenWidth = screenWidth;
        initSize();

    }

    @Override
    public void onBindViewHolder(List<HomeModel.RecommondBean> recommondList, int position) {
        if (recommondList != null && recommondList.size() > 0) {

            int pos;
            // With a header, position 3 maps to index 2, while position 0 maps to index 0. Without
            // a header the position is used unchanged.
            if (mHasHead) {
                if (position > 0) {
                    pos = position - 1;
                } else {
                    pos = position;
                }
            } else {
                pos = position;
            }
            HomeModel.RecommondBean recommondBean = recommondList.get(pos);
            // Type 1 hides the album icon, and any other type shows it; both branches set
            // visibility, so a recycled view never keeps the state from its previous item.
            if(recommondBean.getType()==1){
                mAlbumIcon.setVisibility(View.GONE);
            }else{
                mAlbumIcon.setVisibility(View.VISIBLE);
            }
            if (recommondBean != null) {
                mTvTitle.setText(recommondBean.getTitle());
                int readCout = recommondBean.getReadCount();
                // A count of zero or less clears the text, so a recycled card does not show a
                // stale count.
                if (readCout > 0) {
                    mTvStudy.setText(recommondBean.getReadCount() + "人进入学习");
                } else {
                    mTvStudy.setText("");
                }
                int difLevel = recommondBean.getDifLevel();
                // Duration is divided by 60 and rounded up, e.g. 61 gives 2 and 60 gives 1.
                // Integer.parseInt throws NumberFormatException if the duration is not a plain
                // integer string.
                String time = ((Integer.parseInt(recommondBean.getDuration()) + 59) / 60) + "";
                // Builds a small HTML snippet: "M" plus the level inside a font tag, then a fixed
                // label and the minute count.
                String content = "<font size='3'>M" + difLevel + "</font>零基础 " + time + "分钟";
                // API 24 and above use the fromHtml overload that takes flags; older versions use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mTvLevelInfo.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    mTvLevelInfo.setText(Html.fromHtml(content));
                }
                String imageUrl = recommondBean.getImageUrl();
                // Disk caching is turned off, so the image is fetched again unless Glide's memory
                // cache still holds it.
                Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy
                    .NONE).into(mIvBg);
            }
            // Reuses the view's existing params, or creates new ones if it has none. The cast
            // requires the parent to hand out FrameLayout params, otherwise a ClassCastException
            // is thrown.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mIvBg.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(resultWidth, resultHeight);
            }
            layoutParams.height = resultHeight;
            layoutParams.width = resultWidth;
            mIvBg.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams) ivCover.getLayoutParams();
            if (coverLayoutParams == null) {
                coverLayoutParams = new FrameLayout.LayoutParams(resultWidth, resultHeight);
            }
            coverLayoutParams.height = resultHeight;
            coverLayoutParams.width = resultWidth;
            ivCover.setLayoutParams(coverLayoutParams);

            FrameLayout.LayoutParams infoLayoutParams = (FrameLayout.LayoutParams) llInfo.getLayoutParams();
            if (infoLayoutParams == null) {
                infoLayoutParams = new FrameLayout.LayoutParams(resultWidth, resultHeight);
            }
            infoLayoutParams.height = resultHeight;
            infoLayoutParams.width = resultWidth;
            llInfo.setLayoutParams(infoLayoutParams);
            // A new listener is attached on each bind; it reads itemClickListener when the tap
            // happens, not when it is attached.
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

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onClickListener(v);
        }
    }

    public void initView(View view) {
        mIvBg = (ImageView) view.findViewById(R.id.ivBg);
        ivCover = (ImageView) view.findViewById(R.id.ivCover);
        llInfo = (LinearLayout) view.findViewById(R.id.llInfo);
        mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
        mTvStudy = (TextView) view.findViewById(R.id.tvStudy);
        mTvLevelInfo = (TextView) view.findViewById(R.id.tvLevelInfo);
        mAlbumIcon = (ImageView) view.findViewById(R.id.albumIcon);

    }

    public void initSize() {
        // The screen width is truncated to whole pixels, and the height is 150dp converted to
        // pixels through DensityUtil.
        resultWidth = (int) screenWidth;
        resultHeight = DensityUtil.dp2px(mContext, 150);
    }
}
