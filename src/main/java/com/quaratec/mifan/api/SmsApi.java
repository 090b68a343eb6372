/*
 * Exposes the SMS send and validate endpoints as two static methods returning RxJava Observables
 * of a raw BaseResponseBean. Each builds the nested Sms interface from the inherited
 * retrofit(context, HOST) and forwards its strings in the same order, and nothing is stored
 * between calls.
 */
package com.quaratec.mifan.api;

import android.content.Context;

import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.data.Constants;
import com.quaratec.net.support.retrofit.BaseApi;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class SmsApi extends BaseApi {
    public final static String HOST = Constants.NetOnlineUrl.API_BASE_URL;

    interface Sms {
        /**
         * 发送验证码
         *
         * @param areaCode
         * @param mobile
         * @param businessCode
         * @return
         */
        @FormUrlEncoded
        @POST("api/sms/send")
        Observable<BaseResponseBean> smsSend(@Field("areaCode") String areaCode, @Field("mobile") String mobile,
                                             @Field("businessCode") String businessCode);

        /**
         * 校验验证码
         *
         * @param areaCode
         * @param mobile
         * @param code
         * @param businessCode
         * @return
         */
        @FormUrlEncoded
        @POST("api/sms/validate")
        Observable<BaseResponseBean> smsValidate(@Field("areaCode") String areaCode, @Field("mobile") String mobile,
                                                 @Field("code") String code, @Field("businessCode") String businessCode);

    }

    /**
     * The public name sendSms differs from the interface's smsSend. No token is sent, and a null
     * field is dropped from the form.
     */
    public static Observable<BaseResponseBean> sendSms(Context context, String areaCode, String mobile, String businessCode) {
        return retrofit(context, HOST).create(Sms.class)
                .smsSend(areaCode, mobile, businessCode);
    }

    /**
     * Takes the same areaCode, mobile and businessCode as sendSms, plus code placed before
     * businessCode in both signatures.
     */
    public static Observable<BaseResponseBean> smsValidate(Context context, String areaCode, String mobile, String code, String businessCode) {
        return retrofit(context, HOST).create(Sms.class)
                .smsValidate(areaCode, mobile, code, businessCode);
    }
}
