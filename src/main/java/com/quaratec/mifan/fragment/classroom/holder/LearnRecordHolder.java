/*
 * Binds one row of the learning record list from a LearnAlbumBo. It shows the title, subtitle,
 * cover, type icon, test score, learning status label, how many times the user studied the album,
 * and an exam button. Views are looked up once in the constructor, and each bind sets every view
 * and attaches a card click handler that forwards to the inherited itemClickListener. mExamBtn is
 * public, so code outside the holder can reach it.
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
import com.quaratec.mifan.model.bo.LearnAlbumBo;

import java.util.List;

public class LearnRecordHolder extends ViewHolder<LearnAlbumBo> implements View.OnClickListener {

    ImageView bgImageView;
    ImageView iconImageView;
    TextView titleTextView;
    TextView subTitleTextView;
    TextView infoTextView;
    public TextView mExamBtn;
    TextView mStatusTextView;
    TextView mPointTextView;

    Context mContext;
    View view;

    public LearnRecordHolder(Context context, View view, int screenWidth) {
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
        mExamBtn = (TextView) view.findViewById(R.id.examBtn);
        mStatusTextView = (TextView) view.findViewById(R.id.statusTextView);
        mPointTextView = (TextView) view.findViewById(R.id.pointTextView);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBindViewHolder(List<LearnAlbumBo> typeList, int position) {
        // Only null and empty lists are guarded. The position must still be in range, or get
        // throws IndexOutOfBoundsException.
        if(typeList != null && typeList.size() > 0) {

            LearnAlbumBo learnAlbumBo = typeList.get(position);
            titleTextView.setText(learnAlbumBo.getTitle());
            subTitleTextView.setText(learnAlbumBo.getSubTitle());


            if(learnAlbumBo.getType() == 2) {
                iconImageView.setVisibility(View.VISIBLE);
            } else {
                iconImageView.setVisibility(View.INVISIBLE);
            }

            Glide.with(mContext).load(learnAlbumBo.getVerticalImageUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(bgImageView);

            // This overrides the visibility set above: type 1 hides the icon with GONE, and every
            // other type, including 2, shows it.
            if(learnAlbumBo.getType() == 1) {
                iconImageView.setVisibility(View.GONE);
            } else {
                iconImageView.setVisibility(View.VISIBLE);
            }

            if(learnAlbumBo != null) {

                // getTestPoint returns a boxed number that may be null. A null or zero score hides
                // the field with GONE so it takes no space; for example, 85 shows "测验的分:85".
                if(learnAlbumBo.getTestPoint() != null && learnAlbumBo.getTestPoint() > 0) {
                    mPointTextView.setText("测验的分:" + learnAlbumBo.getTestPoint());
                    mPointTextView.setVisibility(View.VISIBLE);
                } else {
                    mPointTextView.setText("");
                    mPointTextView.setVisibility(View.GONE);
                }

                // The exam button is visible only for learning statuses 3 and 4. INVISIBLE keeps
                // its space in the row for every other status.
                if(learnAlbumBo.getLearnStatus() == 3 || learnAlbumBo.getLearnStatus() == 4) {
                    mExamBtn.setVisibility(View.VISIBLE);
                }else{
                    mExamBtn.setVisibility(View.INVISIBLE);
                }

                // Statuses 1 to 5 each map to a fixed label. Any other value clears the text, so a
                // recycled row shows no old label.
                if(learnAlbumBo.getLearnStatus() == 1) {
                    mStatusTextView.setText("已开始");
                } else if(learnAlbumBo.getLearnStatus() == 2) {
                    mStatusTextView.setText("学习中");
                } else if(learnAlbumBo.getLearnStatus() == 3) {
                    mStatusTextView.setText("待测验");
                } else if(learnAlbumBo.getLearnStatus() == 4) {
                    mStatusTextView.setText("测验中");
                } else if(learnAlbumBo.getLearnStatus() == 5) {
                    mStatusTextView.setText("已学完");
                } else {
                    mStatusTextView.setText("");
                }

                int leaningCount = learnAlbumBo.getLearningCount();
                // A zero or negative count clears the text; for example, 3 shows "我学了3次".
                if(leaningCount > 0) {
                    infoTextView.setText("我学了" + leaningCount + "次");
                } else {
                    infoTextView.setText("");
                }
            }

            // The handler is set only when the list is non-empty; otherwise any listener from an
            // earlier bind of this recycled view stays attached.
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
