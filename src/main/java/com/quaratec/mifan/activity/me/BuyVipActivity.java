/*
 * Screen for buying a VIP product: it loads a product list from the server into selectable rows,
 * lets the user pick one of two payment channels, and pays through either the WeChat or the Alipay
 * SDK. The chosen product is held in mPelectProductModel and the chosen channel in payType, and
 * the buy button reads both. Each channel runs two chained requests: it creates an order, then
 * fetches payment data for that order's tid and hands it to the SDK. Alipay runs on a worker
 * thread and reports back through mHandler, which opens PayResultActivity, while the WeChat path
 * ends after sendReq. onResume refreshes the user header from the cached user.
 */
package com.quaratec.mifan.activity.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestOrderManager;
import com.quaratec.mifan.model.OrderModel;
import com.quaratec.mifan.model.PayModel;
import com.quaratec.mifan.model.ProductModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 购买VIP Activity
 */

public class BuyVipActivity extends BusinessActivity {

    private TextView mTextView45;
    private TextView mTextView46;
    private TextView mOpenVipBuyBtn;
    private ImageView mPayIcon1;
    private LinearLayout mPayType1;
    private ImageView mPayIcon2;
    private LinearLayout mPayType2;
    private LinearLayout mProductLayout;

    private TitleView mTitleView;
    private TextView mUsernameTextView;
    private TextView mTextView15;
    private TextView mTextView44;
    private TextView mVipTimeTextView;
    private ImageView mImageView16;
    private TextView mTextView43;

