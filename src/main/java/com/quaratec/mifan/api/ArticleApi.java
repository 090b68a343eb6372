/*
 * Exposes the article and comment endpoints as static methods that return RxJava Observables. The
 * nested Fantuan interface declares each request as a form-encoded POST. Each public method
 * obtains a Retrofit object from the inherited retrofit(context, HOST), creates that interface,
 * and forwards its arguments unchanged and in the same order. Ids, paging values and the token are
 * all passed as Strings, and nothing is stored between calls.
 */
package com.quaratec.mifan.api;

import android.content.Context;

import com.quaratec.mifan.model.ArticleModel;
import com.quaratec.mifan.model.CommentModel;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.data.Constants;
import com.quaratec.net.support.retrofit.BaseApi;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Holds no instance state, so each static call stands alone and needs only the Context and the
 * values passed to it.
 */
public class ArticleApi extends BaseApi {
    public final static String HOST = Constants.NetOnlineUrl.API_BASE_URL;

    interface Fantuan {
        /**
         * imgArray is a List, so Retrofit writes one imgArray field per element. For example, [a,
         * b] becomes imgArray=a&imgArray=b. An empty list adds no imgArray field, and null
         * elements are skipped.
         */
        @FormUrlEncoded
        @POST("api/article/send")
        Observable<BaseResponseBean<ArticleModel>> send(@Field("token") String token,
                                                        @Field("fkFantuanTid") String fkFantuanTid,
                                                        @Field("content") String content,
                                                        @Field("imgArray") List<String> imgArray);

        /**
         * Deleting an article answers with a typed ArticleModel wrapper, while commentDelete
         * declares a raw BaseResponseBean.
         */
        @FormUrlEncoded
        @POST("api/article/delete")
        Observable<BaseResponseBean<ArticleModel>> delete(@Field("token") String token,
                                                          @Field("fkArticleTid") String fkArticleTid);

        /**
         * Paging values travel as Strings, so "10" and "1" are written as limit=10&page=1 without
         * any parsing.
         */
        @FormUrlEncoded
        @POST("api/article/list")
        Observable<BaseResponseArrayBean<ArticleModel>> list(@Field("token") String token,
                                                             @Field("fkFantuanTid") String fkFantuanTid,
                                                             @Field("limit") String limit,
                                                             @Field("page") String page);

        /**
         * If fkCommentTid is null, Retrofit leaves that field out, and the request carries only
         * token, fkArticleTid and content.
         */
        @FormUrlEncoded
        @POST("api/comment/send")
        Observable<BaseResponseBean<CommentModel>> commentSend(@Field("token") String token,
                                                               @Field("fkArticleTid") String fkArticleTid,
                                                               @Field("content") String content,
                                                               @Field("fkCommentTid") String fkCommentTid);

        /**
         * Same token, limit and page paging as list, but scoped by fkArticleTid instead of
         * fkFantuanTid.
         */
        @FormUrlEncoded
        @POST("api/comment/list")
        Observable<BaseResponseArrayBean<CommentModel>> commentList(@Field("token") String token,
                                                            @Field("fkArticleTid") String fkArticleTid,
                                                            @Field("limit") String limit,
                                                            @Field("page") String page);

        /**
         * Raw BaseResponseBean, so no typed payload is parsed from the answer.
         */
        @FormUrlEncoded
        @POST("api/comment/delete")
        Observable<BaseResponseBean> commentDelete(@Field("token") String token,
                                                                   @Field("fkCommentTid") String fkCommentTid);
    }


    /**
     * Every parameter after context is forwarded positionally. Since ids, text and the token all
     * share the String type, two swapped arguments at a call site compile and send the wrong
     * fields.
     */
    public static Observable<BaseResponseBean<ArticleModel>> send(Context context,
                                                                  String token,
                                                                  String fkFantuanTid,
                                                                  String content,
                                                                  List<String> imgArray) {
        return retrofit(context, HOST).create(Fantuan.class)
                .send(token, fkFantuanTid, content, imgArray);
    }

    public static Observable<BaseResponseBean<ArticleModel>> delete(Context context,
                                                          String token,
                                                          String fkArticleTid) {
        // A null fkArticleTid is dropped from the form rather than sent empty.
        return retrofit(context, HOST).create(Fantuan.class)
                .delete(token, fkArticleTid);
    }

    public static Observable<BaseResponseArrayBean<ArticleModel>> list(Context context,
                                                             String token,
                                                             String fkFantuanTid,
                                                             String limit,
                                                             String page) {
        // Argument order token, fkFantuanTid, limit, page matches the interface exactly.
        return retrofit(context, HOST).create(Fantuan.class)
                .list(token, fkFantuanTid, limit, page);
    }

    public static Observable<BaseResponseBean<CommentModel>> commentSend(Context context,
                                                               String token,
                                                               String fkArticleTid,
                                                               String content,
                                                               String fkCommentTid) {
        // The reply is parsed as one CommentModel. Passing null for fkCommentTid is the way to
        // omit that field.
        return retrofit(context, HOST).create(Fantuan.class)
                .commentSend(token, fkArticleTid, content, fkCommentTid);
    }


    public static Observable<BaseResponseArrayBean<CommentModel>> commentList(Context context,
                                                                    String token,
                                                                    String fkArticleTid,
                                                                    String limit,
                                                                    String page) {
        // Paging strings are copied into the form as given. An empty page string is still sent as
        // page= with no value.
        return retrofit(context, HOST).create(Fantuan.class)
                .commentList(token, fkArticleTid, limit, page);
    }

    public static Observable<BaseResponseBean> commentDelete(Context context,
                                                                           String token,
                                                                           String fkCommentTid) {
        // Only token and fkCommentTid are sent, and the result has no typed data.
        return retrofit(context, HOST).create(Fantuan.class)
                .commentDelete(token, fkCommentTid);
    }
}
