/*
 * The level is read once per call, and at NONE the chain proceeds untouched. Otherwise the request
 * body is copied into a separate buffer to get its text. The response body is read through a
 * peeked copy, so the caller still receives an unread body.
 */
package com.quaratec.net.support.retrofit.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Logs each call through the given Logger: at BODY the request line and body, then the response
 * code, time taken and body; at NONE nothing.
 */
public class HttpLoggingFormatInterceptor implements Interceptor {

    public interface Logger {
        void log(String message);
    }

    public enum Level {
        NONE,
        BODY
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    // Response bodies are logged up to this many bytes.
    private static final long MAX_BODY = 1024 * 1024;

    private final Logger logger;
    /**
     * The field is volatile so that a setLevel call on one thread is seen by calls running on
     * OkHttp's threads.
     */
    private volatile Level level = Level.NONE;

    public HttpLoggingFormatInterceptor(Logger logger) {
        this.logger = logger;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        logger.log("--> " + request.method() + " " + request.url());
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            // The body is written into this buffer only for logging; the request sent on is the
            // unchanged original.
            requestBody.writeTo(buffer);
            logger.log(buffer.readString(charsetOf(requestBody.contentType())));
        }

        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        // Integer division truncates, so 2,500,000 ns is logged as 2 ms.
        long tookMs = (System.nanoTime() - startNs) / 1000000L;

        logger.log("<-- " + response.code() + " " + response.request().url() + " (" + tookMs + "ms)");
        // peekBody copies at most MAX_BODY bytes without consuming the original. A longer body is
        // logged cut short, while the response returned keeps its full stream.
        ResponseBody peek = response.peekBody(MAX_BODY);
        logger.log(peek.string());
        return response;
    }

    private static Charset charsetOf(MediaType contentType) {
        // The charset comes from Content-Type, falling back to UTF-8 when there is no type or it
        // names no charset.
        return contentType == null ? UTF8 : contentType.charset(UTF8);
    }
}
