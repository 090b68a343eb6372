/*
 * Exposes the app's common, album, learning, exam and check-in HTTP endpoints as static methods
 * that return RxJava Observables. Two nested Retrofit interfaces declare each request as a POST
 * whose path is resolved against HOST. Each public method asks the inherited retrofit(context,
 * HOST) for a Retrofit object, creates the matching interface from it, and returns the Observable
 * for that single call. The class stores nothing beyond its constants, so it does not enforce any
 * call order. Tokens, paging values and ids are supplied by the caller on every request. Results
 * arrive wrapped in BaseResponseBean for one object or in BaseResponseArrayBean for a list.
 */
package com.quaratec.mifan.api;

import android.content.Context;

import com.quaratec.mifan.model.AlbumInfoModel;
import com.quaratec.mifan.model.AlbumModel;
import com.quaratec.mifan.model.AlbumTestModel;
import com.quaratec.mifan.model.AppConfigModel;
import com.quaratec.mifan.model.DictModel;
import com.quaratec.mifan.model.HomeModel;
import com.quaratec.mifan.model.HomeV101Model;
import com.quaratec.mifan.model.StartLearningModel;
import com.quaratec.mifan.model.TestResultModel;
import com.quaratec.mifan.model.bo.AlbumActBo;
import com.quaratec.mifan.model.bo.HomeBo;
import com.quaratec.mifan.model.bo.LearnAlbumBo;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.data.Constants;
import com.quaratec.net.support.retrofit.BaseApi;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every member is static or a constant, and no instance fields exist, so callers use the class
 * without constructing it and no state carries from one request to the next.
 */
public class AppApi extends BaseApi {
    /**
     * The endpoint paths below have no leading slash, so Retrofit appends them to this base URL's
     * path instead of replacing that path.
     */
    public final static String HOST = Constants.NetOnlineUrl.API_BASE_URL;
    public final static String IMG_HOST = "http://img.example/";

    /**
     * Requests sent without a user token. getDict is form-encoded and getAppConfig is not.
     */
    interface CommonInfo {
        /**
         * Retrofit writes fkDictTid as one URL-encoded form field. A null value leaves the field
         * out of the body instead of sending it empty.
         */
        @FormUrlEncoded
        @POST("api/common/getDict")
        Observable<BaseResponseArrayBean<DictModel>> getDict(@Field("fkDictTid") String fkDictTid);

        @POST("api/common/getAppConfig")
        Observable<BaseResponseBean<AppConfigModel>> getAppConfig();
    }

    /**
     * getAlbumInfo and getAlbumActInfo post the same path with the same fkAlbumTid field and
     * differ only in the type the response is converted into. Methods declared with a raw
     * BaseResponseBean give callers no typed payload, only the shared response fields.
     */
    interface Album {
        /**
         * 获取专辑列表
         *
         * @param limit
         * @param page
         * @param level
         * @param token
         * @return
         */
        @FormUrlEncoded
        @POST("api/album/homeList")
        Observable<BaseResponseArrayBean<AlbumModel>> getHomeList(@Field("limit") int limit, @Field("page") int page,
                                                                  @Field("level") String level, @Field("token") String token);
        /**
         * 获取专辑列表
         *
         * @param limit 条数
         * @param page 页码
         * @param level
         * @param token
         * @return
         */
        @FormUrlEncoded
        @POST("api/album/home")
        Observable<BaseResponseBean<HomeModel>> getHome(@Field("limit") int limit, @Field("page") int page,
                                                                  @Field("level") String level, @Field("token") String token);


        /**
         * 获取专辑列表 2
         * @param fkDictTid
         * @param limit
         * @param page
         * @return
         */
        @FormUrlEncoded
        @POST("api/album/list")
        Observable<BaseResponseArrayBean<AlbumModel>> getAlbumList(@Field("limit") int limit, @Field("page") int page,
                                                        @Field("fkDictTid") String fkDictTid);

        /**
         * 获取专辑详情
         *
         * @param fkAlbumTid
         * @return
         */
        @FormUrlEncoded
        @POST("api/album/info")
        Observable<BaseResponseBean<AlbumInfoModel>> getAlbumInfo(@Field("fkAlbumTid") long fkAlbumTid);


