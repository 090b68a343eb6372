/*
 * Exposes the fantuan and found endpoints as static methods that return RxJava Observables. The
 * nested Fantuan interface declares every request as a form-encoded POST. Each public method asks
 * the inherited retrofit(context, HOST) for a Retrofit object, creates the interface, and forwards
 * its String arguments in the same order. Paged calls take limit and page as strings, and
 * membership actions send the token plus one id. No state is kept between calls, so any
 * sequencing, such as apply before handleApply, is left to callers and the server.
 */
package com.quaratec.mifan.api;

import android.content.Context;

import com.quaratec.mifan.model.ApplyModel;
import com.quaratec.mifan.model.CountFantuanModel;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.mifan.model.HotArticleModel;
import com.quaratec.mifan.model.MemberModel;
import com.quaratec.mifan.model.RankModel;
import com.quaratec.mifan.model.RecommendModel;
import com.quaratec.mifan.model.bo.FoundHomeBo;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.data.Constants;
import com.quaratec.net.support.retrofit.BaseApi;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Only static methods and the HOST constant. Instances would carry nothing.
 */
public class FantuanApi extends BaseApi {
    /**
     * Same base URL constant as the other API classes in this package, so the api/fantuan and
     * api/found paths resolve under one host.
     */
    public final static String HOST = Constants.NetOnlineUrl.API_BASE_URL;

    /**
     * One interface covers both the api/fantuan and api/found paths, so a single
     * create(Fantuan.class) serves either group.
     */
    interface Fantuan {
        /**
         * create and update share the same six content fields. Both send fkDictName as its own
         * text field next to fkDictTid, and the two are not linked by anything in this code.
         */
        @FormUrlEncoded
        @POST("api/fantuan/create")
        Observable<BaseResponseBean<FantuanModel>> create(@Field("token") String token,
                                                          @Field("imageUrl") String imageUrl,
                                                          @Field("title") String title,
                                                          @Field("type") String type,
                                                          @Field("intro") String intro,
                                                          @Field("fkDictTid") String fkDictTid,
                                                          @Field("fkDictName") String fkDictName);

        /**
         * Sends only token and fkFantuanTid and expects one FantuanModel.
         */
        @FormUrlEncoded
        @POST("api/fantuan/info")
        Observable<BaseResponseBean<FantuanModel>> info(@Field("token") String token,
                                                        @Field("fkFantuanTid") String fkFantuanTid);

        /**
         * Any null argument is omitted from the form, so an update can carry fewer fields than
         * declared. How a missing field is treated is not decided here.
         */
        @FormUrlEncoded
        @POST("api/fantuan/update")
        Observable<BaseResponseBean<FantuanModel>> update(@Field("token") String token,
                                                          @Field("fkFantuanTid") String fkFantuanTid,
                                                          @Field("imageUrl") String imageUrl,
                                                          @Field("title") String title,
                                                          @Field("type") String type,
                                                          @Field("intro") String intro,
                                                          @Field("fkDictTid") String fkDictTid,
                                                          @Field("fkDictName") String fkDictName);


        /**
         * list and countList post identical token, limit and page fields. They differ only in path
         * and in the element type parsed from the array.
         */
        @FormUrlEncoded
        @POST("api/fantuan/list")
        Observable<BaseResponseArrayBean<FantuanModel>> list(@Field("token") String token,
                                                             @Field("limit") String limit,
                                                             @Field("page") String page);

        /**
         * Same paging shape as list. Each element is parsed as CountFantuanModel.
         */
        @FormUrlEncoded
        @POST("api/fantuan/countList")
        Observable<BaseResponseArrayBean<CountFantuanModel>> countList(@Field("token") String token,
                                                                       @Field("limit") String limit,
                                                                       @Field("page") String page);