    /**
     * Inflated product rows in list order, so clearProductStatus can reset every row's icon; it is
     * emptied and refilled on each product list response.
     */
    private List<View> mProductViewArray;
    /**
     * Product the buy button orders: null until the list arrives, then the first row, then
     * whichever row was tapped last.
     */
    private ProductModel mPelectProductModel;
    /**
     * Client-side channel choice set by the pay-type rows: 1 leads to toWxPay, 2 to toZfbPay, and
     * the default is 1.
     */
    private int payType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
        // Created before initView and the request, so clearProductStatus and the row click
        // handlers always find a list, even an empty one.
        mProductViewArray = new ArrayList<View>();
        initView();
        // Rows appear only after this asynchronous request answers; until then the buy button
        // returns early.
        requestProductList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example coming back from the login screen
        // opened by the name label, so the header reflects the currently cached user.
        setUserModel(CacheCenter.getInstance().getUserModel());
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);
        mUsernameTextView = (TextView) findViewById(R.id.usernameTextView);
        mVipTimeTextView = (TextView) findViewById(R.id.vipTimeTextView);
        mTextView15 = (TextView) findViewById(R.id.textView15);
        mTextView44 = (TextView) findViewById(R.id.textView44);
        mImageView16 = (ImageView) findViewById(R.id.imageView16);
        mTextView43 = (TextView) findViewById(R.id.textView43);
        mPayIcon1 = (ImageView) findViewById(R.id.payIcon1);
        mPayType1 = (LinearLayout) findViewById(R.id.payType1);
        mPayIcon2 = (ImageView) findViewById(R.id.payIcon2);
        mPayType2 = (LinearLayout) findViewById(R.id.payType2);
        mTextView46 = (TextView) findViewById(R.id.textView46);
        mTextView45 = (TextView) findViewById(R.id.textView45);
        mOpenVipBuyBtn = (TextView) findViewById(R.id.openVipBuyBtn);
        mProductLayout = (LinearLayout) findViewById(R.id.productLayout);

        // Both pay-type rows share this activity's onClick, which tells them apart by view id.
        mPayType1.setOnClickListener(this);
        mPayType2.setOnClickListener(this);
        mOpenVipBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No product has come (offline, failed or empty list): nothing to order yet.
                if (mPelectProductModel == null) {
                    return;
                }
                // Only values 1 and 2 start a payment, and onClick never sets any other value.
                if (payType == 1) {
                    toWxPay();
                } else if (payType == 2) {
                    toZfbPay();
                }
            }
        });

        mUsernameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-out user is sent to login; when logged in, the label shows the
                // username and a tap does nothing.
                if (!CacheCenter.getInstance().isLogin()) {
                    OpenActivityHandler.OpenLoginPasswordActivity(mActivity, true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payType1:
                // 选择微信支付
                mPayIcon1.setImageResource(R.drawable.select_icon);
                mPayIcon2.setImageResource(R.drawable.un_select_icon);
                payType = 1;
                break;
            case R.id.payType2:
                // 选择支付宝支付
                mPayIcon2.setImageResource(R.drawable.select_icon);
                mPayIcon1.setImageResource(R.drawable.un_select_icon);
                payType = 2;
                break;
        }
    }

    /**
     * Sets every tracked row's icon to unselected so the tapped row can then be marked alone; rows
     * without a productIcon view are skipped.
     */
    private void clearProductStatus() {
        for (View view : mProductViewArray) {
            ImageView mIconImageView = (ImageView) view.findViewById(R.id.productIcon);
            if (mIconImageView != null) {
                mIconImageView.setImageResource(R.drawable.un_select_icon);
            }
        }
    }

    private void requestProductList() {
        // When offline, a toast is shown and nothing is fetched, and nothing retries later, so the
        // buy button stays inert on this screen.
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            return;
        }

        final Context context = mContext;
        // Product type sent to the server; the same value is sent as orderType when orders are
        // created.
        String productType = "4";

        // onNext inflates and adds views, so this relies on requestProductList delivering its
        // result on the main thread.
        RequestOrderManager.getInstance().requestProductList(context, productType)
                .subscribe(new Observer<BaseResponseArrayBean<ProductModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull BaseResponseArrayBean<ProductModel> productModelBaseResponseArrayBean) {
                        // Final so that each row's click handler can look up its product by the
                        // tag index set below.
                        final List<ProductModel> dataList = productModelBaseResponseArrayBean.getData();
                        LUtils.i("dataList.count:" + dataList.size());
                        // Only the tracking list is reset here, so clearProductStatus sees only
                        // rows from this response.
                        mProductViewArray.clear();
                        for (int i=0; i<dataList.size(); i++) {
                            // Inflated with a null parent, so the root layout params from the XML
                            // are not applied; addView below gives the row the container's
                            // defaults.
                            View view = LayoutInflater.from(mContext).inflate(R.layout.product_layout, null);
                            mProductViewArray.add(view);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearProductStatus();
                                    // The tag holds the row's loop index i. For example, a tap on
                                    // the third row reads 2 and selects dataList.get(2).
                                    int index = (int) v.getTag();
                                    mPelectProductModel = dataList.get((int) v.getTag());
                                    System.out.println("点产品;"+ mPelectProductModel.getProductName());
                                    ImageView imageView = (ImageView) v.findViewById(R.id.productIcon);
                                    imageView.setImageResource(R.drawable.select_icon);
                                }
                            });
                            view.setTag(i);
                            TextView mProductName = (TextView) view.findViewById(R.id.nameP);
                            TextView mProductPromo = (TextView) view.findViewById(R.id.promoP);
                            TextView mProductPrice = (TextView) view.findViewById(R.id.priceP);
                            ImageView mIconImageView = (ImageView) view.findViewById(R.id.productIcon);

                            // Sets the strike-through flag on this view's Paint, so the remark
                            // text is drawn crossed out next to the price.
                            mProductPromo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                            ProductModel productModel = dataList.get(i);
                            mProductName.setText(productModel.getProductName());
                            mProductPromo.setText(productModel.getRemark());
                            // Prefixing with an empty string makes a String, so a numeric price
                            // never reaches the setText overload that takes a resource id.
                            mProductPrice.setText("" + productModel.getPrice());
                            mIconImageView.setImageResource(R.drawable.un_select_icon);
                            // The first product is preselected so the buy button works without a
                            // tap; with an empty list nothing is selected and mPelectProductModel
                            // keeps its earlier value.
                            if (i==0) {
                                mPelectProductModel = productModel;
                                mIconImageView.setImageResource(R.drawable.select_icon);
                            }

                            mProductLayout.addView(view);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failure is only logged: no rows are added and the user sees no
                        // message.
                        LUtils.e(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Creates an order for the selected product, then on success fetches Alipay order data through
     * requestZfbPayOrder. mPelectProductModel must be non-null, which the buy button checks before
     * calling.
     */
    private void toZfbPay() {
        int orderType = 4;//订单类型
        String sourceCode = "android App weixin pay";//订单来源编号
        String sourceName = "安卓APP微信支付";//订单来源名称
        // This local shadows the field of the same name: the field picks the client path, while
        // this value is the server's payment-method code.
        int payType = 1;//支付方式[（1：支付宝；2：微信；3：银联）]
        long productId = mPelectProductModel.getTid();//产品ID

        final Context context = mContext;
        // The token is read before the network check, and the success handler reads it from the
        // cache again rather than reusing this one.
        String token = CacheCenter.getInstance().getToken();
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            return;
        }

        RequestOrderManager.getInstance().requestCreateOrder(context, token,
                orderType,
                sourceCode,
                sourceName,
                payType,
                productId)
                .subscribe(new Observer<BaseResponseBean<OrderModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull BaseResponseBean<OrderModel> orderModelBaseResponseBean) {
                        LUtils.i("订单创建成功");
                        OrderModel orderModel = orderModelBaseResponseBean.getData();
                        String token = CacheCenter.getInstance().getToken();
                        // The new order's tid, turned into a string, keys the payment request.
                        requestZfbPayOrder(token, "" + orderModel.getTid());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LUtils.e(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Message code for the Alipay result; handleMessage ignores any other code.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Intent intent = new Intent(mActivity, PayResultActivity.class);
                    // Any status other than the success code opens the result screen with the fail
                    // flag, so both outcomes end on PayResultActivity.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        intent.putExtra("INTENT_EXTRA_1", "sucess");
                    } else {
                        intent.putExtra("INTENT_EXTRA_1", "fail");
                    }
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付订单
     * @param token
     * @param fkOrderTid
     */
    private void requestZfbPayOrder(String token, String fkOrderTid) {
        // Asks the server for payment data for the order; this path uses only getZfbOrderStr from
        // the response.
        RequestOrderManager.getInstance().reqeustPayOrder(mContext, token, fkOrderTid)
                .subscribe(new Observer<BaseResponseBean<PayModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull BaseResponseBean<PayModel> payModelBaseResponseBean) {
                        PayModel payModel = payModelBaseResponseBean.getData();
                        // 启动支付线程
                        // 订单信息
                        String orderStr = payModel.getZfbOrderStr();
                        final String orderInfo = orderStr;
                        // payV2 waits for the Alipay flow to finish, so it runs on a new thread
                        // instead of the main thread, and its result map is posted to mHandler.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(BuyVipActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LUtils.e(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same order-then-pay chain as toZfbPay, but with server payment code 2, and it ends in
     * requestPayOrder, which hands the data to the WeChat SDK.
     */
    private void toWxPay() {
        int orderType = 4;//订单类型
        String sourceCode = "android App weixin pay";//订单来源编号
        String sourceName = "安卓APP微信支付";//订单来源名称
        // Shadows the field as in toZfbPay; this is the server's code, not the client-side
        // channel.
        int payType = 2;//支付方式[（1：支付宝；2：微信；3：银联）]
        long productId = mPelectProductModel.getTid();//产品ID

        final Context context = mContext;
        String token = CacheCenter.getInstance().getToken();
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            return;
        }

        RequestOrderManager.getInstance().requestCreateOrder(context, token,
                orderType,
                sourceCode,
                sourceName,
                payType,
                productId)
                .subscribe(new Observer<BaseResponseBean<OrderModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull BaseResponseBean<OrderModel> orderModelBaseResponseBean) {
                        LUtils.i("订单创建成功");
                        OrderModel orderModel = orderModelBaseResponseBean.getData();
                        String token = CacheCenter.getInstance().getToken();
                        // The order tid, as a string, keys the WeChat payment request.
                        requestPayOrder(token, "" + orderModel.getTid());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LUtils.e(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Copies the server's payment data field by field into a PayReq and sends it through the
     * WeChat API; nothing in this activity receives the payment result.
     */
    private void requestPayOrder(String token, String fkOrderTid) {
        RequestOrderManager.getInstance().reqeustPayOrder(mContext, token, fkOrderTid)
                .subscribe(new Observer<BaseResponseBean<PayModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull BaseResponseBean<PayModel> payModelBaseResponseBean) {
                        PayModel payModel = payModelBaseResponseBean.getData();
                        // The app id from the response is used both to register with the API and
                        // as req.appId, so the two always match.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, null);
                        msgApi.registerApp(payModel.getAppId());
                        PayReq req = new PayReq();
                        req.appId = payModel.getAppId();
                        req.partnerId = payModel.getPartnerid();
                        req.prepayId = payModel.getPrepayid();
                        req.nonceStr = payModel.getNonceStr();
                        req.timeStamp = payModel.getTimeStamp();
                        req.packageValue = payModel.getPackageValue();
                        req.sign = payModel.getSign();
                        msgApi.sendReq(req);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LUtils.e(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fills the header. A null user means logged out, so it shows a login prompt and clears the
     * VIP line. Otherwise it shows the username and, for some roles, the VIP end time, converted
     * from "yyyy-MM-dd HH:mm:ss" to the "yyyy年MM月dd日到期" pattern with the time of day dropped.
     */
    private void setUserModel(UserModel userModel) {
        if (userModel == null) {
            mUsernameTextView.setText("去登录");
            mVipTimeTextView.setText("");
        } else {
            mUsernameTextView.setText(userModel.getUsername());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Only role tid 3 or 2 shows an end date; any other role clears the line.
            if (userModel.getFkUserRoleTid()==3 || userModel.getFkUserRoleTid()==2) {
                try {
                    Date date = formatter.parse(userModel.getVipEndTime());
                    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy年MM月dd日到期");
                    String s = formatter2.format(date);
                    mVipTimeTextView.setText(s);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                mVipTimeTextView.setText("");
            }
        }
    }
}
