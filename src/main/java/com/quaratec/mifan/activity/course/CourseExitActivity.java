/*
 * Asks the user whether to leave a course, showing the two strings passed as INTENT_EXTRA_1 and
 * INTENT_EXTRA_2. It reports the choice to the caller with RESULT_OK and INTENT_EXTRA_1 set to 1
 * for exit or 2 for continue, then finishes.
 */
package com.quaratec.mifan.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;

public class CourseExitActivity extends BusinessActivity {

    /**
     * Request code exposed for callers that start this screen for a result.
     */
    public static final int REQUEST_CODE_COURSE_EXIT = 50;

    private TextView tvAuthInfo;
    private TextView tvAuthName;
    private ImageButton mIbExit;
    private ImageButton mIbGoon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_exit);
        tvAuthInfo = (TextView) findViewById(R.id.tvAuthInfo);
        tvAuthName = (TextView) findViewById(R.id.tvAuthName);

        mIbExit = (ImageButton) findViewById(R.id.ibExit);
        mIbExit.setOnClickListener(this);

        mIbGoon = (ImageButton) findViewById(R.id.ibGoon);
        mIbGoon.setOnClickListener(this);


        String authInfo = getIntent().getStringExtra("INTENT_EXTRA_1");
        String authName = getIntent().getStringExtra("INTENT_EXTRA_2");
        tvAuthInfo.setText(authInfo);
        tvAuthName.setText(authName);




    }

    /**
     * Leaving by the back button sets no result, so the caller receives RESULT_CANCELED with no
     * data.
     */
    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the two buttons here set a result.
        super.onClick(v);
        if(v.getId() == R.id.ibExit){
            //坚持退出
            Intent exitIntent = new Intent();
            exitIntent.putExtra("INTENT_EXTRA_1",1);
            setResult(RESULT_OK,exitIntent);
            finish();
        }else if(v.getId() == R.id.ibGoon){
            //继续学习
            Intent goonIntent = new Intent();
            goonIntent.putExtra("INTENT_EXTRA_1",2);
            setResult(RESULT_OK,goonIntent);
            finish();
        }
    }
}
