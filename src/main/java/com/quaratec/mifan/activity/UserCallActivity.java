/*
 * First answer screen: a click maps answer1 to answer5 onto "1" to "5" and opens the second step
 * with that string.
 */
package com.quaratec.mifan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quaratec.mifan.R;
import com.quaratec.mifan.handler.OpenActivityHandler;

/**
 * 答题流程第一个步骤
 *
 */
public class UserCallActivity extends BusinessActivity {
    private Button answer1;
    private Button answer2;
    private Button answer3;
    private Button answer4;
    private Button answer5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_call);
        answer1 = (Button) findViewById(R.id.answer1);
        answer2 = (Button) findViewById(R.id.answer2);
        answer3 = (Button) findViewById(R.id.answer3);
        answer4 = (Button) findViewById(R.id.answer4);
        answer5 = (Button) findViewById(R.id.answer5);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any other clicked view falls through with this default, so every click handled here
        // opens the next step.
        String resultStr = "1";
        if ( v == answer1 ){
            resultStr = "1";
        }else if ( v == answer2 ){
            resultStr = "2";
        }else if ( v == answer3 ){
            resultStr = "3";
        }else if ( v == answer4 ){
            resultStr = "4";
        }else if ( v == answer5 ){
            resultStr = "5";
        }

        OpenActivityHandler.OpenUserDownActivity(mActivity, resultStr);
    }
}
