package com.ixlelio.hjk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlelio.hjk.server.StandInServer;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every test runs the app against a fresh stand-in server, which hjk.server points HttpHelper at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    private HttpServer fixed;

    @Before
    public void startServer() {
        // What a device grants at install: the manifest's normal permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.VIBRATE, "com.ixlelio.hjk.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
        server = StandInServer.start();
        System.setProperty("hjk.server", server.url());
    }

    @After
    public void stopServer() {
        // Lets calls still in flight be answered, so that none lands in the next test.
        int seen = -1;
        for (long quiet = 0; quiet < 300; quiet += 10) {
            waitFor(() -> true);
            quiet = seen == server.requests.size() ? quiet : 0;
            seen = server.requests.size();
            sleep(10);
        }
        server.stop();
        if (fixed != null) {
            fixed.stop(0);
        }
        System.clearProperty("hjk.server");
    }

    /** Runs the main looper until the condition holds, while network answers arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, as Android was asked to start it. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String nextStartedName() {
        return nextStarted().getComponent().getClassName();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Points the app at a server of the test's own that gives every call this body. */
    protected void answerAll(String body) throws IOException {
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        fixed.start();
        System.setProperty("hjk.server", "http://127.0.0.1:" + fixed.getAddress().getPort());
    }

    /** An AS0100 answer whose data holds this total and this many copies of the row. */
    static String page(String total, String row, int rows) {
        return "{\"resp\": {\"resp_code\": \"AS0100\"}, \"data\": {\"total\": \"" + total + "\", \"list\": ["
                + String.join(",", Collections.nCopies(rows, row)) + "]}}";
    }

    /** Posts a form straight to the server, with the stored session, and gives its whole answer. */
    protected JsonObject post(String name, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        params.forEach(form::add);
        Request request = new Request.Builder().url(server.url() + "/things/" + name).post(form.build())
                .header("Cookie", "session=" + PreferencesManager.getString("db_session_id")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /** Registers an account (a manager when roleKey is the company's key) and stores its login as the app does. */
    protected void signIn(String mobile, String name, String companyTag, String roleKey) throws IOException {
        post("user/get_code", Map.of("mobile", mobile, "type", "register"));
        JsonObject data = post("user/register", Map.of("mobile", mobile, "ver_code", server.codeFor(mobile),
                "company_tag", companyTag, "pwd", "pw123", "name", name, "role_key", roleKey)).getAsJsonObject("data");
        PreferencesManager.putString("db_user", data.get("user").toString());
        PreferencesManager.putString("db_session_id", data.get("session_id").toString());
    }
}