        /**
         * 获得专辑动态与活动列表
         *
         * @param fkAlbumTid
         * @return
         */
        @FormUrlEncoded
        @POST("api/album/info")
        Observable<BaseResponseBean<AlbumActBo>> getAlbumActInfo(@Field("fkAlbumTid") long fkAlbumTid);

        /**
         * 获取动态信息
         *
         * @param fkAlbumTid
         * @param fkActTid
         * @param token
         * @return
         */
        @FormUrlEncoded
        @POST("api/act/play")
        Observable<BaseResponseBean> getActPlay(@Field("fkAlbumTid") long fkAlbumTid,
                                               @Field("fkActTid") long fkActTid,
                                               @Field("token") String token);


        /**
         * 新增学习记录
         *
         * @param fkAlbumTid
         * @param fkActTid
         * @param token
         * @return
         */
        @FormUrlEncoded
        @POST("api/album/addLearningRecrod")
        Observable<BaseResponseBean> addLearningRecrod(@Field("fkAlbumTid") long fkAlbumTid,
                                                       @Field("fkActTid") long fkActTid,
                                                       @Field("token") String token);

        /**
         * 学习完成
         *
         * @param fkAlbumTid
         * @param fkActTid
         * @param token
         * @return
         */
        @FormUrlEncoded
        @POST("api/album/finishLearningRecrod")
        Observable<BaseResponseBean> finishLearningRecrod(@Field("fkAlbumTid") long fkAlbumTid,
                                                          @Field("fkActTid") long fkActTid,
                                                          @Field("token") String token);

        /**
         * 开始学习专辑以获取学习数据
         *
         */
        @FormUrlEncoded
        @POST("api/album/startLearning")
        Observable<BaseResponseBean<StartLearningModel>> startLearning(@Field("fkAlbumTid") long fkAlbumTid,
                                                                       @Field("token") String token);

        /**
         * 学习专辑获取考试题
         *
         */
        @FormUrlEncoded
        @POST("api/album/exam")
        Observable<BaseResponseArrayBean<AlbumTestModel>> exam(@Field("fkAlbumTid") long fkAlbumTid,
                                                         @Field("token") String token);

        /**
         * 学习专辑获取考试结果
         *
         */
        @FormUrlEncoded
        @POST("api/album/testLearning")
        Observable<BaseResponseBean<TestResultModel>> testLearning(@Field("fkAlbumTid") long fkAlbumTid,
                                                              @Field("testResult") String testResult,
                                                              @Field("token") String token);

        /**
         * 学习专辑列表
         *
         * @param token
         * @param limit
         * @param page
         * @return
         */
        @FormUrlEncoded
        @POST("api/album/learningRecord")
        Observable<BaseResponseArrayBean<LearnAlbumBo>> learningRecord(@Field("token") String token,
                                                                       @Field("limit") String limit,
                                                                       @Field("page") String page);


        /**
         * V101 获取首页列表
         * @param token
         * @return
         */
        @FormUrlEncoded
        @POST("api/album/homeV101")
        Observable<BaseResponseBean<HomeV101Model>> homeV101(@Field("token") String token);

        /**
         * 新版首页列表
         * @param token
         * @return
         */
        @FormUrlEncoded
        @POST("api/album/homeListV101")
        Observable<BaseResponseArrayBean<HomeBo>> homeListV101(@Field("token") String token);

        /**
         * Only the token is sent. A null token leaves the form with no fields at all, and the
         * request still goes out.
         */
        @FormUrlEncoded
        @POST("api/checkin/in")
        Observable<BaseResponseBean> checkin(@Field("token") String token);

        /**
         * Same token-only body as checkin but a separate path under api/checkin. Nothing here
         * requires one of the two to be called before the other.
         */
        @FormUrlEncoded
        @POST("api/checkin/check")
        Observable<BaseResponseBean> check(@Field("token") String token);
    }


