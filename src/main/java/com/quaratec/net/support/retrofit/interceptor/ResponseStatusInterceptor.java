/*
 * Checks responses from the online base URL by reading the JSON "code" field while leaving the
 * body readable for later consumers. A success code passes. The two token codes broadcast a
 * token-expired intent and still return the response, and any other code throws
 * StatusErrorException carrying "code" and "msg". A failed send becomes a 408 error, and an
 * unsupported charset or a body that is not a JSON object becomes a 500 error. Bodies that look
 * binary, or that declare a length of zero, are not checked, and other URLs pass straight through.
 */
package com.quaratec.net.support.retrofit.interceptor;

import android.content.Context;
import android.content.Intent;

import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.net.data.Constants;
import com.quaratec.net.support.retrofit.Status;
import com.quaratec.net.support.retrofit.StatusErrorException;

import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public class ResponseStatusInterceptor implements Interceptor {
    private final Context mContext;

    public ResponseStatusInterceptor(Context context) {
        this.mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        URL url = request.url().url();
        String urlString = url.toString();
        Response response;
        if (hasProtocolParam(urlString)) {
            try {
                // Any exception from the rest of the chain, not only a timeout, is reported as a
                // 408 status error.
                response = chain.proceed(request);
            } catch (Exception e) {
                LUtils.i("Response :[" + urlString + "]" + String.valueOf(e.getCause()));
                throw StatusErrorException.get(Status.TIME_OUT_408);
            }

            if (response != null) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    long contentLength = responseBody.contentLength();
                    BufferedSource source = responseBody.source();
                    // Loads the whole body into the source's buffer; the clone below reads a copy,
                    // so the buffered bytes stay for whoever consumes the response next.
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.buffer();
                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        try {
                            charset = contentType.charset(UTF8);
                        } catch (UnsupportedCharsetException e) {
                            throw StatusErrorException.get(Status.SERVER_ERROR_500);
                        }
                    }
                    if (isPlaintext(buffer)) {
                        // OkHttp reports -1 for an unknown length, so a body without a declared
                        // length is still parsed; only an explicit zero is skipped.
                        if (contentLength != 0) {
                            String resString = buffer.clone().readString(charset);

                            JSONObject res = null;
                            try {
                                res = new JSONObject(resString);
                            } catch (Exception e) {
                                throw StatusErrorException.get(Status.SERVER_ERROR_500);
                            }

                            // optInt yields 0 for a missing or non-numeric code, and that 0 is
                            // judged by the same switch as any other value.
                            int status = res.optInt("code");
                            switch (status) {
                                case Status.SUCCESS:
                                    break;
                                // Both token codes send the same broadcast and then return the
                                // response normally instead of throwing.
                                case Status.TOKEN_EXPIRE_600: {
                                    Intent intent = new Intent();
                                    intent.setAction(Constants.BROADCAST_TOKEN_EXPIRED);
                                    mContext.sendBroadcast(intent);
                                    break;
                                }
                                case Status.TOKEN_NOT_NULL_601: {
                                    Intent intent = new Intent();
                                    intent.setAction(Constants.BROADCAST_TOKEN_EXPIRED);
                                    mContext.sendBroadcast(intent);
                                    break;
                                }
                                default:
                                    throw new StatusErrorException(res.optInt("code"),
                                            res.optString("msg"));
                            }
                        }
                    }
                }

            }
        } else {
            response = chain.proceed(request);
        }
        return response;
    }

    /**
     * Copies at most the first 64 bytes and decodes up to 16 code points; a control character
     * other than whitespace means binary, e.g. a leading 0x00 byte returns false, while an empty
     * buffer returns true.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");


    /**
     * Unlike the request interceptor, only the single online base URL is matched here.
     */
    private boolean hasProtocolParam(String url) {
        if (StringUtils.isNotEmpty(url)) {
            ArrayList<String> allProtocol = new ArrayList<>();
            allProtocol.add(Constants.NetOnlineUrl.API_BASE_URL);
            for (int i = 0; i < allProtocol.size(); i++) {
                if (url.startsWith(allProtocol.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
