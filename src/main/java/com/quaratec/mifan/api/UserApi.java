/*
 * Declares a set of account, profile, message and related endpoints as a Retrofit interface, and
 * gives each one a static method that takes a Context. Every wrapper gets a Retrofit instance from
 * BaseApi.retrofit for the shared HOST, creates the User interface and forwards its arguments
 * unchanged. Each call returns the server reply as an RxJava Observable of BaseResponseBean. All
 * requests are form-encoded POSTs, and calls that carry a session send the token as a body field
 * rather than a header.
 */
package com.quaratec.mifan.api;

import android.content.Context;

import com.quaratec.mifan.db.model.MessageBean;
import com.quaratec.mifan.model.QrCodeModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.mifan.model.bo.RegisterBo;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.bean.PageListBean;
import com.quaratec.net.data.Constants;
import com.quaratec.net.support.retrofit.BaseApi;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Description : 用户相关接口
 */
public class UserApi extends BaseApi {

    public static final String HOST = Constants.NetOnlineUrl.API_BASE_URL;

    interface User {

        /**
         * Sends area code, mobile, password and SMS code together; the reply type RegisterBo is
         * the same one login returns.
         */
        @FormUrlEncoded
        @POST("api/user/register")
        Observable<BaseResponseBean<RegisterBo>> register(@Field("areaCode") String areaCode,
                                                          @Field("mobile") String mobile,
                                                          @Field("password") String password,
                                                             @Field("smsCode") String smsCode);

        @FormUrlEncoded
        @POST("api/user/info")
        Observable<BaseResponseBean<UserModel>> info(@Field("token") String token);

        /**
         * The type is a String even though Keys.LoginType holds ints, so callers convert it, for
         * example LoginType.CODE becomes "2". A null password or smsCode is dropped from the body,
         * so a caller can pass null for whichever credential it lacks.
         */
        @FormUrlEncoded
        @POST("api/user/login")
        Observable<BaseResponseBean<RegisterBo>> login(@Field("type") String type,
                                                          @Field("areaCode") String areaCode,
                                                          @Field("mobile") String mobile,
                                                          @Field("password") String password,
                                                          @Field("smsCode") String smsCode);

        @FormUrlEncoded
        @POST("api/user/forgetPassword")
        Observable<BaseResponseBean<UserModel>> forgetPassword(@Field("areaCode") String areaCode,
                                                          @Field("mobile") String mobile,
                                                          @Field("password") String password,
                                                          @Field("smsCode") String smsCode);

        /**
         * gender and marryStatus are primitives, so they are always sent, 0 included. Any String
         * argument that is null is left out of the body instead of being sent empty.
         */
        @FormUrlEncoded
        @POST("api/user/update")
        Observable<BaseResponseBean<UserModel>> update(@Field("token") String token,
                                                          @Field("gender") int gender,
                                                          @Field("username") String username,
                                                          @Field("nickname") String nickname,
                                                          @Field("country") String country,
                                                          @Field("city") String city,
                                                          @Field("avatarUrl") String avatarUrl,
                                                          @Field("birthday") String birthday,
                                                          @Field("marryStatus") int marryStatus,
                                                          @Field("email") String email);
        /**
         * The current password and newPassword travel in the same body, alongside the token.
         */
        @FormUrlEncoded
        @POST("api/user/resetPassword")
        Observable<BaseResponseBean<UserModel>> resetPassword(@Field("token") String token,
                                                              @Field("password") String password,
                                                              @Field("newPassword") String newPassword);

        @FormUrlEncoded
        @POST("api/user/answer")
        Observable<BaseResponseBean<UserModel>> answer(@Field("token") String token,
                                                          @Field("answerList") List<String> answerList);

        /**
         * No payload type is declared, so callers get a raw BaseResponseBean and can only read its
         * code and message fields.
         */
        @FormUrlEncoded
        @POST("api/user/logout")
        Observable<BaseResponseBean> logout(@Field("token") String token);

        /**
         * This is the one call here that sends no token; only bucketName goes in the body, and the
         * data comes back as a plain String.
         */
        @FormUrlEncoded
        @POST("api/qiniu/token")
        Observable<BaseResponseBean<String>> qiniuToken(@Field("bucketName") String bucketName);

