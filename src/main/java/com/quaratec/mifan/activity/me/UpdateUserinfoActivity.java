/*
 * Edits one profile field, either name or email, chosen by the "titleName" extra, which also
 * becomes the screen title. The field is prefilled from the user JSON stored under
 * Keys.MAP_KEY_USER_BEAN_M1. The title bar's right text button sends the trimmed value to the
 * server, updates the cached user from the reply, and closes the screen.
 */
package com.quaratec.mifan.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class UpdateUserinfoActivity extends BusinessActivity {

    private TitleView mTitleView;
    private EditText mEditText;

    /**
     * Decides which field is edited; only "姓名" and "邮箱" are recognised.
     */
    private String intentTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_userinfo);
        initView();
        mTitleView.setOnTitleViewClickListener(this);

        intentTitle = getIntent().getStringExtra("titleName");
        mTitleView.setTitleText(intentTitle);

        initViewData();
    }

    @Override
    public void onTvRightClick(View view) {
        super.onTvRightClick(view);

        // Fields left null are passed as null in the update request. With an unrecognised title
        // both stay null, and the request carries no edited value.
        String username = null;
        String email = null;

        if (intentTitle.equals("姓名")) {
            String value = mEditText.getText().toString().trim();
            // An empty or whitespace-only entry stops here with a prompt, and no request is sent.
            if (StringUtils.isEmpty(value)) {
                TUtils.showShort(this, "请输入名字");
                return;
            }
            username = value;
        } else if (intentTitle.equals("邮箱")) {
            String value = mEditText.getText().toString().trim();
            if (StringUtils.isEmpty(value)) {
                TUtils.showShort(this, "请输入邮箱");
                return;
            }
            email = value;
        }

        final String token = CacheCenter.getInstance().getToken();
        // Every save sends gender and grade as 0 and the other profile fields as null.
        int gender = 0;
        int grade = 0;
        String avatar = null, school = null, phone = null;
        RequestUserManager.getInstance().requestUpdate(mContext, token, grade, username, avatar, school, phone, null, null, gender, email)
                .subscribe(new Observer<BaseResponseBean<UserModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponseBean<UserModel> userModelBaseResponseBean) {

                        UserModel userModel = userModelBaseResponseBean.getData();
                        if (userModel != null) {
                            CacheCenter.getInstance().updateUserModel(userModel);
                        }
                        // The screen closes after any successful reply. The cache is updated only
                        // when data came back.
                        closeActivity();
                    }

                    @Override
                    public void onError(Throwable e) {

                        // On failure only a log entry is written, and the screen stays open with
                        // the entered text.
                        LUtils.e(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initViewData() {

        Gson gson = new Gson();
        // Reads the stored user row, not CacheCenter's user model. If no row exists or the JSON
        // parses to null, the box stays empty and shows the layout's hint.
        MapBean mapBean = MapDBHelper.getInstance().getItemByKey(Keys.MAP_KEY_USER_BEAN_M1);
        if (mapBean != null) {
            String userJson = mapBean.getValue();

            UserModel userModel = gson.fromJson(userJson, UserModel.class);
            if (userModel != null) {

                if (intentTitle.equals("姓名")) {
                    mEditText.setText(userModel.getUsername());
                    mEditText.setHint("请输入姓名");
                } else if (intentTitle.equals("邮箱")) {
                    mEditText.setText(userModel.getEmail());
                    mEditText.setHint("请输入邮箱");
                }
            }
        }
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mEditText = (EditText) findViewById(R.id.editText);
    }
}
