/*
 * Screen for writing a comment on an article, or a reply to another comment, and posting it.
 * onCreate reads the article, the replied-to comment tid and that user's name from the launching
 * intent. Tapping the title bar's right action checks the text, adds a reply prefix when a comment
 * tid is present, checks connectivity and sends the request. On success it returns RESULT_OK with
 * a REFRESH_TYPE extra so the caller can reload.
 */
package com.quaratec.mifan.activity.fantuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestArticleManager;
import com.quaratec.mifan.model.ArticleModel;
import com.quaratec.mifan.model.CommentModel;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class CommentActivity extends BusinessActivity {

    private TitleView mTitleView;
    private EditText mArticleText;

    /**
     * Article being commented on; requestCommentSend dereferences it for its tid, so the intent
     * has to carry it.
     */
    private ArticleModel mArticleModel;
    /**
     * Tid of the comment being answered; null or empty means a top-level comment, and the value
     * goes to the request unchanged.
     */
    private String fkCommentTid;
    private String fkCommentUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        initView();
        Intent intent = getIntent();
        mArticleModel = (ArticleModel) intent.getSerializableExtra("ArticleModel");
        fkCommentTid = intent.getStringExtra("fkCommentTid");
        fkCommentUserName = intent.getStringExtra("fkCommentUserName");
        // In reply mode the user name is shown as the hint of the empty field.
        if (!StringUtils.isEmpty(fkCommentUserName)) {
            mArticleText.setHint(fkCommentUserName);
        }
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);

        mArticleText = (EditText) findViewById(R.id.articleText);
    }

    @Override
    public void onTvRightClick(View view) {
        super.onTvRightClick(view);

        requestCommentSend();
    }

    private void requestCommentSend() {
        String token = CacheCenter.getInstance().getToken();
        // Concatenating with an empty string turns the numeric tid into the string form the
        // request takes.
        String fkArticleTid = mArticleModel.getTid() + "";
        String content = mArticleText.getText().toString();

        // Emptiness is checked before the reply prefix is added, so a prefix alone never passes as
        // content.
        if (StringUtils.isEmpty(content)) {
            TUtils.showShort(mContext, "请输入评论内容");
            return;
        }

        // Reply mode is decided by the comment tid, not the name; e.g. name A and text ok are sent
        // as 回复@Aok.
        if (!StringUtils.isEmpty(fkCommentTid)) {
            content = "回复@" + fkCommentUserName + content;
        }

        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            return;
        }

        RequestArticleManager.getInstance().requestCommentSend(
                mContext, token, fkArticleTid, content, fkCommentTid)
                .subscribe(new Observer<BaseResponseBean<CommentModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponseBean<CommentModel> commentModelBaseResponseBean) {
                        // The caller receives RESULT_OK with REFRESH_TYPE set to Refresh; the
                        // toast uses mContext and is shown after finish is called.
                        Intent result = new Intent();
                        result.putExtra("REFRESH_TYPE", "Refresh");
                        CommentActivity.this.setResult(RESULT_OK, result);
                        CommentActivity.this.finish();
                        TUtils.showShort(mContext, "评论发布成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only show the error message; the screen stays open with the
                        // text, so it can be sent again.
                        TUtils.showShort(mContext, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
