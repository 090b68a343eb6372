/*
 * One bottom-menu tab: a vertical LinearLayout with an icon above a label, painted in a normal or
 * a pressed state. The constructor adds the two children, applies the defaults, overrides them
 * with any XML attributes, then paints the state taken from XML. Each state has its own icon
 * background and text color. The setters only store values; nothing changes on screen until
 * setPressedState runs again. currType is stored for callers and never read by this class.
 */
package com.quaratec.mifan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratec.base.utils.DensityUtil;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.mifan.R;

public class MainBottomMenuView extends LinearLayout {
    /**
     * Tab identifiers that callers store through setCurrType; this class does not compare them
     * itself.
     */
    public static final int TYPE_CLASS_ROOM_1 = 1;
    public static final int TYPE_FANTUAN_2 = 2;
    public static final int TYPE_FOUND_3 = 3;
    public static final int TYPE_MINE_4 = 4;

    /**
     * The icon size is in dp and the text size in sp, converted where they are used.
     */
    private static final int DEFAULT_IMAGE_SIZE = 24;
    private static final int DEFAULT_TEXT_SIZE = 10;

    boolean isPressed = false;
    Context mContext;
    ImageView ivIcon;
    TextView tvName;
    int currType;

    int backgroundResourceNormal;
    int backgroundResourcePressed;
    int textColorNormal;
    int textColorPressed;

    public MainBottomMenuView(Context context) {
        this(context, null);
    }

    public MainBottomMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        ivIcon = new ImageView(mContext);
        tvName = new TextView(mContext);

        // The children get default LinearLayout.LayoutParams here, which setDefaultValue then
        // casts and edits, so the views must be added first.
        addView(ivIcon);
        addView(tvName);

        // Defaults come before the XML loop so that any attribute set in the layout overrides
        // them.
        setDefaultValue();

        // With null attrs, as from the one-argument constructor, no attributes are indexed and the
        // defaults stay.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainBottomMenuView);
        // 获取属性集合的属性个数
        int N = typedArray.getIndexCount();
        // getIndexCount covers only the attributes set in the layout; unset ones keep their
        // defaults.
        for (int i = 0; i < N; ++i) {
            // attr是属性在styleable中的索引
            int attr = typedArray.getIndex(i);
            checkArray(attr, typedArray);
        }

        // Paints with the XML isPressed value only after every attribute is read, so it uses the
        // final icons and colors.
        setPressedState(isPressed);

        // 回收TypeArray对象
        typedArray.recycle();
    }

    /**
     * 设置默认值
     */
    public void setDefaultValue() {
        tvName.setTextSize(DEFAULT_TEXT_SIZE);
        tvName.setTextColor(getResources().getColor(R.color.main_black));
        LayoutParams params = (LayoutParams) tvName.getLayoutParams();
        // A raw 10 pixels, not converted from dp.
        params.topMargin = 10;
        tvName.setLayoutParams(params);
        // The chained assignment sets the width and height both to 24 dp in pixels.
        ivIcon.getLayoutParams().height = ivIcon.getLayoutParams().width = DensityUtil.dp2px(mContext, DEFAULT_IMAGE_SIZE);
        tvName.setGravity(Gravity.CENTER_HORIZONTAL);
        backgroundResourceNormal = R.drawable.icon_find_normal;
        backgroundResourcePressed = R.drawable.icon_find_pressed;
        textColorNormal = getResources().getColor(R.color.main_black);
        textColorPressed = getResources().getColor(R.color.main_green);
        // Replaces the CENTER_HORIZONTAL set in the constructor, so the content is centred both
        // ways.
        setGravity(Gravity.CENTER);
    }

    /**
     * 根据附加属性（styleable索引），设置特有设置
     */
    public void checkArray(int attr, TypedArray typedArray) {
        // attr is an index into R.styleable.MainBottomMenuView.
        if (attr == R.styleable.MainBottomMenuView_iconSize) {
            // getDimension returns pixels, and the int cast drops the fraction.
            ivIcon.getLayoutParams().height = ivIcon.getLayoutParams().width = (int) typedArray.getDimension(attr, DensityUtil.dp2px(mContext, DEFAULT_IMAGE_SIZE));
        } else if (attr == R.styleable.MainBottomMenuView_iconNormal) {
            backgroundResourceNormal = typedArray.getResourceId(attr, R.drawable.icon_find_normal);
        } else if (attr == R.styleable.MainBottomMenuView_iconPressed) {
            backgroundResourcePressed = typedArray.getResourceId(attr, R.drawable.icon_find_normal);
        } else if (attr == R.styleable.MainBottomMenuView_menuText) {
            // An empty or missing string leaves the label as it was.
            if (!StringUtils.isEmpty(typedArray.getString(attr))) {
                tvName.setText(typedArray.getString(attr));
            }
        } else if (attr == R.styleable.MainBottomMenuView_textColorNormal) {
            textColorNormal = typedArray.getColor(attr, getResources().getColor(R.color.main_black));
        } else if (attr == R.styleable.MainBottomMenuView_textColorPressed) {
            textColorPressed = typedArray.getColor(attr, getResources().getColor(R.color.main_green));
        } else if (attr == R.styleable.MainBottomMenuView_textSize) {
            // The dimension comes back in pixels, so it is set as pixels, not scaled again as sp.
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(attr, DensityUtil.sp2px(mContext, DEFAULT_TEXT_SIZE)));
        } else if (attr == R.styleable.MainBottomMenuView_isPressed) {
            // Only recorded here; the constructor applies it afterwards.
            isPressed = typedArray.getBoolean(attr, false);
        }
    }


    /**
     * 设置选中状态及属性
     */
    public void setPressedState(boolean isPressed) {
        // The pressed state swaps both the icon background and the text color, and the normal
        // state restores both.
        this.isPressed = isPressed;
        if (this.isPressed) {
            ivIcon.setBackgroundResource(backgroundResourcePressed);
            tvName.setTextColor(textColorPressed);
        } else {
            ivIcon.setBackgroundResource(backgroundResourceNormal);
            tvName.setTextColor(textColorNormal);
        }
    }


    /**
     * Takes effect only on the next setPressedState call.
     */
    public void setBackgroundResourceNormal(int resourceId) {
        backgroundResourceNormal = resourceId;
    }

    public void setBackgroundResourcePressed(int resourceId) {
        backgroundResourcePressed = resourceId;
    }

    /**
     * The value goes straight into setTextColor, so it must be a color value, not a resource ID,
     * despite the parameter name.
     */
    public void setTextColorNormal(int textColorId) {
        textColorNormal = textColorId;
    }

    public void setTextColorPressed(int textColorId) {
        textColorPressed = textColorId;
    }

    public int getCurrType() {
        return currType;
    }

    public void setCurrType(int currType) {
        this.currType = currType;
    }
}