    /**
     * context is used only to obtain the Retrofit object. Nothing from it is put into the request
     * itself.
     */
    public static Observable<BaseResponseBean<AppConfigModel>> getAppConfig(Context context) {
        // create returns an implementation of CommonInfo, and calling getAppConfig on it only
        // builds the call. With Retrofit's RxJava adapter the request is made when the returned
        // Observable is subscribed, not when this method returns.
        return retrofit(context, HOST).create(CommonInfo.class)
                .getAppConfig();
    }

    /**
     * 获得字典表
     *
     * @param context
     * @param fkDictTid
     * @return
     */
    public static Observable<BaseResponseArrayBean<DictModel>> getDict(Context context, String fkDictTid) {
        // fkDictTid is forwarded unchanged. An empty string is still sent as fkDictTid= with no
        // value, while null drops the field.
        return retrofit(context, HOST).create(CommonInfo.class)
                .getDict(fkDictTid);
    }

    /**
     * 获取专辑列表
     *
     * @param context
     * @param limit
     * @param page
     * @param level
     * @param token
     * @return
     */
    public static Observable<BaseResponseArrayBean<AlbumModel>> getHomeList(Context context,
                                                                            int limit,
                                                                            int page,
                                                                            String level,
                                                                            String token) {
        // limit and page are ints here, and Retrofit's default string conversion writes them as
        // decimal text. For example, limit 10 and page 1 become limit=10&page=1 in the body.
        return retrofit(context, HOST).create(Album.class)
                .getHomeList(limit, page, level, token);
    }

    /**
     * 获取专辑列表
     *
     * @param context
     * @param limit
     * @param page
     * @param level
     * @param token
     * @return
     */
    public static Observable<BaseResponseBean<HomeModel>> getHome(Context context,
                                                                            int limit,
                                                                            int page,
                                                                            String level,
                                                                            String token) {
        // Sends the same four fields as getHomeList to a different path. The answer is parsed as
        // one HomeModel rather than an array of AlbumModel.
        return retrofit(context, HOST).create(Album.class)
                .getHome(limit, page, level, token);
    }


    /**
     * 获取专辑列表
     *
     * @param context
     * @param fkDictTid
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<AlbumModel>> getAlbumList(Context context,
                                                                             int limit,
                                                                             int page,
                                                                             String fkDictTid) {
        // The wrapper keeps the interface's order of limit, page, fkDictTid. learningRecord
        // differs, taking the token first and its paging as Strings.
        return retrofit(context, HOST).create(Album.class)
                .getAlbumList(limit, page, fkDictTid);
    }

    /**
     * 获取专辑详情
     *
     * @param context
     * @param fkAlbumTid
     * @return
     */
    public static Observable<BaseResponseBean<AlbumInfoModel>> getAlbumInfo(Context context, long fkAlbumTid) {
        // fkAlbumTid is a primitive long, so it is always present in the form. No token is sent
        // with this request.
        return retrofit(context, HOST).create(Album.class)
                .getAlbumInfo(fkAlbumTid);
    }


    /**
     * 获得专辑动态与活动列表
     *
     * @param context
     * @param fkAlbumTid
     * @return
     */
    public static Observable<BaseResponseBean<AlbumActBo>> getAlbumActInfo(Context context, long fkAlbumTid) {
        // Shares path and field with getAlbumInfo, and only the AlbumActBo target type differs.
        // Any change to that endpoint's response shape therefore affects both methods.
        return retrofit(context, HOST).create(Album.class)
                .getAlbumActInfo(fkAlbumTid);
    }

    /**
     * 获取动态信息
     *
     * @param context
     * @param fkAlbumTid
     * @param fkActTid
     * @param token
     * @return
     */
    public static Observable<BaseResponseBean> getActPlay(Context context,
                                                         long fkAlbumTid,
                                                         long fkActTid,
                                                         String token) {
        // Both long ids are always written because primitives cannot be null. The token alone can
        // drop out of the form if null.
        return retrofit(context, HOST).create(Album.class)
                .getActPlay(fkAlbumTid, fkActTid, token);
    }


    /**
     * 新增学习记录
     *
     * @param context
     * @param fkAlbumTid
     * @param fkActTid
     * @param token
     * @return
     */
    public static Observable<BaseResponseBean> addLearningRecrod(Context context,
                                                                 long fkAlbumTid,
                                                                 long fkActTid,
                                                                 String token) {
        // Takes exactly the same arguments as finishLearningRecrod and differs only in path. This
        // class does not require one call to come before the other.
        return retrofit(context, HOST).create(Album.class)
                .addLearningRecrod(fkAlbumTid, fkActTid, token);
    }

