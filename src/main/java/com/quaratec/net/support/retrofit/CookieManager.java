package com.quaratec.net.support.retrofit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies of each host in memory for the life of the client. A cookie replaces a
 * stored one of the same name; expired cookies are not sent.
 */
public class CookieManager implements CookieJar {
    private final Map<String, List<Cookie>> store = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> hostCookies = store.get(url.host());
        if (hostCookies == null) {
            hostCookies = new ArrayList<>();
            store.put(url.host(), hostCookies);
        }
        for (Cookie cookie : cookies) {
            for (int i = hostCookies.size() - 1; i >= 0; i--) {
                if (hostCookies.get(i).name().equals(cookie.name())) {
                    hostCookies.remove(i);
                }
            }
            hostCookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> hostCookies = store.get(url.host());
        if (hostCookies != null) {
            long now = System.currentTimeMillis();
            for (Cookie cookie : hostCookies) {
                if (cookie.expiresAt() > now && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
