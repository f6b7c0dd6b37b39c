/*
 * Checks the repair screens. BaoxiuActivity shows the signed-in user and the device from its
 * intent, refuses blank content and submits the trimmed text. BaoxiuListActivity lists the user's
 * repairs and opens BaoxiuDetailActivity, whose phone view starts the dialer. A company with no
 * repairs shows the empty view until a refresh brings a page, whose rows are then laid out. The
 * list helpers come from ManagerTest.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlelio.hjk.activity.BaoxiuActivity;
import com.ixlelio.hjk.activity.BaoxiuDetailActivity;
import com.ixlelio.hjk.activity.BaoxiuListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RepairTest extends AppTestBase {

    @Test
    public void submitShowsUserAndDeviceAndSendsTheContent() throws Exception {
        signIn("13800000111", "何五", "c01", "");
        BaoxiuActivity repair = Robolectric.buildActivity(BaoxiuActivity.class,
                new Intent().putExtra(BaoxiuActivity.EXTRA_DEVICE_NAME, "HJ350A0002")).setup().get();
        View root = repair.getWindow().getDecorView();
        assertEquals("何五", ManagerTest.text(root, R.id.baoiu_people));
        assertEquals("HJ350A0002", ManagerTest.text(root, R.id.baoiu_device));
        ((EditText) repair.findViewById(R.id.baoiu_content)).setText("   ");
        repair.findViewById(R.id.baoxiu).performClick();
        assertEquals("报修内容为空", ShadowToast.getTextOfLatestToast());
        ((EditText) repair.findViewById(R.id.baoiu_content)).setText(" 焊枪不出丝 ");
        repair.findViewById(R.id.baoxiu).performClick();
        waitForToast("成功提交");
        assertEquals("焊枪不出丝", server.last("repair").params.get("content"));
        assertEquals("HJ350A0002", server.last("repair").params.get("device_name"));
    }

    @Test
    public void listOpensDetailWhoseNumberOpensTheDialer() throws Exception {
        signIn("13800000112", "吕六", "c01", "");
        // Creates the repair through the server, so the list has exactly one entry.
        post("user/repair", java.util.Map.of("device_name", "HJ350A0001", "content", "送丝轮打滑"));
        BaoxiuListActivity list = Robolectric.buildActivity(BaoxiuListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listview1);
        waitFor(() -> listView.getAdapter() != null);
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        // The devicename view shows the reporter's name.
        assertEquals("吕六", ManagerTest.text(row, R.id.devicename));
        listView.performItemClick(row, 0, 0);
        Intent open = nextStarted();
        assertEquals(BaoxiuDetailActivity.class.getName(), open.getComponent().getClassName());

        BaoxiuDetailActivity detail = Robolectric.buildActivity(BaoxiuDetailActivity.class, open).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("吕六", ManagerTest.text(root, R.id.baoiu_people));
        assertEquals("HJ350A0001", ManagerTest.text(root, R.id.baoiu_device));
        assertEquals("送丝轮打滑", ManagerTest.text(root, R.id.baoiu_content));
        // Only the length is checked because the time depends on the clock; 19 characters fits
        // yyyy-MM-dd HH:mm:ss.
        assertEquals(19, ManagerTest.text(root, R.id.baoiu_time).length());
        detail.findViewById(R.id.baoiu_tel).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in; the number is the
        // reporter's mobile.
        assertEquals("tel:13800000112", dial.getDataString());
    }

    @Test
    public void emptyListShowsTheEmptyViewAndAPageShowsTheRowsItHolds() throws Exception {
        // Company c02 starts with no repairs.
        signIn("13800000113", "施七", "c02", "");
        BaoxiuListActivity list = Robolectric.buildActivity(BaoxiuListActivity.class).setup().get();
        View empty = list.findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.listview1).getVisibility());

        // Later requests get a two-row page, which the refresh below loads.
        answerAll(page("1001", "{\"username\": \"施七\", \"content\": \"漏气\"}", 2));
        ManagerTest.pull(list.findViewById(R.id.refreshlayout));
        ListView listView = list.findViewById(R.id.listview1);
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);
        // After layout the list holds a child view for each of the two rows.
        ManagerTest.frame();
        assertEquals(2, listView.getChildCount());
    }
}