        /**
         * Raw BaseResponseBean, so the outcome is read only from the shared response fields.
         */
        @FormUrlEncoded
        @POST("api/fantuan/destory")
        Observable<BaseResponseBean> destory(@Field("token") String token,
                                             @Field("fkFantuanTid") String fkFantuanTid);

        /**
         * mobile, areaCode and smsCode are sent as typed. This class does not check the code
         * against SmsApi.smsValidate, which takes the same areaCode and mobile pair.
         */
        @FormUrlEncoded
        @POST("api/fantuan/apply")
        Observable<BaseResponseBean> apply(@Field("token") String token,
                                           @Field("fkFantuanTid") String fkFantuanTid,
                                           @Field("mobile") String mobile,
                                           @Field("areaCode") String areaCode,
                                           @Field("smsCode") String smsCode);

        /**
         * handleStatus is typed String, so any text is accepted and sent unchanged. Nothing here
         * limits it to the values documented on the wrapper.
         */
        @FormUrlEncoded
        @POST("api/fantuan/handleApply")
        Observable<BaseResponseBean> handleApply(@Field("token") String token,
                                                 @Field("fkApplyTid") String fkApplyTid,
                                                 @Field("handleStatus") String handleStatus);

        /**
         * Unlike memberList, applyList has no fkFantuanTid field, so only the token and paging
         * values are sent.
         */
        @FormUrlEncoded
        @POST("api/fantuan/applyList")
        Observable<BaseResponseArrayBean<ApplyModel>> applyList(@Field("token") String token,
                                                                @Field("limit") String limit,
                                                                @Field("page") String page);

        /**
         * out names a fantuan, while remove names a member record. Passing a fantuan id to remove
         * would compile but target the wrong kind of record.
         */
        @FormUrlEncoded
        @POST("api/fantuan/out")
        Observable<BaseResponseBean> out(@Field("token") String token,
                                         @Field("fkFantuanTid") String fkFantuanTid);

        /**
         * Sends token and fkMemberTid only, with no fantuan id alongside.
         */
        @FormUrlEncoded
        @POST("api/fantuan/remove")
        Observable<BaseResponseBean> remove(@Field("token") String token,
                                            @Field("fkMemberTid") String fkMemberTid);

        /**
         * The only paged call here that adds an id, fkFantuanTid, between token and the paging
         * fields.
         */
        @FormUrlEncoded
        @POST("api/fantuan/memberList")
        Observable<BaseResponseArrayBean<MemberModel>> memberList(@Field("token") String token,
                                                                  @Field("fkFantuanTid") String fkFantuanTid,
                                                                  @Field("limit") String limit,
                                                                  @Field("page") String page);


        /**
         * The four found calls share the token, limit, page shape. Three return arrays, and home
         * returns a single FoundHomeBo.
         */
        @FormUrlEncoded
        @POST("api/found/recommend")
        Observable<BaseResponseArrayBean<RecommendModel>> recommend(@Field("token") String token,
                                                                    @Field("limit") String limit,
                                                                    @Field("page") String page);

        /**
         * Paged like recommend. Each element is parsed as HotArticleModel.
         */
        @FormUrlEncoded
        @POST("api/found/hotArticle")
        Observable<BaseResponseArrayBean<HotArticleModel>> hotArticle(@Field("token") String token,
                                                                      @Field("limit") String limit,
                                                                      @Field("page") String page);

        /**
         * Paged like recommend. Each element is parsed as RankModel.
         */
        @FormUrlEncoded
        @POST("api/found/rank")
        Observable<BaseResponseArrayBean<RankModel>> rank(@Field("token") String token,
                                                          @Field("limit") String limit,
                                                          @Field("page") String page);

        /**
         * Takes limit and page like the list calls, yet the reply is parsed as one
         * BaseResponseBean object, not an array.
         */
        @FormUrlEncoded
        @POST("api/found/home")
        Observable<BaseResponseBean<FoundHomeBo>> home(@Field("token") String token,
                                                          @Field("limit") String limit,
                                                          @Field("page") String page);

    }


