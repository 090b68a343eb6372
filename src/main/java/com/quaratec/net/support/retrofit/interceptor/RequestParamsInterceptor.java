/*
 * Adds a fixed set of app and device parameters to POST requests whose URL starts with one of the
 * configured dev, test or online base URLs. A form body is first gathered into a map, where a
 * repeated name becomes a list and "imgArray" is always a list. It is then sent again either as a
 * form or as JSON merged with the system parameters. The choice comes from a "format" value found
 * first in the form, then in the system parameters, and is "Json" when neither has one. An empty
 * or missing body is replaced by the system parameters alone as JSON, and every other request goes
 * on unchanged.
 */
package com.quaratec.net.support.retrofit.interceptor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quaratec.base.utils.AppUtils;
import com.quaratec.base.utils.DeviceUtil;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.net.data.Constants;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestParamsInterceptor implements Interceptor {

    /**
     * Computed during construction through getName, which uses the runtime class, so a subclass
     * logs under its own simple name.
     */
    public final String TAG = LUtils.getTag(getName());
    private Gson mGson = new Gson();
    private Context mContext;


    public RequestParamsInterceptor(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String method = request.method();
        URL url = request.url().url();
        String urlString = url.toString();

        if (hasProtocolParam(urlString)) {
            try {
                String processString = urlString.replace("http://", "").replace("https://", "");
                String requestMethod = processString.substring(processString.indexOf("/"));

                if ("POST".equals(method)) {
                    //系统参数
                    HashMap<String, Object> systemParams = getSystemParams(mContext);
                    HashMap<String, Object> rootMap = new HashMap<>();
                    RequestBody body = request.body();
                    if (body instanceof FormBody) {
                        String formatType = "Json";
                        for (int i = 0; i < ((FormBody) body).size(); i++) {
                            String key = ((FormBody) body).name(i);
                            // A second value for a name turns the entry into a list, and later
                            // values are appended; for a=1, a=2, a=3 the result is a →
                            // ["1","2","3"].
                            if (rootMap.get(key) != null) {
                                Object o = rootMap.get(key);
                                if (o.getClass().equals(ArrayList.class)) {
                                    ((List) o).add(((FormBody) body).value(i));
                                } else {
                                    List<Object> mList = new ArrayList<>();
                                    mList.add(o);
                                    mList.add(((FormBody) body).value(i));
                                    rootMap.put(key, mList);
                                }
                            } else {

                                if ("imgArray".equals(key)) {
                                    List<Object> mList = new ArrayList<>();
                                    mList.add(((FormBody) body).value(i));
                                    rootMap.put(key, mList);
                                } else {
                                    rootMap.put(((FormBody) body).name(i), ((FormBody) body).value((i)));
                                }

                            }
                        }
                        // The form's own "format" field wins over the system one, and a value
                        // other than "Form" or "Json" leaves the request untouched.
                        Object header_format = rootMap.get("format");
                        Object sys_format = systemParams.get("format");
                        Object cur_format = null;
                        if (null != header_format) {
                            cur_format = header_format;
                        } else if (null != sys_format) {
                            cur_format = sys_format;
                        }

                        if (null != cur_format) {
                            formatType = cur_format.toString();
                        }

                        // Only the form's own fields are re-sent here, without system parameters;
                        // a list value goes out as its toString, such as "[1, 2]", and field order
                        // follows HashMap iteration.
                        if ("Form".equals(formatType)) {
                            //普通参数，直接传参调用
                            if (null != rootMap) {
                                FormBody.Builder params = new FormBody.Builder();
                                for (Map.Entry<String, Object> next : rootMap.entrySet()) {
                                    String mkey = next.getKey();
                                    Object mObject = next.getValue();
                                    if (mObject != null) {
                                        params.add(mkey, mObject.toString());
                                    }

                                }
                                request = request.newBuilder()
                                        .post(params.build())
                                        .build();
                            }
                        } else if ("Json".equals(formatType)) {
                            //把系统参数也转化为json拼接到参数中
                            HashMap<String, Object> resultMap = toProtocolParam(requestMethod, rootMap, systemParams);
                            // The token is sent both as a header and inside the JSON body, because
                            // the merge in toProtocolParam copies it into the result first.
                            if (null != resultMap) {
                                String newJsonParams = mGson.toJson(resultMap);
                                String authToken = (String) resultMap.get("token");
                                if (authToken != null&&authToken.length()>0) {
                                    request = request.newBuilder()
                                            .addHeader("token", authToken)
                                            .post(RequestBody.create(JSON, newJsonParams))
                                            .build();
                                } else {
                                    request = request.newBuilder()
                                            .post(RequestBody.create(JSON, newJsonParams))
                                            .build();
                                }

                            }

                        }
                    } else if (body == null || body.contentLength() == 0) {
                        //拼接json参数
                        // Only an empty body is replaced; a JSON or multipart body goes on as sent.
                        String newJsonParams = mGson.toJson(systemParams);
                        request = request.newBuilder()
                                .post(RequestBody.create(JSON, newJsonParams))
                                .build();

                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // Sends either the rebuilt request or the original one unchanged.
        return chain.proceed(request);
    }


    /**
     * Prefix match against the combined dev, test and online base URL arrays; an empty URL never
     * matches.
     */
    private boolean hasProtocolParam(String url) {
        if (StringUtils.isNotEmpty(url)) {
            ArrayList<String> allProtocol = new ArrayList<>();
            allProtocol.addAll(Arrays.asList(Constants.URLS_FOR_DEV.API_BASE_URL));
            allProtocol.addAll(Arrays.asList(Constants.URLS_FOR_TEST.API_BASE_URL));
            allProtocol.addAll(Arrays.asList(Constants.URLS_FOR_Online.API_BASE_URL));
            for (int i = 0; i < allProtocol.size(); i++) {
                if (url.startsWith(allProtocol.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each call builds a new map, so toProtocolParam can change it without touching later
     * requests; deviceUid reads the stored mContext while the other lookups use the argument.
     */
    protected HashMap<String, Object> getSystemParams(Context context) {
        //系统参数
        HashMap<String, Object> sysParams = new HashMap<String, Object>();

        sysParams.put("appid", "app0007");
        sysParams.put("platform", "1");
        sysParams.put("deviceUid", DeviceUtil.getDeviceUuid(mContext));
        sysParams.put("v", AppUtils.getAppVersionName(context));
        sysParams.put("c", AppUtils.getUMengChannelId(context));

        sysParams.put("deviceBrand", AppUtils.getOsBrandName());
        // The string concatenation stores a null operator result as the text "null".
        sysParams.put("deviceCarrier", "" + AppUtils.getOperators(context));
        sysParams.put("osName", AppUtils.getOsModelName());
        sysParams.put("osVersion", AppUtils.getOsVersion());
        sysParams.put("deviceModel", AppUtils.getOsType());
        sysParams.put("deviceImei", AppUtils.getIMEI(context));

        return sysParams;

    }

    /**
     * Form values overwrite system values with the same key, for example system appid=app0007 plus
     * form appid=x gives appid=x. A non-empty token is then written again into the result and
     * removed from the form map, so callers read it from the returned map.
     */
    public HashMap<String, Object> toProtocolParam(String method, HashMap<String, Object> params, HashMap<String, Object> sysParams) {

        if (params != null && params.size() > 0) {
            sysParams.putAll(params);
        }

        //处理token
        Object object = params.get("token");
        if (null != object) {
            String token = (String) object;
            if (!StringUtils.isEmpty(token)) {
                sysParams.put("token", token);
                params.remove("token");
            }
        }
        return sysParams;
    }

    /**
     * The media type given to both JSON bodies built above.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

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
