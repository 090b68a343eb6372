/*
 * Exposes the product list, order creation and payment creation endpoints as static methods that
 * return RxJava Observables. The nested Order interface declares form-encoded POSTs. Each public
 * method obtains a Retrofit object from the inherited retrofit(context, HOST), creates the
 * interface and forwards its arguments. createOrder returns an OrderModel while createPay takes
 * the order id as a String, so a caller chaining them extracts that id from the order reply; this
 * class does no chaining.
 */
package com.quaratec.mifan.api;

import android.content.Context;

import com.quaratec.mifan.model.OrderModel;
import com.quaratec.mifan.model.PayModel;
import com.quaratec.mifan.model.ProductModel;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.data.Constants;
import com.quaratec.net.support.retrofit.BaseApi;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class OrderApi  extends BaseApi{
    public final static String HOST = Constants.NetOnlineUrl.API_BASE_URL;

    /**
     * orderType and payType are ints and fkProductTid is a long, so those three are always present
     * in the body. productList sends no token.
     */
    interface Order {
        /**
         * 下订单
         * @param orderType
         * @param token
         * @param sourceCode
         * @param sourceName
         * @param payType
         * @param fkProductTid
         * @return
         */
        @FormUrlEncoded
        @POST("api/order/create")
        Observable<BaseResponseBean<OrderModel>> createOrder(@Field("orderType") int orderType,
                                                             @Field("token") String token,
                                                             @Field("sourceCode") String sourceCode,
                                                             @Field("sourceName") String sourceName,
                                                             @Field("payType") int payType,
                                                             @Field("fkProductTid") long fkProductTid);

        /**
         * 下支付
         * @param token
         * @param fkOrderTid
         * @return
         */
        @FormUrlEncoded
        @POST("api/pay/create")
        Observable<BaseResponseBean<PayModel>> createPay(@Field("token") String token,
                                                         @Field("fkOrderTid") String fkOrderTid);

        /**
         * 获取商品
         * @param productType
         * @return
         */
        @FormUrlEncoded
        @POST("api/product/list")
        Observable<BaseResponseArrayBean<ProductModel>> productList(@Field("productType") String productType);

    }

    /**
     * productType is the only field. A null value leaves the form with no fields.
     */
    public static Observable<BaseResponseArrayBean<ProductModel>> productList(Context context,
                                                                              String productType) {
        return retrofit(context, HOST)
                .create(Order.class)
                .productList(productType);
    }

    /**
     * The wrapper takes token before orderType, but the interface takes orderType first. The call
     * below swaps them, so any signature change must keep that mapping.
     */
    public static Observable<BaseResponseBean<OrderModel>> createOrder(Context context,
                                                                       String token,
                                                                       int orderType,
                                                                       String sourceCode,
                                                                       String sourceName,
                                                                       int payType,
                                                                       long fkProductTid) {
        return retrofit(context, HOST)
                .create(Order.class)
                .createOrder(orderType, token, sourceCode, sourceName, payType, fkProductTid);
    }

    /**
     * fkOrderTid is a String here, while the product id in createOrder is a long.
     */
    public static Observable<BaseResponseBean<PayModel>> createPay(Context context,
                                                                       String token,
                                                                       String fkOrderTid) {
        // Sends token and fkOrderTid and expects one PayModel back.
        return retrofit(context, HOST)
                .create(Order.class)
                .createPay(token, fkOrderTid);
    }

}