        @FormUrlEncoded
        @POST("api/qrCode/inviteCode")
        Observable<BaseResponseBean<QrCodeModel>> inviteCode(@Field("token") String token);

        /**
         * synTime and lastTid narrow which page is returned; a null for either one is simply left
         * out of the form body.
         */
        @FormUrlEncoded
        @POST("api/message/list")
        Observable<BaseResponseBean<PageListBean<MessageBean>>> messageList(@Field("token") String token,
                                                                                @Field("synTime") String synTime,
                                                                                @Field("lastTid") String lastTid);
    }

    /**
     * Each wrapper follows the same two steps: build Retrofit for HOST with the caller's Context,
     * then create the User proxy and call the matching method. No argument is checked or changed
     * here, so nulls and empty strings reach the request exactly as given.
     */
    public static Observable<BaseResponseBean<RegisterBo>> register(Context c,
                                                                    String areaCode,
                                                             String mobile, String password,
                                                             String smsCode) {
        return retrofit(c, HOST)
                .create(User.class).register(areaCode, mobile, password, smsCode);
    }

    public static Observable<BaseResponseBean<UserModel>> info(Context c,
                                                                    String token) {
        return retrofit(c, HOST)
                .create(User.class).info(token);
    }

    /**
     * Arguments keep the interface's order: type first, then areaCode, mobile, password and
     * smsCode.
     */
    public static Observable<BaseResponseBean<RegisterBo>> login(Context c, String type,
                                                                 String areaCode, String mobile,
                                                          String password, String smsCode) {
        return retrofit(c, HOST)
                .create(User.class).login(type, areaCode, mobile, password, smsCode);
    }

    public static Observable<BaseResponseBean<UserModel>> forgetPassword(Context c, String areaCode,
                                                                    String mobile, String password,
                                                                    String smsCode) {

        return retrofit(c, HOST)
                .create(User.class).forgetPassword(areaCode, mobile, password, smsCode);
    }

    /**
     * The ten values are forwarded by position. Swapping two neighbouring String parameters, such
     * as country and city, still compiles but sends each value under the other's field name.
     */
    public static Observable<BaseResponseBean<UserModel>> update(Context c, String token,
                                                                 int gender,
                                                                 String username,
                                                                 String nickname,
                                                                 String country,
                                                                 String city,
                                                                 String avatarUrl,
                                                                 String birthday,
                                                                 int marryStatus,
                                                                 String email) {

        return retrofit(c, HOST)
                .create(User.class).update(token, gender, username, nickname, country, city, avatarUrl, birthday, marryStatus, email);
    }
    public static Observable<BaseResponseBean<UserModel>> resetPassword(Context c, String
            token, String password, String newPassword) {
        return retrofit(c, HOST)
                .create(User.class).resetPassword(token, password, newPassword);
    }
    /**
     * answerList is passed through untouched; the interface method above shows how the list is
     * encoded.
     */
    public static Observable<BaseResponseBean<UserModel>> answer(Context c, String token, List<String> answerList) {
        return retrofit(c, HOST)
                .create(User.class).answer(token, answerList);
    }

    public static Observable<BaseResponseBean> logout(Context c, String token) {
        return retrofit(c, HOST)
                .create(User.class).logout(token);
    }

    public static Observable<BaseResponseBean<String>> qiniuToken(Context c,  String bucketName) {
        return retrofit(c, HOST)
                .create(User.class).qiniuToken(bucketName);
    }

    public static Observable<BaseResponseBean<QrCodeModel>> inviteCode(Context c,  String token) {
        return retrofit(c, HOST)
                .create(User.class).inviteCode(token);
    }

    /**
     * Returns one page wrapped in PageListBean, so callers read the items through
     * getData().getList().
     */
    public static Observable<BaseResponseBean<PageListBean<MessageBean>>> messageList(Context c,  String token,
                                                                                      String synTime,
                                                                                      String lastTid) {
        return retrofit(c, HOST)
                .create(User.class).messageList(token, synTime, lastTid);
    }
}