    /**
     * 创建饭团
     *
     * @param context
     * @param token
     * @param imageUrl
     * @param title
     * @param type
     * @param intro
     * @param fkDictTid
     * @param fkDictName
     * @return
     */
    public static Observable<BaseResponseBean<FantuanModel>> create(Context context,
                                                                    String token,
                                                                    String imageUrl,
                                                                    String title,
                                                                    String type,
                                                                    String intro,
                                                                    String fkDictTid,
                                                                    String fkDictName) {
        // Arguments reach the interface in the same positional order: token, imageUrl, title,
        // type, intro, fkDictTid, fkDictName. Because all of them are Strings, a swap at a call
        // site compiles silently.
        return retrofit(context, HOST).create(Fantuan.class)
                .create(token, imageUrl, title, type, intro, fkDictTid, fkDictName);
    }

    /**
     * 获取饭团详情
     *
     * @param context
     * @param token
     * @param fkFantuanTid
     * @return
     */
    public static Observable<BaseResponseBean<FantuanModel>> info(Context context,
                                                                  String token,
                                                                  String fkFantuanTid) {
        // The detail is parsed into FantuanModel, the same type that create and update respond
        // with.
        return retrofit(context, HOST).create(Fantuan.class)
                .info(token, fkFantuanTid);
    }

    /**
     * 更新饭团
     *
     * @param context
     * @param token
     * @param fkFantuanTid
     * @param imageUrl
     * @param title
     * @param type
     * @param intro
     * @param fkDictTid
     * @param fkDictName
     * @return
     */
    public static Observable<BaseResponseBean<FantuanModel>> update(Context context,
                                                                    String token,
                                                                    String fkFantuanTid,
                                                                    String imageUrl,
                                                                    String title,
                                                                    String type,
                                                                    String intro,
                                                                    String fkDictTid,
                                                                    String fkDictName) {
        // Repeats create's argument order with fkFantuanTid inserted second. A null for any field
        // drops just that field from the body.
        return retrofit(context, HOST).create(Fantuan.class)
                .update(token, fkFantuanTid, imageUrl, title, type, intro, fkDictTid, fkDictName);
    }

    /**
     * 饭团列表
     *
     * @param context
     * @param token
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<FantuanModel>> list(Context context,
                                                             String token,
                                                             String limit,
                                                             String page) {
        // limit and page are Strings such as "20" and "1", copied into the form without parsing or
        // range checks.
        return retrofit(context, HOST).create(Fantuan.class)
                .list(token, limit, page);
    }

    /**
     * 团成员计数
     * @param context
     * @param token
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<CountFantuanModel>> countList(Context context,
                                                                       String token,
                                                                       String limit,
                                                                       String page) {
        // Uses the same paging as list, but the array elements are CountFantuanModel.
        return retrofit(context, HOST).create(Fantuan.class)
                .countList(token, limit, page);
    }

    /**
     * 解散饭团
     *
     * @param context
     * @param token
     * @param fkFantuanTid
     * @return
     */
    public static Observable<BaseResponseBean> destory(Context context,
                                                                 String token,
                                                                 String fkFantuanTid) {
        // Only token and fkFantuanTid are sent, and no typed payload comes back.
        return retrofit(context, HOST).create(Fantuan.class)
                .destory(token, fkFantuanTid);
    }

    /**
     * 申请加入饭团
     *
     * @param context
     * @param token
     * @param fkFantuanTid
     * @param mobile
     * @param areaCode
     * @param smsCode
     * @return
     */
    public static Observable<BaseResponseBean> apply(Context context,
                                                            String token,
                                                            String fkFantuanTid,
                                                            String mobile,
                                                            String areaCode,
                                                            String smsCode) {
        // mobile and areaCode stay separate fields. This wrapper never combines a number with its
        // area code.
        return retrofit(context, HOST).create(Fantuan.class)
                .apply(token, fkFantuanTid, mobile, areaCode, smsCode);
    }

