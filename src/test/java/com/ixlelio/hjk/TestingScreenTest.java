/*
 * Exercises the testing screen against the server. The user is signed in and bound to a device
 * before the screen opens; the bind gives send_msg_to_device a device when a request names none.
 * The test checks that the stored push client id is shown and that the two role radios write
 * sp_role and exclude each other. It then clicks five request buttons and waits for their three
 * device messages and two server calls.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlelio.hjk.activity.TestingFragmntActivity;
import com.shawnlin.preferencesmanager.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class TestingScreenTest extends AppTestBase {

    @Test
    public void showsClientIdStoresRoleAndSendsItsRequests() throws Exception {
        signIn("13800000091", "杨十", "c01", "");
        post("user/scan", Map.of("device_name", "HJ350A0001", "mobile", "13800000091", "push_id", "cid"));
        PreferencesManager.putString("sp_cid", "cid-91");
        TestingFragmntActivity testing = Robolectric.buildActivity(TestingFragmntActivity.class).setup().get();
        assertEquals("cid-91", ((TextView) testing.findViewById(R.id.cidtext)).getText().toString());
        testing.findViewById(R.id.manager_radio).performClick();
        assertEquals("1", PreferencesManager.getString("sp_role"));
        testing.findViewById(R.id.common_radio).performClick();
        assertEquals("0", PreferencesManager.getString("sp_role"));
        assertFalse(((RadioButton) testing.findViewById(R.id.manager_radio)).isChecked());

        ((EditText) testing.findViewById(R.id.test_i)).setText("120");
        ((EditText) testing.findViewById(R.id.test_v)).setText("300");
        // The clicks send their requests asynchronously, so all five are fired before anything is
        // checked.
        for (int id : new int[]{R.id.get_a_btn, R.id.get_companies_btn, R.id.get_limit_device, R.id.test_i_btn, R.id.test_v_btn}) {
            testing.findViewById(id).performClick();
        }
        // Wait for every request to arrive; the order of arrival is not fixed, so the i and v
        // messages are compared below as a set.
        waitFor(() -> server.messages.size() == 3 && server.count("get_companies") == 1
                && server.count("get_device_limit_single") == 1);
        assertEquals("tcp.order.get.v", server.messages.get(0).get("type"));
        assertEquals("1", server.messages.get(0).get("content"));
        // Each value test sends only its own field and zeroes the other: entering i as 120 gives
        // {"i":"120","v":"0"}.
        assertEquals(java.util.Set.of("{\"i\":\"120\",\"v\":\"0\"}", "{\"i\":\"0\",\"v\":\"300\"}"),
                java.util.Set.of(server.messages.get(1).get("content"), server.messages.get(2).get("content")));
        // The single-limit request carries this fixed device name, not the bound one.
        assertEquals("zjfTDkLXRPHB796iOnVj", server.last("get_device_limit_single").params.get("device_name"));
    }
}
