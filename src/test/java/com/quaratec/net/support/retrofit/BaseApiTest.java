package com.quaratec.net.support.retrofit;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.data.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A request built by BaseApi.retrofit goes through the app's interceptors to a local server named
 * by the api.base.url setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseApiTest {

    /**
     * Shared by every test; the two strings below are written on the server's thread and read on
     * the test thread, hence volatile.
     */
    private static HttpServer server;
    private static volatile String lastBody;
    private static volatile String lastTokenHeader;

    /**
     * The path picks the reply: ok gives code 0, expired 600, fail 10007; busy gives HTTP 503 on
     * 127.0.0.1 and code 0 on localhost.
     */
    interface TestService {
        @FormUrlEncoded
        @POST("api/test/{reply}")
        Observable<BaseResponseBean<String>> call(@Path("reply") String reply,
                                                  @Field("name") String name,
                                                  @Field("token") String token);

        @POST("api/test/{reply}")
        Observable<BaseResponseBean<String>> send(@Path("reply") String reply, @Body RequestBody body);
    }

    /**
     * Subclasses BaseApi only to call retrofit with the application and the configured base URL.
     */
    static class TestApi extends BaseApi {
        static Observable<BaseResponseBean<String>> call(String reply, String name, String token) {
            return retrofit(RuntimeEnvironment.getApplication(), Constants.NetOnlineUrl.API_BASE_URL)
                    .create(TestService.class).call(reply, name, token);
        }

        static Observable<BaseResponseBean<String>> send(String reply, RequestBody body) {
            return retrofit(RuntimeEnvironment.getApplication(), Constants.NetOnlineUrl.API_BASE_URL)
                    .create(TestService.class).send(reply, body);
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and the second 0 keeps the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context serves every /api/test/ path, and the last path segment picks the reply.
        server.createContext("/api/test/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastBody = read(exchange.getRequestBody());
                lastTokenHeader = exchange.getRequestHeaders().getFirst("token");
                String path = exchange.getRequestURI().getPath();
                boolean busy = path.endsWith("/busy");
                int status = busy && exchange.getRequestHeaders().getFirst("Host").startsWith("127.") ? 503 : 200;
                String reply = path.endsWith("/ok") || busy ? "{\"code\":0,\"msg\":\"\",\"data\":\"hello\"}"
                        : path.endsWith("/expired") ? "{\"code\":600,\"msg\":\"expired\",\"data\":null}"
                        : "{\"code\":10007,\"msg\":\"该手机号未注册\",\"data\":null}";
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                // The length is the UTF-8 byte count rather than the string length, since the
                // messages contain multi-byte characters.
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // The first test checks that Constants.NetOnlineUrl.API_BASE_URL equals this property.
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void code0ReachesCallerWithJsonBodyAndTokenHeader() {
        assertEquals(System.getProperty("api.base.url"), Constants.NetOnlineUrl.API_BASE_URL);

        BaseResponseBean<String> bean = TestApi.call("ok", "Ann", "tok-1").blockingFirst();
        assertEquals("0", bean.getCode());
        assertEquals("hello", bean.getData());

        // The body is parsed as JSON: the form fields name and token arrive alongside app and
        // device fields added on the way.
        JsonObject body = new JsonParser().parse(lastBody).getAsJsonObject();
        assertEquals("Ann", body.get("name").getAsString());
        assertEquals("tok-1", body.get("token").getAsString());
        assertEquals("app0007", body.get("appid").getAsString());
        assertEquals("1", body.get("platform").getAsString());
        assertEquals("1.0.0", body.get("v").getAsString());
        assertFalse(body.get("deviceUid").getAsString().isEmpty());
        assertTrue(body.has("osVersion") && body.has("deviceBrand"));
        // The token field is also copied into a token header.
        assertEquals("tok-1", lastTokenHeader);
    }

    @Test
    public void code600SendsTokenExpiredBroadcastAndOtherCodeIsStatusError() {
        BaseResponseBean<String> bean = TestApi.call("expired", "Ann", "old").blockingFirst();
        assertEquals("600", bean.getCode());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Code 600 still reaches the caller as a reply; the broadcast is checked as the last one
        // the application sent.
        assertEquals(Constants.BROADCAST_TOKEN_EXPIRED, sent.get(sent.size() - 1).getAction());

        TestObserver<BaseResponseBean<String>> observer = TestApi.call("fail", "Ann", "tok-1").test();
        observer.assertError(StatusErrorException.class);
        StatusErrorException e = (StatusErrorException) observer.errors().get(0);
        // The 10007 reply surfaces as a StatusErrorException carrying the server's code and
        // message.
        assertEquals(10007, e.getStatusCode());
        assertEquals("该手机号未注册", e.getMessage());
    }

    @Test
    public void aJsonBodyGoesOnAsSentAndABusyBaseUrlFallsBackToTheNext() {
        String json = "{\"name\":\"Ann\"}";
        TestApi.send("ok", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).blockingFirst();
        // The raw body equals what was sent, so a JSON request body is not rewritten.
        assertEquals(json, lastBody);

        // The URL list is a static field, so it is saved here and restored in finally for the
        // other tests.
        String[] saved = Constants.URLS_FOR_Online.API_BASE_URL;
        int port = server.getAddress().getPort();
        Constants.URLS_FOR_Online.API_BASE_URL = new String[]{"http://127.0.0.1:" + port, "http://localhost:" + port};
        try {
            BaseResponseBean<String> bean = TestApi.call("busy", "Ann", "tok-1").blockingFirst();
            assertEquals("hello", bean.getData());
            // The retried request still carries the form fields.
            assertEquals("Ann", new JsonParser().parse(lastBody).getAsJsonObject().get("name").getAsString());
        } finally {
            Constants.URLS_FOR_Online.API_BASE_URL = saved;
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
