/*
 * Second answer screen: combines the first step's answer, read from the intent, with a choice
 * among three buttons. Without a stored token it opens the main screen directly. With a token it
 * needs a network connection, sends both answers and opens the main screen only when the response
 * arrives.
 */
package com.quaratec.mifan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题流程第二个步骤
 *
 */
public class UserDownActivity extends BusinessActivity {
    private Button answer1;
    private Button answer2;
    private Button answer3;
    /**
     * Null when the intent has no "RESULT_STEP" extra, in which case null is sent as the first
     * answer.
     */
    private String resutStep1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_down);
        answer1 = (Button) findViewById(R.id.answer1);
        answer2 = (Button) findViewById(R.id.answer2);
        answer3 = (Button) findViewById(R.id.answer3);
        resutStep1 = getIntent().getStringExtra("RESULT_STEP");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        //答案选择
        String resultStr = "1";
        if ( v == answer1 ){
            resultStr = "1";
        }else if ( v == answer2 ){
            resultStr = "2";
        }else if ( v == answer3 ){
            resultStr = "3";
        }
        //回答的内容集合 问题一的答案 本次 的答案
        final List<String> answerList = new ArrayList<>();
        answerList.add(resutStep1);
        answerList.add(resultStr);
        //打开主程序
        String token = CacheCenter.getInstance().getToken();
        if ( token == null ){//未登录
            OpenActivityHandler.OpenMainActivity(mActivity);
        }else {//已登录 提交答案后打开首界面
            System.out.println("resutStep1:"+resutStep1+"  resutStep2:"+resultStr);
            // When offline, the user only gets a toast and stays on this screen to try again.
            if( !NetWorkUtils.isNetConnect(mActivity)){
                TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            }else {
                RequestUserManager.getInstance().requestAnswer(mContext,token,answerList)
                        .subscribe(new Observer<BaseResponseBean<UserModel>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(BaseResponseBean<UserModel> baseResponseBean) {
                                // Opens the main screen on any response, whatever its content.
                                OpenActivityHandler.OpenMainActivity(mActivity);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the error is only logged and no screen opens.
                                LUtils.e(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }
}
