/*
 * Inflates a title-bar layout into this LinearLayout and looks up its child views. It hides the
 * four side controls, then applies each TitleView attribute present in the XML, one at a time,
 * through checkArray. Clicks on the four side controls go to onClick, which forwards them to an
 * optional listener by view id. The public setters change text, colours and background after
 * construction. findView must run before checkArray and every setter, because it fills the fields
 * they use.
 */
package com.quaratec.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaratec.base.R;
import com.quaratec.base.utils.StringUtils;

public class TitleView extends LinearLayout implements View.OnClickListener {
    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With this as root, inflate attaches the layout and returns this, so view refers to the
        // TitleView itself.
        view = LayoutInflater.from(context).inflate(R.layout.view_title, this);
        findView(view);
        // All four side controls start hidden, so each appears only if a visibility attribute or
        // setTvLeftText/setTvRightText shows it.
        tvLeft.setVisibility(View.GONE);
        ivLeft.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        // getIndexCount covers only attributes actually set on the tag, so unset ones keep the
        // layout and the defaults above.
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);
            checkArray(attr, typedArray);
        }
        // Recycling comes after the loop because checkArray reads from the TypedArray on every
        // pass.
        typedArray.recycle();
    }

    /**
     * defStyleAttr is ignored; this delegates to the two-argument constructor.
     */
    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    RelativeLayout rlTitle;
    TextView tvTitle;
    TextView tvLeft;
    TextView tvRight;
    public ImageView ivLeft;
    ImageView ivRight;
    View vBottomLine;
    /**
     * Holds the inflated root, which is this view itself.
     */
    View view;

    /**
     * Fills the child-view fields and makes this view the click handler of all four side controls;
     * until it runs those fields are null.
     */
    public void findView(View view) {
        rlTitle = (RelativeLayout) view.findViewById(R.id.rlTitle);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvLeft = (TextView) view.findViewById(R.id.tvLeft);
        tvRight = (TextView) view.findViewById(R.id.tvRight);
        ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
        ivRight = (ImageView) view.findViewById(R.id.ivRight);
        vBottomLine = view.findViewById(R.id.bottom_line);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
    }

    /**
     * Handles one attribute index per call; an index matching no branch is ignored. Text
     * attributes never change visibility, so TvLeftText alone sets the text while tvLeft stays
     * GONE. Empty text attributes leave the layout's text in place.
     */
    public void checkArray(int attr, TypedArray typedArray) {
        if (attr == R.styleable.TitleView_IvLeftVisibility) {
            ivLeft.setVisibility(changeVisibilityToInt(typedArray.getString(attr)));
        } else if (attr == R.styleable.TitleView_TvLeftVisibility) {
            tvLeft.setVisibility(changeVisibilityToInt(typedArray.getString(attr)));
        } else if (attr == R.styleable.TitleView_IvRightVisibility) {
            ivRight.setVisibility(changeVisibilityToInt(typedArray.getString(attr)));
        } else if (attr == R.styleable.TitleView_TvRightVisibility) {
            tvRight.setVisibility(changeVisibilityToInt(typedArray.getString(attr)));
        } else if (attr == R.styleable.TitleView_TvLeftText) {
            if (!StringUtils.isEmpty(typedArray.getString(attr)))
                tvLeft.setText(typedArray.getString(attr));
        } else if (attr == R.styleable.TitleView_TvRightText) {
            if (!StringUtils.isEmpty(typedArray.getString(attr)))
                tvRight.setText(typedArray.getString(attr));
        } else if (attr == R.styleable.TitleView_TitleText) {
            if (!StringUtils.isEmpty(typedArray.getString(attr)))
                tvTitle.setText(typedArray.getString(attr));
        } else if (attr == R.styleable.TitleView_IvRightSrc) {
            Drawable rightDrawable = typedArray.getDrawable(R.styleable.TitleView_IvRightSrc);
            if (rightDrawable != null) {
                ivRight.setImageDrawable(rightDrawable);
            }
        } else if (attr == R.styleable.TitleView_IvLeftSrc) {
            Drawable leftDrawable = typedArray.getDrawable(R.styleable.TitleView_IvLeftSrc);
            if (leftDrawable != null) {
                ivLeft.setImageDrawable(leftDrawable);
            }
        } else if (attr == R.styleable.TitleView_TitleBackgroundColor) {
            // getResourceId falls back to the default colour resource when the value is not a
            // resource reference, for example a literal hex colour.
            int resourceId = typedArray.getResourceId(R.styleable.TitleView_TitleBackgroundColor, R.color.main_title_bg);
            rlTitle.setBackgroundResource(resourceId);
        } else if (attr == R.styleable.TitleView_TvLeftTextColor) {
            int resourceId = typedArray.getResourceId(R.styleable.TitleView_TvLeftTextColor, R.color.main_title_text_color);
            // The attribute path resolves a resource id into a colour here, unlike the setters
            // below, which take colour values directly.
            tvLeft.setTextColor(getResources().getColor(resourceId));
        } else if (attr == R.styleable.TitleView_TvRightTextColor) {
            int resourceId = typedArray.getResourceId(R.styleable.TitleView_TvRightTextColor, R.color.main_title_text_color);
            tvRight.setTextColor(getResources().getColor(resourceId));
        } else if (attr == R.styleable.TitleView_TitleTextColor) {
            int resourceId = typedArray.getResourceId(R.styleable.TitleView_TitleTextColor, R.color.main_title_text_color);
            tvTitle.setTextColor(getResources().getColor(resourceId));
        } else if (attr == R.styleable.TitleView_LineVisibility) {
            vBottomLine.setVisibility(changeVisibilityToInt(typedArray.getString(attr)));
        } else if (attr == R.styleable.TitleView_TitleBackgroundVisibility) {
            // Only a GONE result clears the background. Because unmatched strings also map to
            // GONE, a value such as "hidden" removes it too. "visible" and "invisible" leave it
            // untouched.
            int bgVisibility = changeVisibilityToInt(typedArray.getString(attr));
            if (bgVisibility == View.GONE) {
                rlTitle.setBackgroundDrawable(null);
            }
        }
    }


    /**
     * Matches by substring, testing "gone", then "inv" (before "vis", which "invisible" also
     * holds), then "vis". Null, empty or unmatched strings give GONE.
     */
    private int changeVisibilityToInt(String visibility) {
        // Matching is case-sensitive: "GONE" matches nothing and falls back to GONE. "Invisible"
        // has no lowercase "inv" but contains "vis", so it gives VISIBLE.
        int result = View.GONE;
        if (visibility != null && !"".equals(visibility)) {
            if (visibility.contains("gone")) {
                result = View.GONE;
            } else if (visibility.contains("inv")) {
                result = View.INVISIBLE;
            } else if (visibility.contains("vis")) {
                result = View.VISIBLE;
            }
        } else {
            result = View.GONE;
        }
        return result;
    }

    /**
     * One callback per side control; an implementer must supply all four.
     */
    public interface OnTitleViewClickListener {
        void onTvLeftClick(View view);

        void onTvRightClick(View view);

        void onIvLeftClick(View view);

        void onIvRightClick(View view);
    }


    /**
     * Null until set; while null, onClick drops every click.
     */
    private OnTitleViewClickListener mOnTitleViewClickListener;

    public void setOnTitleViewClickListener(OnTitleViewClickListener onTitleViewClickListener) {
        this.mOnTitleViewClickListener = onTitleViewClickListener;
    }

    /**
     * Dispatches by the id of the clicked view. An id other than the four side controls does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvLeft) {
            if (mOnTitleViewClickListener != null)
                mOnTitleViewClickListener.onTvLeftClick(v);
        } else if (v.getId() == R.id.tvRight) {
            if (mOnTitleViewClickListener != null)
                mOnTitleViewClickListener.onTvRightClick(v);
        } else if (v.getId() == R.id.ivLeft) {
            if (mOnTitleViewClickListener != null)
                mOnTitleViewClickListener.onIvLeftClick(v);
        } else if (v.getId() == R.id.ivRight) {
            if (mOnTitleViewClickListener != null)
                mOnTitleViewClickListener.onIvRightClick(v);
        }

    }

    /**
     * Null becomes an empty string, so passing null clears the title.
     */
    public void setTitleText(String text) {
        if (text == null) {
            text = "";
        }
        tvTitle.setText(text);
    }

    /**
     * colorId goes straight to setTextColor, so it must be a resolved ARGB colour, not a resource
     * id. The same holds for the two text-colour setters below and for setTitleBackgroundColor.
     */
    public void setTitleTextColor(int colorId) {
        tvTitle.setTextColor(colorId);
    }

    public void setTvRightTextColor(int colorId) {
        tvRight.setTextColor(colorId);
    }

    public void setTvLeftTextColor(int colorId) {
        tvLeft.setTextColor(colorId);
    }

    public void setTitleBackgroundColor(int colorId) {
        rlTitle.setBackgroundColor(colorId);
    }

    /**
     * Unlike the colour setters, this takes a drawable or colour resource id.
     */
    public void setIvLeftBackgroundResource(int resourcdId) {
        ivLeft.setBackgroundResource(resourcdId);
    }

    /**
     * Null or empty content leaves both text and visibility unchanged. Non-empty content sets the
     * text and also reveals the view, overriding any GONE set from XML.
     */
    public void setTvRightText(String content) {
        if (StringUtils.isNotEmpty(content)) {
            tvRight.setText(content);
            tvRight.setVisibility(VISIBLE);
        }
    }
    public void setTvLeftText(String content) {
        if (StringUtils.isNotEmpty(content)) {
            tvLeft.setText(content);
            tvLeft.setVisibility(VISIBLE);
        }
    }
}
