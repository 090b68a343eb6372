/*
 * Base callback that wraps each successful result in an Observable and passes it to the subclass's
 * rx; failures do nothing here.
 */
package com.quaratec.net.support;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 通用网络回调父类
 */

public abstract class CommonRequestResultCallBack<T> extends IRequestResultCallback<T> {

    public CommonRequestResultCallBack(Context context, int dataType) {
        super(context, dataType);
    }

    @Override
    public void onSuccess(final T result) {
        // The Observable emits the result once per subscription and never signals completion.
        rx(Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e)  throws Exception {
                e.onNext(result);
            }
        }));
    }

    @Override
    public void onFaild(String failCode, String failInfo) {
        // 处理错误，业务交给各自界面处理
    }


    public abstract void rx(Observable<T> result);
}
