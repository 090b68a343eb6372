/*
 * Wraps OrderApi calls for listing products, creating an order and paying for it in RxJava
 * sources. Each source makes its call on the io scheduler after Observable.just(1) triggers
 * flatMap, and delivers results on the Android main thread. The methods return ObservableSource,
 * which offers only subscribe, so a caller that needs operators wraps it with Observable.wrap or
 * feeds it into another chain such as flatMap. Each subscription repeats the underlying call.
 */
package com.quaratec.mifan.manager.request;

import android.content.Context;

import com.quaratec.mifan.api.OrderApi;
import com.quaratec.mifan.model.OrderModel;
import com.quaratec.mifan.model.PayModel;
import com.quaratec.mifan.model.ProductModel;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RequestOrderManager {

    private static RequestOrderManager instance;

    /**
     * Creates the shared instance lazily. The instance holds no state used by the request methods.
     */
    public static RequestOrderManager getInstance() {
        if (instance == null) {
            instance = new RequestOrderManager();
        }
        return instance;
    }

    /**
     * Lists products of productType with no token argument. The response wraps an array of
     * ProductModel.
     */
    public ObservableSource<BaseResponseArrayBean<ProductModel>> requestProductList(final Context context, final String productType) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseArrayBean<ProductModel>>>() {
                    @Override
                    public ObservableSource<BaseResponseArrayBean<ProductModel>> apply(@NonNull Integer integer) throws Exception {
                        return OrderApi.productList(context, productType);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * orderType and payType are ints and fkProductTid is a long. They are forwarded unchanged,
     * together with sourceCode and sourceName, to OrderApi.createOrder, and no range or null check
     * happens here.
     */
    public ObservableSource<BaseResponseBean<OrderModel>> requestCreateOrder(final Context context, final String token,
                                                                          final int orderType,
                                                                          final String sourceCode,
                                                                          final String sourceName,
                                                                          final int payType,
                                                                          final long fkProductTid) {
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean<OrderModel>>>() {
                    @Override
                    public ObservableSource<BaseResponseBean<OrderModel>> apply(@NonNull Integer integer) throws Exception {
                        return OrderApi.createOrder(context, token, orderType, sourceCode, sourceName, payType, fkProductTid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls OrderApi.createPay with fkOrderTid, which is a string here even though the product id
     * above is a long. The response wraps a PayModel, delivered on the main thread.
     */
    public ObservableSource<BaseResponseBean<PayModel>> reqeustPayOrder(final Context context, final String token,
                                                                          final String fkOrderTid){
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<BaseResponseBean<PayModel>>>() {
                    @Override
                    public ObservableSource<BaseResponseBean<PayModel>> apply(@NonNull Integer integer) throws Exception {
                        return OrderApi.createPay(context, token, fkOrderTid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

    }

}
