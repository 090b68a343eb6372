/*
 * Gson target for a page payload; list stays null when absent.
 */
package com.quaratec.net.bean;

import java.util.List;

/**
 * 分页数据：{"list": [...]}。
 */
public class PageListBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
