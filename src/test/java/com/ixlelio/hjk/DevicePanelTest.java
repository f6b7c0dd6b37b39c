/*
 * Checks the main screen's current and voltage controls for an operator. Values are set through
 * ValueSetDialog and stepped with the add and subtract buttons, and the weld, gas and si buttons
 * are toggled. Each outgoing message is read from the server's message list by position.
 * openAsOperator can bind a device before opening MainTabActivity, and the repair test shows what
 * depends on that binding. Messages are counted from 1 within a test, so each assertSent count
 * must follow the order of clicks.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlelio.hjk.activity.BaoxiuActivity;
import com.ixlelio.hjk.activity.BaoxiuListActivity;
import com.ixlelio.hjk.activity.MainTabActivity;
import com.ixlelio.hjk.view.ValueSetDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.robinhood.ticker.TickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class DevicePanelTest extends AppTestBase {
    private MainTabActivity main;

    /**
     * Binding goes straight to the server's scan call before the activity loads, so the screen
     * opens with the device already bound.
     */
    private MainTabActivity openAsOperator(boolean bound) throws Exception {
        signIn("13800000051", "褚五", "c01", "");
        if (bound) {
            post("user/scan", Map.of("device_name", "HJ350A0002", "mobile", "13800000051", "push_id", "cid"));
        }
        return main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    private String hint(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the field to open the dialog, enters the value and confirms. An expected toast means
     * the value was rejected and the dialog stayed up, so cancel closes it.
     */
    private void setValue(int editId, String value, String toast) {
        main.findViewById(editId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ValueSetDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.setvalue_edit)).setText(value);
        dialog.findViewById(R.id.setvalue_sure).performClick();
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            dialog.findViewById(R.id.setvalue_cancel).performClick();
        }
        assertFalse(dialog.isShowing());
    }

    /**
     * Waits for at least count messages, then checks the count-th one, so earlier messages need
     * not be checked again.
     */
    private void assertSent(int count, String type, String content) {
        waitFor(() -> server.messages.size() >= count);
        assertEquals(type, server.messages.get(count - 1).get("type"));
        assertEquals(content, server.messages.get(count - 1).get("content"));
    }

    @Test
    public void setStepAndSwitchValuesThenRefreshResets() throws Exception {
        openAsOperator(true);
        main.findViewById(R.id.a_add).performClick();
        // With no current set yet, stepping is refused locally and nothing is sent.
        assertEquals("请先设置电流值", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.v_sub).performClick();
        assertEquals("请先设置电压值", ShadowToast.getTextOfLatestToast());
        setValue(R.id.a_edit, "", "值不能为空");
        // 700 A is the highest current accepted and 50 V the highest voltage.
        setValue(R.id.a_edit, "701", "最大电流不可超过700A.");
        setValue(R.id.v_edit, "50.5", "最大电压不可超过50V.");
        setValue(R.id.a_edit, "150", null);
        // Setting the current sends it with voltage "0". Voltage goes in tenths, so 22.5 is sent
        // as "225" in the next message.
        assertSent(1, "tcp.base", "{\"i\":\"150\",\"v\":\"0\"}");
        assertEquals("150", hint(R.id.a_edit_hint));
        setValue(R.id.v_edit, "22.5", null);
        assertSent(2, "tcp.base", "{\"i\":\"0\",\"v\":\"225\"}");

        main.findViewById(R.id.a_sub).performClick();
        // Subtract steps the current by 2, from 150 to 148, and sends only the change, -2.
        assertSent(3, "tcp.order.process.iv", "{\"i\":\"-2\",\"v\":\"0\"}");
        assertEquals("148", hint(R.id.a_edit_hint));
        ((MaterialSpinner) main.findViewById(R.id.spinner_main_v)).getListView().performItemClick(null, 0, 0);
        main.findViewById(R.id.v_add).performClick();
        assertSent(4, "tcp.order.process.iv", "{\"i\":\"0\",\"v\":\"10\"}");
        assertEquals("23.5", hint(R.id.v_edit_hint));

        // Start-weld pressed twice sends 1 then 0; gas and si each send 1.
        for (int id : new int[]{R.id.btnstartweld, R.id.btnstartweld, R.id.btngas, R.id.btnsi}) {
            main.findViewById(id).performClick();
        }
        assertSent(5, "tcp.order.weld", "1");
        assertSent(6, "tcp.order.weld", "0");
        assertSent(7, "tcp.order.gas", "1");
        assertSent(8, "tcp.order.si", "1");

        // A current of 0 is accepted and puts the hint back to its prompt.
        setValue(R.id.a_edit, "0", null);
        assertEquals("请输入电流值", hint(R.id.a_edit_hint));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipelayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals("请输入电压值", hint(R.id.v_edit_hint));
        assertEquals("-", ((TickerView) main.findViewById(R.id.vol_text)).getText());
    }

    @Test
    public void repairButtonOpensRepairForBoundDeviceOnly() throws Exception {
        openAsOperator(false);
        main.findViewById(R.id.baoxiu).performClick();
        // The repair button needs a bound device; the repair list button does not.
        waitForToast("请先绑定设备");
        main.findViewById(R.id.baoxiuview).performClick();
        assertEquals(BaoxiuListActivity.class.getName(), nextStartedName());

        // Binding after the screen has opened is enough, because the repair button checks again
        // when clicked.
        post("user/scan", Map.of("device_name", "HJ350A0002", "mobile", "13800000051", "push_id", "cid"));
        main.findViewById(R.id.baoxiu).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent repair = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaoxiuActivity.class.getName(), repair.getComponent().getClassName());
        // The repair screen receives the bound device's name.
        assertEquals("HJ350A0002", repair.getStringExtra(BaoxiuActivity.EXTRA_DEVICE_NAME));
    }
}
