/*
 * A FrameLayout card that collects a phone number and/or a password for login, registration and
 * password-recovery screens. The host calls setBaseInfo with its Activity, one of the TYPE_
 * constants and a listener; that stores the mode and shows or hides the phone and password rows,
 * and sets the button text, title and corner radius to match. A click on the next button runs
 * checkInput for the current mode; if the input passes, the area text, trimmed phone and trimmed
 * password go to the listener in a ViewInputPhoneBean. Tapping the area text starts
 * AreaListActivity for a result, so the host must forward its onActivityResult here for the chosen
 * area code to appear.
 */
package com.quaratec.mifan.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.login.AreaListActivity;
import com.quaratec.mifan.bean.AreaBean;
import com.quaratec.mifan.bean.ViewInputPhoneBean;

public class ViewInputPhone extends FrameLayout implements View.OnClickListener {

    private OnEventClickListener onEventClickListener;
    /**
     * Set only in setBaseInfo, and the area click uses it, so setBaseInfo must run before the area
     * row can be tapped.
     */
    Activity mActivity; //activity上下文

    TextView mTvTitle;

    /**
     * These values choose which rows setViewByType shows and which fields checkInput requires;
     * mViewType is also passed back to the listener so the host can tell which scene fired.
     */
    public static final int TYPE_LOGIN_PASSWORD = 1;//登录场景
    public static final int TYPE_LOGIN_CODE = 2;//登录场景
    public static final int TYPE_REGISTER = 3;//注册场景
    public static final int TYPE_FORGET_PASSWORD = 4;//找回密码
    public static final int TYPE_REGISTER_SET_PASSWORD = 5;//注册设置密码
    public static final int TYPE_FORGET_PASSWORD_SET_PASSWORD = 6;//找回密码设置新密码

    /**
     * Used both to start AreaListActivity and to match its result in onActivityResult.
     */
    public final static int REQUEST_CODE_1001 = 1001;

    /**
     * Stays 0 until setBaseInfo runs; 0 matches no TYPE_ constant, so checkInput then requires
     * neither field and returns true.
     */
    private int mViewType;
    //inputId
    EditTextExtend mEtPhone;
    EditTextExtend mEtPassword;
    TextView mTvArea;


    //layout
    LinearLayout mLlPasswod;
    LinearLayout mLlPhone;

    Button mBtnNext;

    CardView cardView;

    public ViewInputPhone(@NonNull Context context) {
        super(context);
        initView();
    }


    public ViewInputPhone(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public void initView() {
        // The card becomes this view's only child and is the root for every lookup below.
        cardView = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.mode_input_phone, null);
        addView(cardView);
        mEtPhone = (EditTextExtend) cardView.findViewById(R.id.etPhone);
        mEtPassword = (EditTextExtend) cardView.findViewById(R.id.etPassword);
        mTvTitle = (TextView) cardView.findViewById(R.id.tvTitle);
        mTvArea = (TextView) cardView.findViewById(R.id.tvArea);
        mEtPassword.setClearDrawableID(R.drawable.del_selector);
        mLlPasswod = (LinearLayout) cardView.findViewById(R.id.llPasswod);
        mLlPhone = (LinearLayout) cardView.findViewById(R.id.llPhone);
        mBtnNext = (Button) cardView.findViewById(R.id.btnNext);
        // One listener for both clickable views; onClick tells them apart by id.
        mBtnNext.setOnClickListener(this);
        mTvArea.setOnClickListener(this);
    }

    public void setBaseInfo(Activity context, int viewType, OnEventClickListener onEventClickListener) {
        this.mActivity = context;
        this.mViewType = viewType;
        this.onEventClickListener = onEventClickListener;
        setViewByType(viewType);
    }

