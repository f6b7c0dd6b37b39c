/*
 * Checks the manager screens. The main tab lists the products of the signed-in company, opens a
 * product's device list, reloads on pull and shows an empty view when there are none.
 * DeviceListActivity shows readings and power and work icons, and passes its extras to the detail
 * screen. It also polls manager_view_device only while started and keeps its scroll position
 * across a refresh. DeviceDetailActivity shows its extras over two tabs. pull, frame and text are
 * static so RepairTest reuses them.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlelio.hjk.activity.DeviceDetailActivity;
import com.ixlelio.hjk.activity.DeviceListActivity;
import com.ixlelio.hjk.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ManagerTest extends AppTestBase {

    static void pull(View refreshLayout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refreshLayout, "mListener")).onRefresh();
    }

    /** Lets Android draw a frame, which lays the lists out. */
    static void frame() {
        // Idling 100 ms runs the posted layout and draw work, so positions and child counts
        // reflect a real layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void productsOfTheCompanyOpenTheirDeviceList() throws Exception {
        signIn("13800000101", "朱一", "c01", "HD-ADMIN-2024");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Products are queried by the company name of the signed-in account.
        assertEquals("华东焊接设备有限公司", server.last("get_products").params.get("company_name"));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("ZX7-400 手工焊机", text(row, R.id.product_name));
        list.performItemClick(row, 1, 0);
        Intent devices = nextStarted();
        assertEquals(DeviceListActivity.class.getName(), devices.getComponent().getClassName());
        assertEquals("ZX7-400 手工焊机", devices.getStringExtra(DeviceListActivity.EXTRA_PRODUCT_DATA));
        // Baseline, so the wait below checks that the pull made exactly one more request.
        int loads = server.count("get_products");
        pull(main.findViewById(R.id.refreshlayout));
        waitFor(() -> server.count("get_products") == loads + 1);

        // From here the server answers with a one-row page, so the refreshed list shrinks from two
        // rows to one.
        answerAll(page("101", "{\"product_name\": \"MIG-350 气保焊机\"}", 1));
        pull(main.findViewById(R.id.refreshlayout));
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Lays the list out after it shrank.
        frame();
    }

    @Test
    public void companyWithoutProductsShowsTheEmptyView() throws Exception {
        // Company c03 has no products, so the empty view replaces the list.
        signIn("13800000102", "秦二", "c03", "NF-ADMIN-2024");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View empty = main.findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void deviceListShowsReadingsRefreshesWhileShownAndOpensDetail() throws Exception {
        signIn("13800000103", "尤三", "c01", "");
        // The operator binds the device and reports a reading of ele 123 and vol 225 before the
        // manager signs in, so the device list has a bound device with data.
        post("user/scan", Map.of("device_name", "HJ350A0001", "mobile", "13800000103", "push_id", "cid"));
        post("client/client_callback", Map.of("device_name", "HJ350A0001", "cid", "cid", "push_taskid", "t",
                "content", "{\"ele\":\"123\",\"vol\":\"225\"}"));
        signIn("13800000104", "许四", "c01", "HD-ADMIN-2024");
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class,
                new Intent().putExtra(DeviceListActivity.EXTRA_PRODUCT_DATA, "MIG-350 气保焊机")).setup();
        ListView list = controller.get().findViewById(R.id.listview1);
        waitFor(() -> list.getAdapter() != null);
        View bound = list.getAdapter().getView(0, null, list);
        View idle = list.getAdapter().getView(1, null, list);
        assertEquals("1号焊机", text(bound, R.id.device_name));
        // Voltage "225" is shown divided by ten as "22.5V", while current "123" is shown unchanged
        // as "123A".
        assertEquals("22.5V", text(bound, R.id.vol));
        assertEquals("123A", text(bound, R.id.ele));
        // getCreatedFromResId tells which drawable the row's background was set from.
        assertEquals(R.drawable.icon_poweron, shadowOf(bound.findViewById(R.id.item_power).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_work_on, shadowOf(bound.findViewById(R.id.item_work).getBackground()).getCreatedFromResId());
        // A device with no reading shows "-" for both values and the power-off icon.
        assertEquals("-", text(idle, R.id.vol));
        assertEquals("-", text(idle, R.id.ele));
        assertEquals(R.drawable.icon_poweroff, shadowOf(idle.findViewById(R.id.item_power).getBackground()).getCreatedFromResId());

        list.performItemClick(bound, 0, 0);
        Intent detail = nextStarted();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("HJ350A0001", detail.getStringExtra("deviceName"));
        assertEquals("MIG-350 气保焊机", detail.getStringExtra("productName"));
        // bindMsg is name(mobile) of whoever bound the device; an unbound device gets the fixed
        // text checked below.
        assertEquals("尤三(13800000103)", detail.getStringExtra("bindMsg"));
        list.performItemClick(idle, 1, 0);
        assertEquals("暂无绑定人员", nextStarted().getStringExtra("bindMsg"));

        // Two loads with no pull show that the list reloads on its own.
        waitFor(() -> server.count("manager_view_device") >= 2);
        pull(controller.get().findViewById(R.id.refreshlayout));
        waitFor(() -> server.count("manager_view_device") >= 3);
        controller.pause().stop();
        // After stop, the request count must not grow over a 5.5 s real wait followed by one pass
        // of due work. Restarting must then trigger a new load, so polling follows the screen's
        // start and stop.
        int loads = server.count("manager_view_device");
        Thread.sleep(5500);
        waitFor(() -> true);
        assertEquals(loads, server.count("manager_view_device"));
        controller.restart().resume();
        waitFor(() -> server.count("manager_view_device") > loads);
        controller.pause().stop();
    }

    @Test
    public void deviceListKeepsItsPlaceWhenARefreshBringsAPage() throws Exception {
        signIn("13800000105", "金五", "c01", "HD-ADMIN-2024");
        // 60 rows are enough that position 40 can be the first visible one.
        answerAll(page("501", "{\"remark\": \"焊机\", \"vol\": \"0\", \"ele\": \"0\"}", 60));
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class,
                new Intent().putExtra(DeviceListActivity.EXTRA_PRODUCT_DATA, "MIG-350 气保焊机")).setup();
        DeviceListActivity devices = controller.get();
        ListView list = devices.findViewById(R.id.listview1);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(60, list.getAdapter().getCount());
        list.setSelection(40);
        frame();
        assertEquals(40, list.getFirstVisiblePosition());
        // Counts adapter change notifications, so the wait ends once the refreshed page has
        // reached the adapter.
        AtomicInteger shown = new AtomicInteger();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.incrementAndGet();
            }
        });
        pull(devices.findViewById(R.id.refreshlayout));
        waitFor(() -> shown.get() > 0);
        frame();
        // The first visible row is still 40 after the refresh.
        assertEquals(40, list.getFirstVisiblePosition());
        controller.pause().stop();
    }

    @Test
    public void deviceDetailShowsItsExtrasOverTwoLists() {
        // No sign-in happens here, so everything shown comes from the intent extras and the
        // layouts.
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, new Intent()
                .putExtra("deviceName", "HJ350A0001").putExtra("productName", "MIG-350 气保焊机")
                .putExtra("bindMsg", "暂无绑定人员")).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("HJ350A0001", text(root, R.id.device_name));
        assertEquals("MIG-350 气保焊机", text(root, R.id.product_name));
        assertEquals("暂无绑定人员", text(root, R.id.bind_msg));
        assertEquals("设备详情", text(root, R.id.title_txt));
        android.support.design.widget.TabLayout tabs = detail.findViewById(R.id.tl_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("工作记录", tabs.getTabAt(1).getText().toString());
        ListView online = detail.findViewById(R.id.listview);
        // The first list has 30 rows without any server call in this test.
        assertEquals(30, online.getAdapter().getCount());
    }
}