    /**
     * 处理申请
     *
     * @param context
     * @param token
     * @param fkApplyTid 申请tid
     * @param handleStatus 1 通过 2 拒绝
     * @return
     */
    public static Observable<BaseResponseBean> handleApply(Context context,
                                                                     String token,
                                                                     String fkApplyTid,
                                                                     String handleStatus) {
        // fkApplyTid and handleStatus are forwarded as given. The wrapper adds no check that
        // handleStatus is one of the documented values.
        return retrofit(context, HOST).create(Fantuan.class)
                .handleApply(token, fkApplyTid, handleStatus);
    }

    /**
     * 申请列表
     *
     * @param context
     * @param token
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<ApplyModel>> applyList(Context context,
                                                                String token,
                                                                String limit,
                                                                String page) {
        // Paging strings pass through unchanged. An empty page string is sent as page= rather than
        // omitted.
        return retrofit(context, HOST).create(Fantuan.class)
                .applyList(token, limit, page);
    }

    /**
     * 退出饭团
     *
     * @param context
     * @param token
     * @param fkFantuanTid
     * @return
     */
    public static Observable<BaseResponseBean> out(Context context,
                                                          String token,
                                                          String fkFantuanTid) {
        // Only token and fkFantuanTid go into the body, and the answer is an untyped
        // BaseResponseBean.
        return retrofit(context, HOST).create(Fantuan.class)
                .out(token, fkFantuanTid);
    }

    /**
     * 踢出成员
     *
     * @param context
     * @param token
     * @param fkMemberTid
     * @return
     */
    public static Observable<BaseResponseBean> remove(Context context,
                                                                String token,
                                                                String fkMemberTid) {
        // fkMemberTid, not a fantuan id, is the only target field sent with the token.
        return retrofit(context, HOST).create(Fantuan.class)
                .remove(token, fkMemberTid);
    }

    /**
     * 成员列表
     *
     * @param context
     * @param token
     * @param fkFantuanTid
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<MemberModel>> memberList(Context context,
                                                                  String token,
                                                                  String fkFantuanTid,
                                                                  String limit,
                                                                  String page) {
        // The argument order token, fkFantuanTid, limit, page must match the interface. Passing
        // the id in a paging slot would still compile.
        return retrofit(context, HOST).create(Fantuan.class)
                .memberList(token, fkFantuanTid, limit, page);
    }

    /**
     * 推荐的饭团列表
     * @param context
     * @param token
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<RecommendModel>> recommend(Context context,
                                                                    String token,
                                                                    String limit,
                                                                    String page) {
        // Forwards token, limit and page. Each result element is a RecommendModel.
        return retrofit(context, HOST).create(Fantuan.class)
                .recommend(token, limit, page);
    }

    /**
     * 热门文章
     * @param context
     * @param token
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<HotArticleModel>> hotArticle(Context context,
                                                                      String token,
                                                                      String limit,
                                                                      String page) {
        // Same paging flow as recommend, returning HotArticleModel elements.
        return retrofit(context, HOST).create(Fantuan.class)
                .hotArticle(token, limit, page);
    }

    /**
     * 榜单
     *
     * @param context
     * @param token
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseArrayBean<RankModel>> rank(Context context,
                                                          String token,
                                                          String limit,
                                                          String page) {
        // Same paging flow as recommend, returning RankModel elements.
        return retrofit(context, HOST).create(Fantuan.class)
                .rank(token, limit, page);
    }

    /**
     * 发现首页
     * @param context
     * @param token
     * @param limit
     * @param page
     * @return
     */
    public static Observable<BaseResponseBean<FoundHomeBo>> home(Context context, String token,
                                                                   String limit,
                                                                   String page) {
        // The only found call that yields one object instead of a list, even though it takes limit
        // and page.
        return retrofit(context, HOST).create(Fantuan.class)
                .home(token, limit, page);
    }
}
