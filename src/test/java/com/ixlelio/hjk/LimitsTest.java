/*
 * Checks the per-device limit switch reached from the main screen. Turning the switch on replaces
 * the device-list dialog with a value dialog. That dialog refuses bad input and, on a valid pair,
 * stores the limit on the server and sends one limit message. Reopening the list shows the switch
 * on and who set it. Turning it off clears the limit with a second message. shown waits for a
 * showing dialog of a given class, and firstRow opens the list through it.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlelio.hjk.activity.MainTabActivity;
import com.ixlelio.hjk.view.ParamSetDevice2Dialog;
import com.ixlelio.hjk.view.ParamSetDeviceDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LimitsTest extends AppTestBase {

    private static <T extends Dialog> T shown(Class<T> type) {
        // Dialogs that were dismissed stay in the shadow's list, so only ones still showing count.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing()));
        return type.cast(ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing()).findFirst().get());
    }

    /** Opens the limit list and gives the row of the first device. */
    private static View firstRow(MainTabActivity main) {
        main.findViewById(R.id.paramsetview).performClick();
        ListView list = shown(ParamSetDeviceDialog.class).findViewById(R.id.devicelist);
        // The server returns exactly two devices here; row 0 is the one the test changes.
        assertEquals(2, list.getAdapter().getCount());
        // Builds the row through the adapter with no convertView, so the row exists even before
        // the list is laid out.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void switchingOnSetsTheLimitAndSwitchingOffClearsIt() throws Exception {
        signIn("13800000071", "蒋七", "c01", "");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View row = firstRow(main);
        assertEquals("1号焊机(001)", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        // Shows "-" while no limit is set.
        assertEquals("-", ((TextView) row.findViewById(R.id.xd_ele)).getText().toString());
        ((SwitchCompat) row.findViewById(R.id.limit_switch)).setChecked(true);
        ParamSetDevice2Dialog set = shown(ParamSetDevice2Dialog.class);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ParamSetDeviceDialog && d.isShowing()));
        // Every pair must be refused: empty current, zero current, negative voltage, a decimal
        // current and a lone dot as voltage.
        String[][] bad = {{"", "30"}, {"0", "30"}, {"100", "-1"}, {"10.5", "30"}, {"100", "."}};
        for (String[] values : bad) {
            ((EditText) set.findViewById(R.id.setfazhiele)).setText(values[0]);
            ((EditText) set.findViewById(R.id.setfazhivol)).setText(values[1]);
            set.findViewById(R.id.setfazhisure).performClick();
            assertEquals("请输入正确的值", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) set.findViewById(R.id.setfazhivol)).setText("30");
        set.findViewById(R.id.setfazhisure).performClick();
        // Exactly one message per save, which later checks index by position.
        waitFor(() -> server.messages.size() == 1);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isShowing());
        Map<String, String> limit = server.limit("HJ350A0001");
        // "_switch" is "1" while the limit is on.
        assertEquals("1", limit.get("_switch"));
        assertEquals("100", limit.get("electricity"));
        assertEquals("30", limit.get("voltage"));
        assertEquals("tcp.order.limit.av.flask", server.messages.get(0).get("type"));
        assertEquals("HJ350A0001", server.messages.get(0).get("device_name"));

        set.dismiss();
        // Clears the recorded dialogs so firstRow finds the newly opened list dialog and not the
        // dismissed ones.
        ShadowDialog.reset();
        row = firstRow(main);
        // After a save the row shows who set the limit as name(mobile).
        assertEquals("蒋七(13800000071)", ((TextView) row.findViewById(R.id.xd_people)).getText().toString());
        SwitchCompat on = row.findViewById(R.id.limit_switch);
        assertTrue(on.isChecked());
        // Switching off sends at once, with no value dialog.
        on.setChecked(false);
        waitFor(() -> server.messages.size() == 2);
        assertEquals("0", server.limit("HJ350A0001").get("_switch"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("tcp.order.limit.av.flask", server.messages.get(1).get("type"));
    }
}
