package com.quaratec.net.support.retrofit;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Called by OkHttp on a 401 answer. The app has no credentials to offer at this level (the token
 * travels in the body and header), so it gives up and the 401 reaches the caller.
 */
public class AuthenticatorManager implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        return null;
    }
}
