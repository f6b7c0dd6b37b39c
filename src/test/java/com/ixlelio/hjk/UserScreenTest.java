/*
 * Checks the user screen in four states: signed out, an operator with a bound and locked device, a
 * session the server has dropped, and a manager. Server state is set up through post before the
 * screen opens, so the screen's own requests see it. text reads a TextView's text by id. Most
 * flows end by waiting for the activity to finish, then checking the toast, the server's record
 * and BaseClass.islogin().
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.hjk.activity.CancelUserAvtivity;
import com.ixlelio.hjk.activity.LoginFragmentActivity;
import com.ixlelio.hjk.activity.SettingActivity;
import com.ixlelio.hjk.activity.UserActivity;
import com.shawnlin.preferencesmanager.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class UserScreenTest extends AppTestBase {

    private static String text(UserActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void closesWhenLoggedOut() {
        // With no stored login the screen shows its toast and finishes during setup, before any
        // request.
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        assertTrue(user.isFinishing());
    }

    @Test
    public void operatorSeesBoundDeviceAndItsLockThenUnbinds() throws Exception {
        signIn("13800000011", "赵六", "c01", "");
        post("user/scan", Map.of("device_name", "HJ350A0001", "mobile", "13800000011", "push_id", "cid1"));
        // Lock the bound device at 100 A and 30 V; limitdevicetxt is expected to show these two
        // numbers.
        post("device/set_device_limit", Map.of("device_name", "HJ350A0001", "switch", "1", "ele", "100", "vol", "30"));
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        View limit = user.findViewById(R.id.limit_view);
        // The limit view becoming visible is taken as the sign that the screen's loading requests
        // have answered.
        waitFor(() -> limit.getVisibility() == View.VISIBLE);
        assertEquals("赵六", text(user, R.id.user_name));
        assertEquals("华东焊接设备有限公司", text(user, R.id.user_company));
        assertEquals("操作员", text(user, R.id.user_role));
        assertEquals("Version1.0(1)", text(user, R.id.versiontxt));
        assertEquals("001", text(user, R.id.user_bind_device));
        assertEquals("(设备已被锁定 100A  30V)", text(user, R.id.limitdevicetxt));

        user.findViewById(R.id.unbind).performClick();
        waitFor(user::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.boundDevice("13800000011"));

        // A fresh screen is built for the logout because the first one has finished.
        UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
        again.findViewById(R.id.logout).performClick();
        waitFor(again::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // An empty db_user covers both a cleared and a removed entry, since getString returns ""
        // for a missing key.
        assertTrue(PreferencesManager.getString("db_user").isEmpty());
        assertTrue(!BaseClass.islogin());
    }

    @Test
    public void lostSessionLeadsBackToLogin() throws Exception {
        signIn("13800000012", "钱七", "c01", "");
        // The server drops the session without the app knowing, so the screen's signed-in requests
        // get AS0401 and the screen is expected to send the user to login.
        post("user/logout", Map.of("mobile", "13800000012"));
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        waitFor(user::isFinishing);
        assertEquals(LoginFragmentActivity.class.getName(), nextStartedName());
        assertTrue(!BaseClass.islogin());
    }

    @Test
    public void managerLogsOutEvenWhenServerSessionIsGoneAndOpensSettings() throws Exception {
        // Signed in with a role key, unlike the other tests, so the screen shows the manager role.
        signIn("13800000013", "孙八", "c01", "HD-ADMIN-2024");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("管理员", text(user, R.id.user_role));
        user.findViewById(R.id.set_img).performClick();
        assertEquals(SettingActivity.class.getName(), nextStartedName());
        // nextStartedName only checks the started intent, so SettingActivity is built separately
        // to click its cancel entry.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.cancle_view).performClick();
        assertEquals(CancelUserAvtivity.class.getName(), nextStartedName());

        // Dropping the session on the server first shows that logout still succeeds locally when
        // the server would answer AS0401.
        post("user/logout", Map.of("mobile", "13800000013"));
        user.findViewById(R.id.logout).performClick();
        waitFor(user::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!BaseClass.islogin());
    }
}
