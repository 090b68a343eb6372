/*
 * Creates Retrofit instances for a given base URL that all share one OkHttpClient. That client is
 * built on first use with cookies, an authenticator, caching and the app's interceptors. Each call
 * first checks connectivity and throws when offline. It then builds a fresh Retrofit with
 * GsonConverterForNullFactory and the RxJava 2 call adapter.
 */
package com.quaratec.net.support.retrofit;

import android.content.Context;
import android.os.Looper;

import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.net.support.retrofit.interceptor.RequestParamsInterceptor;
import com.quaratec.net.support.retrofit.interceptor.ResponseStatusInterceptor;
import com.quaratec.net.support.retrofit.interceptor.RetryRequestInterceptor;
import com.quaratec.net.support.retrofit.json.GsonConverterForNullFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class BaseApi {
    /**
     * volatile so the double-checked locking below never hands another thread a partly built
     * client.
     */
    private static volatile OkHttpClient client;

    protected static Retrofit retrofit(Context context, String baseUrl) {

        checkNetWorkConnected(context);

        // Only the first caller's context feeds the cache and interceptors; later contexts are
        // used just for the connectivity check.
        if (client == null) {
            synchronized (BaseApi.class) {
                if (client == null)
                    client = OkHttpClientWrapper.clientCreator()
                            .useCookie()   //  use login should be useCookie
                            .needAuthenticator()
                            .useCache(context)
                            .addInterceptor(new RequestParamsInterceptor(context))
                            .addInterceptor(new ResponseStatusInterceptor(context))
                            .addInterceptor(new RetryRequestInterceptor())
                            .create();
            }
        }
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterForNullFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static void checkNetWorkConnected(Context context) {
        if (!NetWorkUtils.isNetConnect(context))
            throw new RuntimeException("网络链接失败！");
    }

    private static void checkNotMainThread() {
        // Threads with no looper count as background and pass.
        boolean isMainThread = Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
        if (isMainThread) {
            throw new RuntimeException("mainThread could visit netWork");
        }
    }
}
