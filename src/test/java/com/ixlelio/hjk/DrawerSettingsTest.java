/*
 * Checks the drawer settings for an operator bound to one device. Spinners and switches each send
 * one message of their own type, and the start and end current and voltage buttons check their
 * fields before sending. The @Before method signs in, binds the device through the server and
 * opens MainTabActivity, so every message must carry that device's name. Messages are counted from
 * 1 in the order they reach the server.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.ixlelio.hjk.activity.MainTabActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.shawnlin.preferencesmanager.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class DrawerSettingsTest extends AppTestBase {
    private MainTabActivity main;

    @Before
    public void openAsBoundOperator() throws Exception {
        signIn("13800000041", "陈四", "c01", "");
        post("user/scan", Map.of("device_name", "HJ350A0001", "mobile", "13800000041", "push_id", "cid"));
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /**
     * Waits for at least count messages and returns the count-th one.
     */
    private Map<String, String> sent(int count) {
        waitFor(() -> server.messages.size() >= count);
        return server.messages.get(count - 1);
    }

    private void assertSent(int count, String type, String content) {
        assertEquals(type, sent(count).get("type"));
        assertEquals(content, sent(count).get("content"));
        assertEquals("HJ350A0001", sent(count).get("device_name"));
    }

    @Test
    public void spinnersAndSwitchesSendTheirTypeAndContent() {
        MaterialSpinner stick = main.findViewById(R.id.spinner_sitype);
        stick.getListView().performItemClick(null, 1, 0);
        // Item 1 of the stick spinner sends its label as the content.
        assertSent(1, "tcp.order.setting.stick", "不锈钢");
        MaterialSpinner type = main.findViewById(R.id.spinner_type);
        type.getListView().performItemClick(null, 0, 0);
        assertSent(2, "tcp.order.setting.type", "MIG_MAG");
        ((Switch) main.findViewById(R.id.switch_set_lock)).setChecked(true);
        assertSent(3, "tcp.order.setting.lock", "1");
        ((Switch) main.findViewById(R.id.switch_set_startornot)).setChecked(true);
        assertSent(4, "tcp.order.setting.start_or_not", "1");
        // Turning start_or_not on shows the extra start fields, and turning it off hides them
        // again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_start_id).getVisibility());
        ((Switch) main.findViewById(R.id.switch_set_startornot)).setChecked(false);
        assertSent(5, "tcp.order.setting.start_or_not", "0");
        assertEquals(View.GONE, main.findViewById(R.id.view_start_id).getVisibility());

        // With the session removed, later sends stop at the login toast and never reach the
        // server.
        PreferencesManager.remove("db_session_id");
        ((Switch) main.findViewById(R.id.switch_set_one)).setChecked(true);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.end_hidden_btn).performClick();
        // The empty-field check runs before the login check.
        assertEquals("值不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.left_end_i_edit)).setText("10");
        ((EditText) main.findViewById(R.id.left_end_v_edit)).setText("10");
        main.findViewById(R.id.end_hidden_btn).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // Only the five earlier messages arrived, so neither the switch nor the end button sent
        // anything without a session.
        assertEquals(5, server.messages.size());
    }

    @Test
    public void uiButtonsCheckLimitsAndSendCurrentThenVoltage() {
        // Each row is start current, start voltage and the expected toast: an empty field, then
        // 50.1 V over the limit, then 701 A over the limit.
        String[][] cases = {{"", "20", "值不能为空！"}, {"100", "50.1", "最大电压不可超过50V."},
                {"701", "20", "最大电流不可超过700A."}};
        for (String[] c : cases) {
            ((EditText) main.findViewById(R.id.left_start_i_edit)).setText(c[0]);
            ((EditText) main.findViewById(R.id.left_start_v_edit)).setText(c[1]);
            main.findViewById(R.id.start_hidden_btn).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) main.findViewById(R.id.left_start_i_edit)).setText("700");
        ((EditText) main.findViewById(R.id.left_start_v_edit)).setText("42.5");
        main.findViewById(R.id.start_hidden_btn).performClick();
        // One click sends two messages, current and voltage separately; 42.5 V goes as 425 tenths.
        waitFor(() -> server.messages.size() == 2);
        assertEquals("tcp.order.setting.start.iv", sent(1).get("type"));
        assertEquals("tcp.order.setting.start.iv", sent(2).get("type"));
        // Compared as sets because the two messages can arrive in either order.
        assertEquals(java.util.Set.of("{\"i\":\"700\",\"v\":\"0\"}", "{\"i\":\"0\",\"v\":\"425\"}"),
                java.util.Set.of(sent(1).get("content"), sent(2).get("content")));

        ((EditText) main.findViewById(R.id.left_end_i_edit)).setText("80");
        ((EditText) main.findViewById(R.id.left_end_v_edit)).setText("50");
        main.findViewById(R.id.end_hidden_btn).performClick();
        // 80 A and 50 V pass, since 50 V equals the limit, so the end button also sends two
        // messages, making four in all.
        waitFor(() -> server.messages.size() == 4);
        assertEquals("tcp.order.setting.end.iv", sent(4).get("type"));
    }
}
