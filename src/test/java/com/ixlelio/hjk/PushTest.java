/*
 * Checks the push path. IotService stores the client id from its registration intent. A payload
 * delivered to it updates the main screen's tickers and is reported back to the server's callback.
 * The screen's receiver goes away with the screen. HandlerMsgService rebroadcasts only "Message"
 * pushes as the tcp data broadcast. payload builds the ASResponse JSON whose msg is itself a JSON
 * string, and relay delivers such a response the way the relay action carries it.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.ixlelio.hjk.activity.MainTabActivity;
import com.ixlelio.hjk.fragment.MainFragment;
import com.ixlelio.hjk.model.TcpBaseData;
import com.ixlelio.hjk.model.base.ASResponse;
import com.ixlelio.hjk.service.HandlerMsgService;
import com.ixlelio.hjk.service.IotService;
import com.robinhood.ticker.TickerView;
import com.shawnlin.preferencesmanager.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PushTest extends AppTestBase {

    /**
     * msg is a JSON document stored as a string value, so Gson escapes its quotes and the receiver
     * has to parse it a second time.
     */
    private static String payload(String type, String ele, String vol) {
        String msg = "{\"ele\": \"" + ele + "\", \"vol\": \"" + vol + "\", \"device_id\": \"HJ350A0001\"}";
        return new Gson().toJson(Map.of("resp", Map.of("resp_code", "AS0100"), "data", Map.of("type", type, "msg", msg)));
    }

    @Test
    public void pushPayloadReachesTickersAndServerAndClientIdIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent registration = null;
        // Drains every started service intent and keeps the last one for IotService; the others
        // are skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            registration = i.getComponent().getClassName().equals(IotService.class.getName()) ? i : registration;
        }
        ServiceController<IotService> iot = Robolectric.buildService(IotService.class, registration).create().startCommand(0, 1);
        String cid = PreferencesManager.getString("sp_cid");
        assertEquals(registration.getStringExtra(GTIntentService.EXTRA_CLIENT_ID), cid);
        // The stored client id is 32 characters long.
        assertEquals(32, cid.length());

        signIn("13800000061", "卫六", "c01", "");
        // Matches the payload's device_id, the device whose readings the tickers show.
        PreferencesManager.putString("sp_device_name", "HJ350A0001");
        ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = screen.get();
        iot.withIntent(new Intent(app, IotService.class).putExtra(GTIntentService.EXTRA_TASK_ID, "task-7")
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload("Message", "123", "225").getBytes(StandardCharsets.UTF_8)))
                .startCommand(0, 2);
        waitFor(() -> server.callbacks.size() == 1);
        assertEquals("123", ((TickerView) main.findViewById(R.id.ele_text)).getText());
        // Voltage "225" appears as "22.5" on the ticker, while current stays "123".
        assertEquals("22.5", ((TickerView) main.findViewById(R.id.vol_text)).getText());
        Map<String, String> callback = server.callbacks.get(0);
        assertEquals("HJ350A0001", callback.get("device_name"));
        assertEquals(cid, callback.get("cid"));
        assertEquals("task-7", callback.get("push_taskid"));
        // The content sent back is msg re-serialised, so the spaces after the colons in payload
        // are gone.
        assertEquals("{\"ele\":\"123\",\"vol\":\"225\",\"device_id\":\"HJ350A0001\"}", callback.get("content"));

        screen.pause().stop().destroy();
        // After destroy no receiver is left for the tcp data action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(MainFragment.ACTION_COMMON_BASE_TCP_DATA)).isEmpty());
    }

    /** Sends the relay's action with the response as Android carries it: serialised. */
    private static void relay(String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The object-stream round trip throws NotSerializableException if ASResponse or any type
        // it holds is not Serializable.
        new ObjectOutputStream(bytes).writeObject(new Gson().fromJson(json, ASResponse.class));
        ASResponse carried = (ASResponse) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(HandlerMsgService.ACTION_COMMON_PUSH_RESULT)
                .putExtra(HandlerMsgService.EXTRA_PUSH_DATA, carried));
        // A condition that is already true lets the receivers run once before returning.
        waitFor(() -> true);
    }

    @Test
    public void handlerMsgServiceRebroadcastsOnlyMessagePushes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(HandlerMsgService.class).create();
        // The non-Message push comes first; the loop below keeps only the last relayed broadcast.
        relay(payload("Other", "1", "2"));
        relay(payload("Message", "88", "301"));
        Intent relayed = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            relayed = "action.common.base.tcp.data".equals(i.getAction()) ? i : relayed;
        }
        TcpBaseData data = (TcpBaseData) relayed.getSerializableExtra("extraBaseTcpData");
        assertEquals("88", data.getEle());
        assertEquals("301", data.getVol());
        // Cleared so that the check below sees only broadcasts caused by the next "Other" push.
        shadowOf(app).clearBroadcastIntents();
        relay(payload("Other", "1", "2"));
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Fails if any broadcast carries the tcp data action.
            assertNull(i.getAction().equals("action.common.base.tcp.data") ? i : null);
        }
    }
}
