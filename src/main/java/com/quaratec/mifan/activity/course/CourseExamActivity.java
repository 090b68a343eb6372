/*
 * Runs a gesture quiz over a pager of images and then shows a shareable result panel. onCreate
 * reads the album id, title and mode from the intent, then runs initView and loadData; only in
 * mode 2 does requestExam fetch the questions. initViewPager waits for the pager to be measured,
 * and reLayoutView then builds each page with createPage and fits the image and target area. Each
 * gesture on a target calls answer, which appends to resultStr, animates and advances; canAnser
 * blocks further answers until the pager reports idle. After the last question,
 * requestTestLearning submits resultStr and fills the finish panel, which can be shared or saved
 * to the gallery.
 */
package com.quaratec.mifan.activity.course;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.quaratec.base.utils.ImageUtil;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StorageUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.MainApplication;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.activity.course.adapter.CoursePageAdapter;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.QRCode;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.model.AlbumTestModel;
import com.quaratec.mifan.model.AppConfigModel;
import com.quaratec.mifan.model.TestResultModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseExamActivity extends BusinessActivity implements ViewPager.OnPageChangeListener {

    /**
     * Swiping is blocked by the touch listener set in initView, so this pager changes page only
     * through setCurrentItem in answer.
     */
    private ExamViewPage mViewPage;
    private TextView mTipsTextView;
    private TextView mTipsBtn;
    private LinearLayout mLinearLayout4;
    /**
     * Start overlay with avatar, study days and start/pass buttons; onCreate hides it when the
     * boolean extra is set, and the start button hides it in exam mode.
     */
    LinearLayout mFinishLinerLayout;
    ImageView mAvatarImageView;
    TextView mTimeTextView;
    TextView mHelpTextView;
    TextView mStartBtn;
    TextView mPassBtn;

    //结业页面
    LinearLayout mExamFinishLayout;
    // normal state
    TextView mEfTipsTextView1, mEfTipsTextView2, mEfPointTextView, mEfCourseTextView, mEfPowerTextView, mEfUsernameTextView;
    ImageView mEfQrImageView;
    ImageView mStatusImageView;
    TextView mEfShareBtn, mEfFinishBtn;
    // share state
    LinearLayout mEfQrCodeLayout, mEfSharePanelLayout;

    CoursePageAdapter myPagerAdapter;

    /**
     * Mode read from the intent: 2 runs the exam with network requests, and any other value
     * (default -1) is review mode, where the start button simply finishes.
     */
    int mIsExam = -1;
    String mFkAlbumTitle = null;
    long mFkAlbumTid;
    /**
     * Questions in server order; mViewList holds the matching pages at the same indexes, both
     * filled from requestExam's result.
     */
    List<AlbumTestModel> mList = new ArrayList<>();
    List<View> mViewList = new ArrayList<>();

    /**
     * Index of the question being answered; it reaches mList.size() after the last answer, which
     * stops answer and showTips from reading past the end.
     */
    int currentItem = 0;
    /**
     * Cleared by answer before it scores and set again only by onPageScrollStateChanged on idle,
     * so one question takes one answer even if gestures arrive during the feedback delay.
     */
    boolean canAnser = true; // 是否可以继续答题
    /**
     * Starts with a lone "-" and gains "1-" or "0-" per answer, so right, wrong, right gives
     * "-1-0-1-"; this exact string is sent to the server and parsed by getTestPoint.
     */
    String resultStr = "-"; // 答题结果，每题 1 答对 0 答错，以 - 分隔

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_exam);

        Intent intent = getIntent();
        mFkAlbumTid = intent.getLongExtra("INTENT_EXTRA_1", 0);
        mFkAlbumTitle = intent.getStringExtra("INTENT_EXTRA_2");
        mIsExam = intent.getIntExtra("INTENT_EXTRA_3", -1);

        // Reads the second extra key as a boolean; when true the start overlay is hidden right
        // after setup.
        boolean finishHidden = intent.getBooleanExtra("INTENT_EXTRA_2", false);

        // UI
        initView();

        // DATA
        loadData();

        // 请求数据
        if (mIsExam == 2) {    //考试
            // The question list arrives asynchronously; the pager stays empty until onNext calls
            // initViewPager.
            requestExam();
        }

        // 隐藏完成布局
        if (finishHidden) {
            mFinishLinerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化UI
     */
    private void initView() {
        mViewPage = (ExamViewPage) findViewById(R.id.viewPage);
        mTipsTextView = (TextView) findViewById(R.id.tipsTextView);
        mTipsBtn = (TextView) findViewById(R.id.tipsBtn);
        mLinearLayout4 = findViewById(R.id.linearLayout4);
        mFinishLinerLayout = findViewById(R.id.finishLinerLayout);
        mFinishLinerLayout.setOnClickListener(this);
        mAvatarImageView = findViewById(R.id.avatarImageView);
        mTimeTextView = findViewById(R.id.timeTextView);
        mHelpTextView = findViewById(R.id.helpTextView);
        mStartBtn = findViewById(R.id.startBtn);
        mPassBtn = findViewById(R.id.passBtn);

        // 结业页面控件
        mEfTipsTextView1 = findViewById(R.id.efTipsTextView1);
        mEfTipsTextView2 = findViewById(R.id.efTipsTextView2);
        mEfPointTextView = findViewById(R.id.efPointTextView);
        mEfCourseTextView = findViewById(R.id.efCourseTextView);
        mEfPowerTextView = findViewById(R.id.efPowerTextView);
        mEfUsernameTextView = findViewById(R.id.efUsernameTextView);
        mEfQrImageView = findViewById(R.id.efQrImageView);
        mEfShareBtn = findViewById(R.id.efShareBtn);
        mEfFinishBtn = findViewById(R.id.efFinishBtn);
        mExamFinishLayout = findViewById(R.id.examFinishLayout);
        mEfQrCodeLayout = findViewById(R.id.efQrCodeLayout);
        mEfSharePanelLayout = findViewById(R.id.efSharePanelLayout);
        mStatusImageView = findViewById(R.id.statusImageView);
        // Long-pressing the result panel offers a two-item list; only index 0 saves the panel
        // image, and index 1 just closes the dialog.
        mEfSharePanelLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Dialog dialog = new AlertDialog.Builder(mContext)
                        .setItems(new String[]{"保存到相册", "取消"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0)
                                    sareQrCodeToPhoto();    // 保存分享图片到相册
                            }
                        }).create();
                dialog.show();
                return true;
            }
        });
        mEfShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShare();   // 点击事件，开始分享图片
                // Shows the QR code block after the share sheet has been opened, so the snapshot
                // taken by clickShare is captured before this change is drawn.
                mEfQrCodeLayout.setVisibility(View.VISIBLE);
            }
        });
        mEfFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navBack();
            }
        });
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsExam != 2) // 复习
                    finish();
                else {  // 考试
                    mFinishLinerLayout.setVisibility(View.GONE);
                }
            }
        });

        mPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navBack();
            }
        });

        // 不能拖拽滑动翻页
        mViewPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 提示
        mTipsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTips();
            }
        });
        mViewPage.addOnPageChangeListener(this);
    }

    /**
     * Finishes with RESULT_OK and REFRESH_TYPE set to "NavBack", so the caller can tell this exit
     * from a plain back press.
     */
    private void navBack() {
        Intent intent = new Intent();
        intent.putExtra("REFRESH_TYPE", "NavBack");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 功能:加载数据
     * 1.头像
     * 2.注册至今的学习天数
     */
    private void loadData() {
        // With no cached user, the avatar and day count are left as the layout defines them.
        UserModel userModel = CacheCenter.getInstance().getUserModel();
        if (userModel != null) {

            // 1.头像
            Glide.with(mContext).load(userModel.getAvatarUrl()).placeholder(R.drawable.default_avatar).into(mAvatarImageView);

            // 2.显示学习天数
            int disDay = 0; // 相差的总的天数
            String createTimeStr = userModel.getCreateTime();
            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                if (!StringUtils.isEmpty(createTimeStr)) {
                    Date createTime = format.parse(createTimeStr);
                    // Whole days are truncated: an account created 3 days and 5 hours ago gives
                    // 277,200,000 ms / 86,400,000 = 3; a parse failure leaves the value at 0.
                    disDay = (int) ((now.getTime() - createTime.getTime()) / (1000 * 60 * 60 * 24));
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            mTimeTextView.setText("坚持学习了" + disDay + "天");
        }

        // Review mode hides the help text and pass button and relabels the start button, which
        // then just finishes the activity.
        if (mIsExam != 2) {
            mHelpTextView.setVisibility(View.GONE);
            mPassBtn.setVisibility(View.GONE);
            mStartBtn.setText("完成 ");
        }

    }


    /**
     * 功能:显示题的提示信息
     */
    private void showTips() {
        // Skipped once every question is answered, when currentItem equals the list size.
        if (currentItem < mViewList.size()) {
            final MotionEvenView answerBtn = mViewList.get(currentItem).findViewById(R.id.anserBtn);
            // Makes the current target visible as a hint, and the delayed task sets it back to
            // fully transparent after 3000 ms.
            answerBtn.setAlpha(1f);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerBtn.setAlpha(0f);
                }
            }, 3000);
        }

    }


    /**
     * 功能:必修重新布局所有视图
     *
     * @param width  容器的宽
     * @param height 容器的高
     */
    private void reLayoutView(final int width, final int height) {

        for (int i = 0; i < mList.size(); i++) {    //循环每个页面
            View page = createPage(mList.get(i));
            ImageView bgImageView = (ImageView) page.findViewById(R.id.bgImageView);
            MotionEvenView answerBtn = (MotionEvenView) page.findViewById(R.id.anserBtn);

            AlbumTestModel albumTestModel = mList.get(i);
            int imageWidth = albumTestModel.getImageWidth();
            int imageHeight = albumTestModel.getImageHeight();

            // 图片等比例缩放后的宽高
            float fitWidth = 0, fitHeight = 0;
            // 图片等比例缩放后的 和原始图片的比率
            float fitRate = 0;

            // Integer arithmetic before the float store: a 750x1334 image in a 1080x1600 pager
            // gives 750*1600/1334 = 899, which fits the width, so height is used with rate
            // 1600/1334 ≈ 1.1994.
            float tempW = imageWidth * height / imageHeight;
            // Too wide for the container when fitted by height: a 1000x500 image in 1080x1600
            // gives 3200 > 1080, so the width is used, with height 500*1080/1000 = 540 and rate
            // 1.08.
            if (tempW > width) {  //以宽度为准  高度需要压缩
                float tempH = imageHeight * width / imageWidth;
                fitWidth = width;
                fitHeight = tempH;
                fitRate = ((float) width / imageWidth);
            } else {  //以高度为准  宽度需要压缩
                fitWidth = tempW;
                fitHeight = height;
                fitRate = ((float) height / imageHeight);
            }

            System.out.println("111111    width:" + width + "      --height:" + height
                    + "    2222    fitWidth:" + fitWidth + "      --fitHeight:" + fitHeight + "--- fitRate:" + fitRate);

            // Centers the fitted image: 1080 wide with 899 fitted gives (int)181 / 2 = 90 px left;
            // in the 540-high case the top margin is (1600-540)/2 = 530.
            int marginX = (int) (width - fitWidth) / 2;
            int marginY = (int) (height - fitHeight) / 2;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgImageView.getLayoutParams();
            layoutParams.width = (int) fitWidth;
            layoutParams.height = (int) fitHeight;
            layoutParams.leftMargin = marginX;
            layoutParams.topMargin = marginY;
            bgImageView.setLayoutParams(layoutParams);

            String targetStr = albumTestModel.getTestTarget();
            if (targetStr != null) {
                // The target is "x:y:w:h" in original image pixels and needs four integer fields;
                // with rate 1.1994 and margin 90, "100:200:50:60" becomes width 59, height 71,
                // left 119+90 = 209 and top 239.
                String[] posStr = targetStr.split(":");
                int x = Integer.parseInt(posStr[0]);
                int y = Integer.parseInt(posStr[1]);
                int w = Integer.parseInt(posStr[2]);
                int h = Integer.parseInt(posStr[3]);

                RelativeLayout.LayoutParams anserLayoutParams = (RelativeLayout.LayoutParams) answerBtn.getLayoutParams();
                anserLayoutParams.width = (int) (w * fitRate);
                anserLayoutParams.height = (int) (h * fitRate);
                anserLayoutParams.leftMargin = (int) (x * fitRate) + marginX;
                anserLayoutParams.topMargin = (int) (y * fitRate) + marginY;
                answerBtn.setLayoutParams(anserLayoutParams);
            }


            // Pages are appended in mList order, so page index equals question index for
            // currentItem.
            mViewList.add(page);

        }

        // A new adapter is built from the full page list on each call, after every page has been
        // sized.
        myPagerAdapter = new CoursePageAdapter(mViewList);
        mViewPage.setAdapter(myPagerAdapter);
    }

    public void initViewPager() {
        // Clears old pages before the posted relayout appends new ones, so a repeated request does
        // not duplicate pages.
        mViewList.clear();

        // 获取ViewPager的宽和高
        mViewPage.post(new Runnable() {
            @Override
            public void run() {
                reLayoutView(mViewPage.getMeasuredWidth(), mViewPage.getMeasuredHeight());
            }
        });

    }

    /**
     * 功能:创建每个答题的页面
     */
    private View createPage(final AlbumTestModel albumTestModel) {
        View page = getLayoutInflater().inflate(R.layout.item_course_exam, null);
        ImageView bgImageView = (ImageView) page.findViewById(R.id.bgImageView);
        MotionEvenView anserBtn = (MotionEvenView) page.findViewById(R.id.anserBtn);

        // Type codes 1 to 6 stand for tap, long press and left, right, up and down swipes, and
        // answer compares the same codes; any other type leaves the label empty.
        switch (albumTestModel.getType()) {
            case 1:  //点击事件
                anserBtn.setText("请在此处 点击");
                break;
            case 2: //长按事件
                anserBtn.setText("请在此处 长按");
                break;
            case 3:    //向左滑动事件
                anserBtn.setText("请在此处 左滑");
                break;
            case 4: //向右滑动事件
                anserBtn.setText("请在此处 右滑");
                break;
            case 5: //向上滑动事件
                anserBtn.setText("请在此处 上滑");
                break;
            case 6: //向下滑动事件
                anserBtn.setText("请在此处 下滑");
                break;
            default:
                break;
        }

        // A tap on the page outside the target answers with 0, none of the labeled codes, so it
        // scores wrong unless the model's type is 0.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(albumTestModel, 0);
            }
        });
        anserBtn.setLisitener(new MotionEvenView.CallBackLisitener() {
            @Override
            public void doubleclick() {
                System.out.println("双击了view----" + albumTestModel.getTestTitle());
                answer(albumTestModel, 1);
            }

            @Override
            public void singleclick() {
                System.out.println("单击了view----" + albumTestModel.getTestTitle());
                answer(albumTestModel, 1);
            }

            @Override
            public void longpress() {
                System.out.println("长按了view----" + albumTestModel.getTestTitle());
                answer(albumTestModel, 2);
            }

            @Override
            public void slideRight() {
                System.out.println("手指向右滑动----" + albumTestModel.getTestTitle());
                answer(albumTestModel, 4);
            }

            @Override
            public void slideLeft() {
                System.out.println("手指向左滑动----" + albumTestModel.getTestTitle());
                answer(albumTestModel, 3);
            }

            @Override
            public void slideUp() {
                System.out.println("手指向上滑动----" + albumTestModel.getTestTitle());
                answer(albumTestModel, 5);
            }

            @Override
            public void slideDown() {
                System.out.println("手指向下滑动----" + albumTestModel.getTestTitle());
                answer(albumTestModel, 6);
            }
        });

        // Loaded at original size, while reLayoutView sets the view bounds, so the fitting math
        // uses the size reported by the model, not the decoded bitmap's.
        Glide.with(mContext).load(albumTestModel.getTestImageUrl())
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(bgImageView);

        return page;
    }

    /**
     * 功能:该函数完成答题的操作
     *
     * @param albumTestModel 对应的答题记录
     * @param type           答题的类型
     */
    private void answer(final AlbumTestModel albumTestModel, final int type) {
        // Drops gestures while a previous answer is still showing its feedback, and after the last
        // question, when canAnser is never reset.
        if (!canAnser)
            return;

        canAnser = false;
        if (currentItem < mList.size()) {

            // Gesture callbacks may come from MotionEvenView's own handling, so scoring, view
            // changes and the Handler below all run on the main thread.
            runOnUiThread(new Runnable() {  //不要删除  保证回调和UI在主线程中
                @Override
                public void run() {
                    int answerStatus;  //答题的结果  1正确   0错误
                    // An exact match between the question type and the gesture code is the only
                    // way to score 1.
                    if (albumTestModel.getType() == type) {
                        System.out.println("答对了");
                        resultStr += "1-";
                        answerStatus = 1;
                    } else {  // 答错了
                        System.out.println("答错了");
                        resultStr += "0-";
                        answerStatus = 0;
                    }

                    //答对或答错的效果
                    if (answerStatus == 0) {
                        mStatusImageView.setImageResource(R.drawable.answer_wrong);
                    } else {
                        mStatusImageView.setImageResource(R.drawable.answer_right);
                    }
                    mStatusImageView.setVisibility(View.VISIBLE);

                    // Scale from 0 to full size over 300 ms, then a fade starting at 1000 ms
                    // lasting 500 ms; the 1300 ms task below hides the icon before the fade's 1500
                    // ms end.
                    AnimationSet setAnimation = new AnimationSet(true);
                    Animation showAnimiation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    showAnimiation.setDuration(300);
                    Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setStartOffset(1000);
                    alphaAnimation.setDuration(500);
                    setAnimation.addAnimation(showAnimiation);
                    setAnimation.addAnimation(alphaAnimation);
                    mStatusImageView.startAnimation(setAnimation);

                    // 隐藏效果
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Submits only when the last index is answered, before the increment,
                            // so resultStr already holds every answer; the request runs on its own
                            // while the pager advances.
                            if (currentItem == (mList.size() - 1)) {

                                //提交答题结果到服务器
                                requestTestLearning();
                            }

                            //本题完成，进入下一题
                            mStatusImageView.setVisibility(View.INVISIBLE);
                            // The resulting page scroll reaches idle and onPageScrollStateChanged
                            // re-enables answering and shows the next title.
                            currentItem++;
                            mViewPage.setCurrentItem(currentItem);
                        }
                    }, 1300);
                }
            });

        }

    }

    /**
     * 功能:得到最终的成绩
     */
    private int getTestPoint() {
        // Split drops trailing empty strings and the leading one is skipped, so "-1-0-1-" sums to
        // 2 correct answers.
        String[] answerStr = resultStr.split("-");
        int rightCout = 0;
        for (int i = 0; i < answerStr.length; i++) {
            String oneAnser = answerStr[i];
            if (!StringUtils.isEmpty(oneAnser))
                rightCout += Integer.parseInt(answerStr[i]);
        }

        // Integer percent: 2 right out of 3 questions gives 200 / 3 = 66.
        return rightCout * 100 / mList.size(); //转化成百分制
    }


    /**
     * 功能:请求试题列表
     */
    private void requestExam() {
        String token = CacheCenter.getInstance().getToken();
        // Offline only shows a toast; nothing is retried and the pager stays empty.
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
        } else {

            RequestAlbumManager.getInstance().requestExam(mContext, mFkAlbumTid, token).subscribe(new Observer<BaseResponseArrayBean<AlbumTestModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponseArrayBean<AlbumTestModel> albumTestModelBaseResponseArrayBean) {
                    List<AlbumTestModel> dataList = albumTestModelBaseResponseArrayBean.getData();
                    // Null data keeps the current list; an empty list still rebuilds an empty
                    // pager, and the first title is shown only when a question exists.
                    if (dataList != null) {
                        mList.clear();
                        mList.addAll(dataList);
                        initViewPager();   //初始化ViewPager
                        if (dataList.size() > 0) {
                            AlbumTestModel albumTestModel = mList.get(0);
                            mTipsTextView.setText(albumTestModel.getTestTitle());
                        }
                    }


                }

                @Override
                public void onError(Throwable e) {
                    TUtils.showShort(mContext, e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });

        }
    }

    /**
     * 功能:保存答题结果到服务器
     */
    private void requestTestLearning() {

        // Offline at submission means no result panel appears, and nothing in this class retries
        // the submission.
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
        } else {
            // 提交答题的结果
            String token = CacheCenter.getInstance().getToken();
            RequestAlbumManager.getInstance().requestTestLearning(mContext, mFkAlbumTid, resultStr, token).subscribe(new Observer<BaseResponseBean<TestResultModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponseBean<TestResultModel> testResultModelBaseResponseBean) {
                    TestResultModel testResultModel = testResultModelBaseResponseBean.getData();
                    if (testResultModel != null) {

                        // 数据解析
                        String infoStr = testResultModel.getTitle(); //描述信息
                        // The server rate is read as tenths of a percent: "734" becomes 73.4 and
                        // shows as "您超过了73.4% 的同学".
                        float rate = Integer.parseInt(testResultModel.getRate()) / 10f;
                        String rateStr = String.format("%.1f", rate);  //远远超越的百分比描述
                        rateStr = "您超过了" + rateStr + "% 的同学";
                        // The score is computed locally from resultStr, not taken from the
                        // response, and is reused as the "+" points value.
                        int point = getTestPoint();  // 得分
                        String pointStr = point + "分";

                        System.out.println("infoStr:" + infoStr + "-->rateStr:" + rateStr + "-->pointStr" + pointStr);

                        // 赋值显示
                        mExamFinishLayout.setVisibility(View.VISIBLE);
                        mEfTipsTextView1.setText(infoStr);
                        mEfTipsTextView2.setText(rateStr);
                        mEfPointTextView.setText(pointStr);
                        mEfPowerTextView.setText("+" + point);
                        mEfCourseTextView.setText("《" + mFkAlbumTitle + "》");

                        UserModel userModel = CacheCenter.getInstance().getUserModel();
                        AppConfigModel appConfigModel = CacheCenter.getInstance().getAppConfigModel();
                        if (appConfigModel != null && !StringUtils.isEmpty(appConfigModel.getWebPromoUrl())) {
                            String qrCodeUrl = appConfigModel.getWebPromoUrl();  // 二维码内容
                            if (userModel != null) {
                                // "uid=" is appended directly, so the promo URL must already end
                                // where a query parameter may follow; with no cached user the bare
                                // URL is encoded.
                                qrCodeUrl = appConfigModel.getWebPromoUrl() + "uid=" + userModel.getTid();
                            }
                            // Encodes the URL into a 500 px QR bitmap with the app icon resource
                            // as its logo.
                            mEfQrImageView.setImageBitmap(QRCode.createQRCodeWithLogo(qrCodeUrl, 500, BitmapFactory.decodeResource(getResources(), R.mipmap.qr_icon_40)));
                        }

                        // Falls back to a generic student label when no user is cached.
                        if (userModel != null)
                            mEfUsernameTextView.setText("我是 " + userModel.getUsername());
                        else
                            mEfUsernameTextView.setText("我是 米饭学员");


                    }

                }

                @Override
                public void onError(Throwable e) {
                    TUtils.showShort(mContext, e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle is the only point where answering is allowed again; by then currentItem already
        // points at the new page, so its title is shown.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            canAnser = true;
            if (currentItem < mList.size()) {
                AlbumTestModel albumTestModel = mList.get(currentItem);
                mTipsTextView.setText(albumTestModel.getTestTitle());
            }
        }
    }
    /**
     * 分享部分
     * 使用友盟社会化分享
     */

    private void clickShare() {
        //分享图片
        if (mEfSharePanelLayout != null) {
            // Snapshots the result panel as drawn now; createBitmap copies the drawing cache so
            // the shared image keeps this frame.
            mEfSharePanelLayout.setDrawingCacheEnabled(true);
            Bitmap bmp = Bitmap.createBitmap(mEfSharePanelLayout.getDrawingCache());
            UMImage image = new UMImage(mContext, bmp);//bitmap文件
            UMImage thumb = new UMImage(mContext, R.mipmap.qr_icon_40);//本地资源图片
            image.setThumb(thumb);
            System.out.println("点击了分享");
            // Opens a share sheet limited to the three listed platforms with fixed text and the
            // snapshot; the empty callbacks mean results are not handled here.
            new ShareAction(mActivity)
                    .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                    .withText("欢迎您使用米饭课堂")
                    .withMedia(image)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                        }
                    })
                    .open();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share library so it can complete sign-in or share flows that
        // return through this activity.
        UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 功能:保存分享二维码到相册
     */
    public void sareQrCodeToPhoto() {
        //保存到相册
        if (!StorageUtils.externalMemoryAvailable()) { //没找到sd卡
            TUtils.showShort(mContext, "未找到SD卡，保存失败");
            return;
        }
        if (mEfSharePanelLayout != null) {
            // Enables the cache only long enough to copy a bitmap, then frees it so the next
            // capture draws the panel again.
            mEfSharePanelLayout.setDrawingCacheEnabled(true);
            Bitmap bmp = Bitmap.createBitmap(mEfSharePanelLayout.getDrawingCache());
            mEfSharePanelLayout.setDrawingCacheEnabled(false);
            mEfSharePanelLayout.destroyDrawingCache();

            if (bmp != null) {
                UserModel userModel = CacheCenter.getInstance().getUserModel();
                String userFlagStr = "";
                if (userModel != null) {
                    // A user id is added to the name only when the username is empty; otherwise
                    // the file is "邀请二维码_.jpg".
                    if (StringUtils.isEmpty(userModel.getUsername())) {
                        userFlagStr = "" + userModel.getTid();
                    }
                }
                String fileName = "邀请二维码" + "_" + userFlagStr + ".jpg";
                // Writing to the media store runs on a new thread; SaveBitmapTask reports back on
                // the main looper.
                new Thread(new SaveBitmapTask(this, fileName, bmp)).start();
            }

        }
    }


    // 核心分享部分代码，保存bitmap
    private static class SaveBitmapTask implements Runnable {
        /**
         * Holds the activity weakly so the worker thread does not keep it alive; if it is gone
         * before the save, nothing is written and no toast appears.
         */
        private final WeakReference<CourseExamActivity> activity;   //防止引用对象
        private final String fileName;
        private final Bitmap bitmap;

        public SaveBitmapTask(CourseExamActivity courseExamActivity, String fileName, Bitmap bitmap) {
            this.activity = new WeakReference<CourseExamActivity>(courseExamActivity);
            this.fileName = fileName;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            try {
                // The activity supplies the context for the write, so the save is attempted only
                // while it still exists.
                if (activity.get() != null) {
                    final String mediaStorePath = ImageUtil.saveBitmapToMediaStore(activity.get(), bitmap, fileName);

                    // The returned path is shown from the main looper, and only if the activity
                    // still exists at that moment.
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    CourseExamActivity target = activity.get();
                                    if (target != null) {
                                        target.saveSuccess(mediaStorePath);
                                    }

                                }
                            });

                }
            } catch (final Exception e) {    //出现异常 如没有SD卡等等情况
                // A toast needs the main looper, not this worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the application context because the activity may already be gone
                        // when the failure is reported.
                        TUtils.showShort(MainApplication.getApplication(), "图片保存失败");
                    }
                });
            }
        }
    }

    /**
     * Shows the path returned by the media store write, on the main thread through SaveBitmapTask.
     */
    private void saveSuccess(String mediaStorePath) {
        TUtils.showShort(this, "图片已保存至：" + mediaStorePath);
    }
}
