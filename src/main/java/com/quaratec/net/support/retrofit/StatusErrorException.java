/*
 * Runtime exception carrying a numeric status code. get turns a known code into an exception with
 * a user-facing message. check wraps that as an RxJava Consumer that throws for a response bean
 * whose code matches.
 */
package com.quaratec.net.support.retrofit;

import android.text.TextUtils;

import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 错误状态转换
 */

public class StatusErrorException extends RuntimeException {

    private int statusCode;

    public StatusErrorException(int code, String message) {
        super(message);
        this.statusCode = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only 500, 408, 600 and 10001 to 10009 map to messages. For example, get(10006) yields code
     * 10006 with the phone-already-registered message, while get(0), get(601) or a negative code
     * yields null.
     */
    public static StatusErrorException get(int code) {
        String msg = "";
        switch (code) {
            case Status.SERVER_ERROR_500:
                msg = "服务器内部错误, 请稍后再试";
                break;
            case Status.TIME_OUT_408:
                msg = "服务连接超时, 请稍后再试";
                break;
            case Status.TOKEN_EXPIRE_600:
                msg = "会话已经过期, 请重新登录";
                break;
            case 10001:
                msg = "错误的用户名或密码";
                break;
            case 10002:
                msg = "游客用户不可登录";
                break;
            case 10003:
                msg = "您的账号已被锁定，不可登录";
                break;
            case 10004:
                msg = "您的APP版本已过期，请升级后再尝试登录";
                break;
            case 10005:
                msg = "手机号格式不正确";
                break;
            case 10006:
                msg = "该手机号已注册";
                break;

            case 10007:
                msg = "该手机号未注册";
                break;
            case 10008:
                msg = "无效的操作来源";
                break;
            case 10009:
                msg = "请求验证码过于频繁，请稍后再试";
                break;

        }
        return TextUtils.isEmpty(msg) ? null : new StatusErrorException(code, msg);
    }

    public static <T extends BaseResponseBean> Consumer<T> check() {
        return new Consumer<T>() {
            @Override
            public void accept(@NonNull T responseBean) throws Exception {
                // The bean's code string must be an integer; a null or non-numeric code makes
                // parseInt throw NumberFormatException instead.
                StatusErrorException exception = StatusErrorException.get(Integer.parseInt(responseBean.getCode()));
                // A null result means success or an unmapped code, and accept returns normally.
                if (exception != null)
                    throw exception;
            }
        };
    }
}