    /**
     * 学习完成
     *
     * @param context
     * @param fkAlbumTid
     * @param fkActTid
     * @param token
     * @return
     */
    public static Observable<BaseResponseBean> finishLearningRecrod(Context context,
                                                                    long fkAlbumTid,
                                                                    long fkActTid,
                                                                    String token) {
        // Returns a raw BaseResponseBean, so the outcome is read only from the shared response
        // fields and no typed data is parsed.
        return retrofit(context, HOST).create(Album.class)
                .finishLearningRecrod(fkAlbumTid, fkActTid, token);
    }


    /**
     * 开始学习专辑以获取学习数据
     *
     */
    public static Observable<BaseResponseBean<StartLearningModel>> startLearning(Context context,
                                                                                 long fkAlbumTid,
                                                                                 String token) {
        // Sends fkAlbumTid and token and expects one StartLearningModel back. It is independent of
        // exam and testLearning as far as this class is concerned.
        return retrofit(context, HOST).create(Album.class)
                .startLearning(fkAlbumTid, token);
    }


    /**
     * 学习专辑获取考试题
     *
     */
    public static Observable<BaseResponseArrayBean<AlbumTestModel>> exam(Context context,
                                                                         long fkAlbumTid,
                                                                         String token) {
        // The questions arrive as an array of AlbumTestModel inside BaseResponseArrayBean. An
        // empty array is a valid answer here.
        return retrofit(context, HOST).create(Album.class)
                .exam(fkAlbumTid, token);
    }


    /**
     * 学习专辑获取考试结果
     *
     */
    public static Observable<BaseResponseBean<TestResultModel>> testLearning(Context context,
                                                                             long fkAlbumTid,
                                                                             String testResult,
                                                                             String token) {
        // testResult is sent as one form field exactly as given. Whatever format packs the answers
        // into that string is chosen by the caller.
        return retrofit(context, HOST).create(Album.class)
                .testLearning(fkAlbumTid, testResult, token);
    }


    /**
     * 学习专辑列表
     *
     * @param context
     * @param token
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<LearnAlbumBo>> learningRecord(Context context,
                                                                                 String token,
                                                                                 String limit,
                                                                                 String page) {
        // limit and page are Strings here, unlike the int paging of getHomeList, so the caller
        // formats them. For example, "20" and "1" become limit=20&page=1.
        return retrofit(context, HOST).create(Album.class)
                .learningRecord(token, limit, page);
    }


    /**
     * V101 获取首页列表
     * @param context
     * @param token
     * @return
     */
    public static Observable<BaseResponseBean<HomeV101Model>> homeV101(Context context, String token) {
        // Same Retrofit flow as the methods above. Only the token field is sent, and the result is
        // one HomeV101Model.
        return retrofit(context, HOST).create(Album.class).homeV101(token);
    }

    /**
     * 新版首页列表
     * @param context
     * @param token
     * @return
     */
    public static Observable<BaseResponseArrayBean<HomeBo>> homeListV101(Context context, String token) {
        // Posts the token to api/album/homeListV101 and returns an array of HomeBo, whereas
        // homeV101 returns a single object from a different path.
        return retrofit(context, HOST).create(Album.class).homeListV101(token);
    }

    /**
     * checkin and check are declared on the Album interface, so they are created through
     * Album.class even though their paths sit under api/checkin.
     */
    public static Observable<BaseResponseBean> checkin(Context context, String token) {
        // A new interface implementation is requested from create on every call. Nothing in this
        // class keeps it between calls.
        return retrofit(context, HOST).create(Album.class).checkin(token);
    }

    /**
     * Mirrors checkin with only the path changed. Both return a raw BaseResponseBean.
     */
    public static Observable<BaseResponseBean> check(Context context, String token) {
        // Same one-line chain as checkin, forwarding only the token.
        return retrofit(context, HOST).create(Album.class).check(token);
    }
}
