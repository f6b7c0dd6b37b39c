/*
 * Drives HttpHelper.callNet against the test server and checks both what the server received and
 * which callback fired. The call helper blocks until a callback stores a value in the shared
 * result field. A success leaves an ASResponse there and a failure leaves a string, so each test
 * asserts on the type as well as the value. The tests cover a GET with its query, cookie,
 * base-request and MD5 sign headers, and a POST form. They also cover codes other than AS0100
 * ending in onFailure with a toast, plus a non-200 reply, a refused connection and a non-JSON
 * body.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ixlelio.hjk.http.HttpHelper;
import com.ixlelio.hjk.http.IHttpCallBack;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.server.StandInServer;
import com.ixlelio.hjk.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class HttpHelperTest extends AppTestBase {
    /**
     * Holds the ASResponse from onSuccess or the message from onFailure, so the stored type shows
     * which callback ran. It is atomic because the callback may come from another thread than the
     * one polling it.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    private void call(String url, String method, HashMap<String, String> params) {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first, or waitFor below would return at once on the previous call's value.
        result.set(null);
        new HttpHelper(app).callNet(app, url, method, params, false, new IHttpCallBack() {
            @Override
            public void onSuccess(ASResponse response) {
                result.set(response);
            }

            @Override
            public void onFailure(String errorMsg) {
                result.set(errorMsg);
            }
        });
        // Returns only once a callback has stored something, so a call that never calls back
        // leaves the test waiting here.
        waitFor(() -> result.get() != null);
    }

    @Test
    public void getSendsQueryAndSignedHeadersAndOnlyAS0100Succeeds() throws Exception {
        signIn("13800000021", "周九", "c01", "");
        // A LinkedHashMap fixes the key order, and the sign check below serialises this same map,
        // so both sides see one order.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("page_index", "1");
        params.put("page_size", "10");
        // Spaces, &, = and + make the server's parsed params equal the sent map only if the query
        // is encoded correctly.
        params.put("content", "送丝 A&B=1+2");
        call("https://api.example/things/user/get_repair_info", "GET", params);
        assertEquals("AS0100", ((ASResponse) result.get()).getResp().getResp_code());
        StandInServer.Request request = server.last("get_repair_info");
        assertEquals("GET", request.method);
        assertEquals("/things/user/get_repair_info", request.path);
        assertEquals(params, request.params);
        String session = BaseClass.getSessionId();
        assertEquals("session=" + session, request.headers.get("Cookie"));
        JsonObject base = new Gson().fromJson(request.headers.get("X-BaseRequest"), JsonObject.class);
        assertEquals("com.ixlelio.hjk", base.get("app_name").getAsString());
        assertEquals(session, base.get("session_id").getAsString());
        String timestamp = request.headers.get("X-TimeStamp");
        // The sign is MD5 over the timestamp header, then the params as JSON, then the sign
        // secret, all concatenated.
        assertEquals(Utils.getMD5(timestamp + new Gson().toJson(params) + "YOUR_SIGN_SECRET"), request.headers.get("X-Sign"));

        call("https://api.example/things/manager/manager_view_device", "GET", new HashMap<>());
        // A reply code other than AS0100 reaches onFailure as the bare code string and also shows
        // a toast.
        assertEquals("AS0236", result.get());
        waitForToast("权限不足");
        // With no params the JSON part is left out entirely, so the sign is MD5 of timestamp plus
        // secret only.
        assertEquals(Utils.getMD5(server.last("manager_view_device").headers.get("X-TimeStamp") + "YOUR_SIGN_SECRET"),
                server.last("manager_view_device").headers.get("X-Sign"));
    }

    @Test
    public void postSendsFormAndOtherCodesGiveTheCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", "13800000022");
        params.put("pwd", "a&b=<c>");
        call("https://app.example/things/user/login", "POST", params);
        // A failed login comes back as its code string, not as a response object.
        assertEquals("AS0400", result.get());
        waitForToast("账号或密码错误");
        StandInServer.Request request = server.last("login");
        assertEquals("POST", request.method);
        assertEquals(params, request.params);
        // disableHtmlEscaping matters here because default Gson writes &, =, < and > as unicode
        // escapes. The sign only matches if it was computed over the unescaped JSON.
        assertEquals(Utils.getMD5(request.headers.get("X-TimeStamp")
                        + new GsonBuilder().disableHtmlEscaping().create().toJson(params) + "YOUR_SIGN_SECRET"),
                request.headers.get("X-Sign"));

        call("https://app.example/things/user/get_device_with_bind", "GET", new HashMap<>());
        assertEquals("AS0401", result.get());
        waitForToast("用户未登录");
    }

    @Test
    public void non200AndUnreachableServerToastAndFail() throws Exception {
        call("https://api.example/things/user/no_such_call", "GET", new HashMap<>());
        // A non-200 reply gives onFailure with an empty string.
        assertEquals("", result.get());
        waitForToast("服务器网络错误");

        int port;
        // Port 0 asks the OS for a free port; closing the socket straight away leaves a port with
        // no listener, so connecting to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("hjk.server", "http://127.0.0.1:" + port);
        call("https://api.example/things/user/get_companies", "GET", new HashMap<>());
        assertEquals("网络错误", result.get());
        waitForToast("网络错误");
        // At least two toasts, since both failures so far showed one.
        assertTrue(ShadowToast.shownToastCount() >= 2);

        // A body that is not JSON fails like a non-200 reply: empty message and the same toast.
        answerAll("<html>busy</html>");
        call("https://api.example/things/user/get_companies", "GET", new HashMap<>());
        assertEquals("", result.get());
        waitForToast("服务器网络错误");
    }
}
