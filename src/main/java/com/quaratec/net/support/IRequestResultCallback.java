/*
 * Base for request callbacks. It keeps the context for subclasses and requires two handlers, one
 * for the parsed success result and one for a failure code with its message.
 */
package com.quaratec.net.support;

import android.content.Context;

/**
 * 描述：[网络请求回调父类]；dataType 由调用方定义，这里不保存
 */
public abstract class IRequestResultCallback<T> {
    private Context context;

    public IRequestResultCallback(Context context, int dataType) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onSuccess(T result);

    public abstract void onFaild(String failCode, String failInfo);
}
