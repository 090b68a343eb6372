/*
 * Retries a failed request against other base URLs of the same group, either the online list or,
 * when that list has no match, the pair of init URLs. Each failed base is dropped, and the next
 * URL is the first remaining base plus the path taken from the original URL. A failure is either
 * an exception or a response that is not successful. Retrying stops when a response succeeds or
 * only one base is left, and the last response is returned even if it failed. URLs outside both
 * groups go through once, unchanged.
 */
package com.quaratec.net.support.retrofit.interceptor;

import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.net.data.Constants;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryRequestInterceptor implements Interceptor {


    public final String TAG = LUtils.getTag(getName());

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();


        URL url = request.url().url();
        String urlString = url.toString();
        // A new list for each call, so the removals below change only this call's copy.
        ArrayList<String> urls = matchingBaseUrls(urlString);

        if (urls != null && urls.size() > 0) {
            Response response = null;
            String processString = urlString.replace("http://", "").replace("https://", "");
            String requestMethod = processString.substring(processString.indexOf("/"));

            try {
                response = chain.proceed(request);
            } catch (Exception e) {
                addLogE("请求失败 ->" + urlString);
                addLogE("intercept-->" + String.valueOf(e.getMessage()));

            }
            String changeUrl = urlString;
            // Example with bases [A, B, C] and a request to A that keeps failing: drop A and try
            // B, drop B and try C, then only C is left and the loop breaks.
            while (response==null||!response.isSuccessful()) {
                if (urls.size() > 1) {//有备用Api,切换备用尝试再次请求
                    //去除失败的Api
                    for (int i = 0; i < urls.size(); i++) {
                        if (changeUrl.startsWith(urls.get(i))) {
                            urls.remove(i);
                            break;
                        }
                    }
                    // The first remaining base joined to the original path and query.
                    changeUrl = urls.get(0) + requestMethod;
                    Request newRequest = request.newBuilder()
                            .url(changeUrl)
                            .build();
                    try {
                        addLogE("切换域名后尝试再次请求 ->" + changeUrl);
                        // The unsuccessful response is closed first: its open body would keep the
                        // connection and stop the call from sending another request.
                        if (response != null) {
                            response.close();
                            response = null;
                        }
                        response = chain.proceed(newRequest);
                    } catch (Exception e) {
                        addLogE("intercept-->" + String.valueOf(e.getMessage()));
                    }
                } else {//没有备用Api
                    break;
                }
            }
            // A response that is still unsuccessful is returned here as well.
            if(response!=null){
                return response;
            }
        }
        // When the last attempt threw, the original request is sent once more and its exception
        // propagates.
        return chain.proceed(request);
    }


    /**
     * Online bases are checked first and the init pair second; an empty URL or no prefix match
     * gives null.
     */
    private ArrayList<String> matchingBaseUrls(String url) {
        if (StringUtils.isNotEmpty(url)) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.addAll(Arrays.asList(Constants.URLS_FOR_Online.API_BASE_URL));
            for (int i = 0; i < arrayList.size(); i++) {
                if (url.startsWith(arrayList.get(i))) {
                    return arrayList;
                }
            }
            arrayList.clear();
            arrayList.add(Constants.getInitUrl1());
            arrayList.add(Constants.getInitUrl2());
            for (int i = 0; i < arrayList.size(); i++) {
                if (url.startsWith(arrayList.get(i))) {
                    return arrayList;
                }
            }
        }
        return null;
    }

    public void addLogI(String msg) {
        LUtils.i(TAG, msg);
    }

    public void addLogE(String msg) {
        LUtils.e(TAG, msg);
    }

    protected String getName() {
        return this.getClass().getSimpleName();
    }
}
