/*
 * Gson target for an envelope whose data is a list; only data has a getter.
 */
package com.quaratec.net.bean;

import java.util.List;

/**
 * 与 BaseResponseBean 相同的外层结构，data 为数组。
 */
public class BaseResponseArrayBean<T> {
    private String code;
    private String msg;
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