    /**
     * A value outside the six constants changes nothing and leaves the inflated defaults. The two
     * set-password modes hide the phone row and square the corners (radius 0). The other four keep
     * radius 10: TYPE_LOGIN_PASSWORD shows both rows with the login label, and code login,
     * register and forget-password show only the phone row.
     */
    public void setViewByType(int viewType) {
        if (viewType == TYPE_LOGIN_CODE) {
            mLlPhone.setVisibility(VISIBLE);
            mLlPasswod.setVisibility(GONE);
            mBtnNext.setText("下一步");
            mTvTitle.setText("输入手机号");
            cardView.setRadius(10);
        } else if (viewType == TYPE_LOGIN_PASSWORD) {
            mLlPhone.setVisibility(VISIBLE);
            mLlPasswod.setVisibility(VISIBLE);
            mBtnNext.setText("登录");
            mTvTitle.setText("输入手机号");
            cardView.setRadius(10);
        } else if (viewType == TYPE_REGISTER) {
            mLlPhone.setVisibility(VISIBLE);
            mLlPasswod.setVisibility(GONE);
            mBtnNext.setText("下一步");
            mTvTitle.setText("输入手机号");
            cardView.setRadius(10);
        } else if (viewType == TYPE_FORGET_PASSWORD) {
            mLlPhone.setVisibility(VISIBLE);
            mLlPasswod.setVisibility(GONE);
            mBtnNext.setText("下一步");
            mTvTitle.setText("输入手机号");
            cardView.setRadius(10);
        } else if (viewType == TYPE_REGISTER_SET_PASSWORD) {
            mLlPhone.setVisibility(GONE);
            mLlPasswod.setVisibility(VISIBLE);
            mBtnNext.setText("确定");
            mTvTitle.setText("设置密码");
            cardView.setRadius(0);
        } else if (viewType == TYPE_FORGET_PASSWORD_SET_PASSWORD) {
            mLlPhone.setVisibility(GONE);
            mLlPasswod.setVisibility(VISIBLE);
            mBtnNext.setText("确定");
            mTvTitle.setText("设置密码");
            cardView.setRadius(0);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext) {//下一步
            if (checkInput()) {//检查是否可以点击
                if (onEventClickListener != null) {
                    // The area is sent exactly as displayed, untrimmed, while phone and password
                    // are trimmed; the password is read even in modes where its row is hidden.
                    onEventClickListener.onClickButton(v, mViewType, new ViewInputPhoneBean(mTvArea.getText().toString(), mEtPhone.getText().toString().trim(), mEtPassword.getText().toString().trim()));
                }
            }
        } else if (v.getId() == R.id.tvArea) {
            Intent intent = new Intent(getContext(), AreaListActivity.class);
            // The result returns to the host Activity rather than this view, so it only reaches
            // onActivityResult below if the host forwards it.
            mActivity.startActivityForResult(intent, REQUEST_CODE_1001);
        }
    }


    /**
     * 检查是否可以点击
     *
     * @return 输入是否有效
     */
    public boolean checkInput() {
        // The checks run in order, phone before password, so at most one toast shows. Example:
        // TYPE_LOGIN_PASSWORD with a phone filled in and a password of "  " trims to "", shows the
        // password toast and returns false.
        boolean isCanIt = false;
        String phone = mEtPhone.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        // Modes 1 to 4 all require a phone number.
        if ((mViewType == TYPE_LOGIN_PASSWORD || mViewType == TYPE_LOGIN_CODE || mViewType == TYPE_REGISTER || mViewType == TYPE_FORGET_PASSWORD) && StringUtils.isNullOrEmpty(phone)) {//都需要验证手机号
            TUtils.showShort(getContext(), "请输入手机号");
        } else if ((mViewType == TYPE_LOGIN_PASSWORD || mViewType == TYPE_REGISTER_SET_PASSWORD || mViewType == TYPE_FORGET_PASSWORD_SET_PASSWORD) && StringUtils.isNullOrEmpty(password)) {//需要验证密码
            TUtils.showShort(getContext(), "请输入密码");
        } else {
            isCanIt = true;
        }
        return isCanIt;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and the area text is unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_1001://选择完地区后，回传过来的地区代码
                    // The extra key must match the one AreaListActivity writes; a missing bean
                    // leaves the current area code in place.
                    AreaBean areaBean = (AreaBean) data.getSerializableExtra("INTENT_EXTRA_1");
                    if (areaBean != null) {
                        mTvArea.setText(areaBean.areaCode);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called only after checkInput passes; the viewType argument is the mode given to setBaseInfo.
     */
    public interface OnEventClickListener {
        void onClickButton(View view, int viewType, ViewInputPhoneBean viewInputPhoneBean);
    }

}
