/*
 * Wraps ArticleApi's article and comment endpoints as RxJava streams: sending, deleting and
 * listing articles, and sending, listing and deleting comments. Each method starts from
 * Observable.just(1) on the io scheduler and calls ArticleApi inside flatMap, so the request runs
 * on an io thread only once the returned source is subscribed. Every method observes its result on
 * the Android main thread. Each call takes its token from the caller; none is read from a cache
 * here.
 */
package com.quaratec.mifan.manager.request;

import android.content.Context;

import com.quaratec.mifan.api.ArticleApi;
import com.quaratec.mifan.model.ArticleModel;
import com.quaratec.mifan.model.CommentModel;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RequestArticleManager {

    /**
     * Created by getInstance on first use and shared afterwards; the class holds no other state.
     */
    private static RequestArticleManager instance;


    public static RequestArticleManager getInstance() {
        if (instance == null) {
            instance = new RequestArticleManager();
        }

        return instance;
    }


    /**
     * 发文章
     */
    public ObservableSource<BaseResponseBean<ArticleModel>> requestSend(
            Context context, String token, String fkFantuanTid, String content, List<String> imgArray) {
        // content and imgArray are captured as given and read by ArticleApi.send only at
        // subscription, so changing the list before subscribing changes what is sent.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean<ArticleModel>>>() {
                    @Override
                    public Observable<BaseResponseBean<ArticleModel>> apply(@NonNull Integer integer) throws Exception {
                        return ArticleApi.send(context, token, fkFantuanTid, content, imgArray);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除文章
     */
    public ObservableSource<BaseResponseBean<ArticleModel>> requestDelete(
            Context context, String token, String fkArticleTid) {
        // Deletes by article id; the response is typed to ArticleModel, like requestSend.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean<ArticleModel>>>() {
                    @Override
                    public Observable<BaseResponseBean<ArticleModel>> apply(@NonNull Integer integer) throws Exception {
                        return ArticleApi.delete(context, token, fkArticleTid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取文章列表
     */
    public ObservableSource<BaseResponseArrayBean<ArticleModel>> requestList(
            Context context, String token, String fkFantuanTid, String limit, String page) {
        // limit and page are strings, passed with fkFantuanTid to choose which article page is
        // returned.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseArrayBean<ArticleModel>>>() {
                    @Override
                    public Observable<BaseResponseArrayBean<ArticleModel>> apply(@NonNull Integer integer) throws Exception {
                        return ArticleApi.list(context, token, fkFantuanTid, limit, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 发评论
     */
    public ObservableSource<BaseResponseBean<CommentModel>> requestCommentSend(
            Context context, String token, String fkArticleTid, String commentContent, String fkCommentTid) {
        // All five values, including fkCommentTid, are forwarded unchanged to
        // ArticleApi.commentSend.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean<CommentModel>>>() {
                    @Override
                    public Observable<BaseResponseBean<CommentModel>> apply(@NonNull Integer integer) throws Exception {
                        return ArticleApi.commentSend(context, token, fkArticleTid, commentContent, fkCommentTid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取评论列表
     */
    public ObservableSource<BaseResponseArrayBean<CommentModel>> requestCommentList(
            Context context, String token, String fkArticleTid, String limit, String page) {
        // Lists the comments of one article with string paging, the way requestList does for
        // articles.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseArrayBean<CommentModel>>>() {
                    @Override
                    public Observable<BaseResponseArrayBean<CommentModel>> apply(@NonNull Integer integer) throws Exception {
                        return ArticleApi.commentList(context, token, fkArticleTid, limit, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除评论
     */
    public ObservableSource<BaseResponseBean> requestCommentDelete(
            Context context, String token, String fkCommentTid) {
        // Deleting a comment returns an untyped BaseResponseBean, while deleting an article
        // returns one typed to ArticleModel.
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, Observable<BaseResponseBean>>() {
                    @Override
                    public Observable<BaseResponseBean> apply(@NonNull Integer integer) throws Exception {
                        return ArticleApi.commentDelete(context, token, fkCommentTid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

}
