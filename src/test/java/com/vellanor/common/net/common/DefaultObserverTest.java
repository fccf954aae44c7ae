/*
 * Drives DefaultObserver against a real local HTTP server, so each call goes through the Retrofit
 * service built by IdeaApi and the RxSchedulers transformer before its callbacks run. A body with
 * code 200 must reach onSuccess with its data and then onFinish with null; a body with code 500
 * must skip onSuccess, finish with a ServerResponseException and toast the server's msg. The
 * anonymous observer records into two lists that request() polls while it runs the Robolectric
 * main looper.
 */
package com.vellanor.common.net.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.vellanor.common.net.exception.ServerResponseException;
import com.vellanor.common.utils.RxSchedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class DefaultObserverTest {

    /**
     * Paths are relative to the base URL built in setUp, and each one is answered by a fixed JSON
     * body.
     */
    interface TestApi {
        @GET("ok")
        Observable<BasicResponse<String>> ok();

        @GET("fail")
        Observable<BasicResponse<String>> fail();
    }

    private HttpServer server;
    private TestApi api;
    private final List<String> successes = new ArrayList<>();
    private final List<Throwable> finishes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress() for the
        // base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Both handlers reply with HTTP 200, so the failure the second test expects can only come
        // from the body's code field.
        server.createContext("/ok", exchange -> answer(exchange, "{\"code\":200,\"msg\":\"成功\",\"data\":\"hello\"}"));
        server.createContext("/fail", exchange -> answer(exchange, "{\"code\":500,\"msg\":\"验证码错误\",\"data\":null}"));
        server.start();
        api = IdeaApi.getApiService(TestApi.class, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // The length is the UTF-8 byte count, not the character count: each Chinese character in
        // msg takes three bytes.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void request(Observable<BasicResponse<String>> call) throws InterruptedException {
        call.compose(RxSchedulers.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<String>>() {
            @Override
            public void onSuccess(BasicResponse<String> response) {
                successes.add(response.getData());
            }

            @Override
            public void onFinish(Throwable e) {
                // Calling super keeps DefaultObserver's own finish handling in place before the
                // error is recorded.
                super.onFinish(e);
                finishes.add(e);
            }
        });
        // Posted callbacks run only when the test idles the main looper, so it is idled every 10
        // ms until a finish is recorded or 10 seconds pass; on timeout the asserts fail instead of
        // the test hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (finishes.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // let anything posted after onFinish run too, so a second onFinish would be seen
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successAnswerReachesOnSuccessThenFinishesWithoutError() throws Exception {
        request(api.ok());

        assertEquals(1, successes.size());
        assertEquals("hello", successes.get(0));
        assertEquals(1, finishes.size());
        assertNull(finishes.get(0));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedAnswerTakesErrorPathAndToastsItsMessage() throws Exception {
        request(api.fail());

        assertTrue(successes.isEmpty());
        assertEquals(1, finishes.size());
        // The code-500 body arrives as a ServerResponseException, and its msg is what gets
        // toasted.
        assertTrue(finishes.get(0) instanceof ServerResponseException);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }
}
