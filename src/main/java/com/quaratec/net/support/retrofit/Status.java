/*
 * Integer status codes: 0 and 1 for success and failure, the 600s for token problems, negatives
 * for request errors, and 500 and 408 for server failures; StatusErrorException maps some of them
 * to messages.
 */
package com.quaratec.net.support.retrofit;

public final class Status {

    public final static int SUCCESS = 0;//成功
    public final static int FAILED = 1;//失败

    public final static int TOKEN_EXPIRE_600 = 600; //token过期
    public final static int TOKEN_NOT_NULL_601 = 601;//token不能为空

    public final static int INVALID_INPUT = -2;// 输入无效
    public final static int ORDER_VERIFICATION_FAILED = -3;// 订单验证失败
    public final static int OAUTH_USER_NOT_FOUND = -4;// OAuth用户未找到
    public final static int SESSION_EXPIRED = -1;// 会话过期

    public final static int SERVER_ERROR_500 = 500;// 服务器内部错误，请稍后再试

    public final static int TIME_OUT_408 = 408;// 服务连接超时，请稍后再试

}
