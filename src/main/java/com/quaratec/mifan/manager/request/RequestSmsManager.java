/*
 * Wraps the two SmsApi calls, sending a code and validating it, in RxJava sources that call on the
 * io scheduler and deliver on the main thread. businessCode travels with both calls, and area code
 * and mobile number are passed as separate strings.
 */
package com.quaratec.mifan.manager.request;

import android.content.Context;

import com.quaratec.mifan.api.SmsApi;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RequestSmsManager {

    private static RequestSmsManager instance;

    public static RequestSmsManager getInstance() {
        if(instance == null){
            instance = new RequestSmsManager();
        }
        return instance;
    }

    /**
     * Requests an SMS for areaCode plus mobile. The result is a raw BaseResponseBean with no typed
     * data, and each subscription sends another message.
     */
    public ObservableSource<BaseResponseBean> sendSms(final Context context, final String areaCode, final String mobile, final String businessCode){
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean>>() {
                    @Override
                    public ObservableSource<BaseResponseBean> apply(@NonNull Integer integer) throws Exception {
                        return SmsApi.sendSms(context, areaCode, mobile, businessCode);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Validates code for the given areaCode, mobile and businessCode. The values go to
     * SmsApi.smsValidate without trimming or checks.
     */
    public ObservableSource<BaseResponseBean> smsValidate(final Context context, final String areaCode, final String mobile, final String code, final String businessCode){
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean>>() {
                    @Override
                    public ObservableSource<BaseResponseBean> apply(@NonNull Integer integer) throws Exception {
                        return SmsApi.smsValidate(context, areaCode, mobile, code, businessCode);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

    }
}
