package com.quaratec.net.bean;

/**
 * 接口返回的外层结构：{"code": …, "msg": …, "data": …}。code 按字符串读取，0 表示成功。
 */
public class BaseResponseBean<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
