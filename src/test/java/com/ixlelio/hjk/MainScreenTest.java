/*
 * Checks MainTabActivity for three sign-in states. An operator (empty last argument) gets the user
 * page, scan, a long-press test screen and the left drawer. For the operator, back first closes
 * the drawer, then asks once more, then finishes. A manager gets the tabs and the cover, while
 * scan and the drawer answer with a toast. A signed-out user is sent to login, and the role is
 * read again when the screen resumes. back sends a synthetic key down, and settle steps the
 * drawer's slide.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixlelio.hjk.activity.LoginFragmentActivity;
import com.ixlelio.hjk.activity.MainTabActivity;
import com.ixlelio.hjk.activity.ScanActivity;
import com.ixlelio.hjk.activity.TestingFragmntActivity;
import com.ixlelio.hjk.activity.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainScreenTest extends AppTestBase {

    static boolean back(MainTabActivity main) {
        // Calls onKeyDown directly with a synthetic ACTION_DOWN event; the tests look at toasts
        // and isFinishing rather than the returned value.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Draws frames, as the screen would, until the drawer's slide has settled. */
    static void settle(DrawerLayout drawer) {
        // Each frame advances the main looper clock by 16 ms and then calls computeScroll, which
        // steps the drawer's slide. 100 frames give 1.6 s for it to finish.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void operatorGetsDrawerScanUserAndExitsOnSecondBack() throws Exception {
        signIn("13800000031", "吴一", "c01", "");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // For an operator the tabs are INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tl_tab).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_manage_cover).getVisibility());
        main.findViewById(R.id.user).performClick();
        assertEquals(UserActivity.class.getName(), nextStartedName());
        main.findViewById(R.id.icon_scan).performClick();
        assertEquals(ScanActivity.class.getName(), nextStartedName());
        // A long press on the top view opens the test screen.
        main.findViewById(R.id.top_view).performLongClick();
        assertEquals(TestingFragmntActivity.class.getName(), nextStartedName());

        DrawerLayout drawer = main.findViewById(R.id.drawer_view);
        main.findViewById(R.id.function).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // While the drawer is open, back only closes it.
        back(main);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(main.isFinishing());
        // The next back shows the toast and keeps the screen; the one after finishes it.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void managerGetsTabsAndCoverButNoScanOrDrawer() throws Exception {
        // A non-empty last argument gives the manager layout below.
        signIn("13800000032", "郑二", "c01", "HD-ADMIN-2024");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Tab 1 uses a custom view, so its text is read from tv_menu_item.
        assertEquals("列表", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_menu_item)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_manage_cover).getVisibility());
        main.findViewById(R.id.icon_scan).performClick();
        assertEquals("管理员暂未开放", ShadowToast.getTextOfLatestToast());
        // Reset so the next assert sees the toast from the drawer button, not the one from scan.
        ShadowToast.reset();
        main.findViewById(R.id.function).performClick();
        assertEquals("管理员暂未开放", ShadowToast.getTextOfLatestToast());
        // isDrawerVisible is false even for a partly opened drawer, so the drawer never began to
        // slide.
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_view)).isDrawerVisible(Gravity.LEFT));
    }

    @Test
    public void loggedOutNeedsLoginAndRoleIsReadAgainOnResume() throws Exception {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = controller.get();
        main.findViewById(R.id.user).performClick();
        assertEquals(LoginFragmentActivity.class.getName(), nextStartedName());
        main.findViewById(R.id.icon_scan).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tl_tab).getVisibility());

        signIn("13800000033", "冯三", "c01", "HD-ADMIN-2024");
        // Pausing and resuming the same instance shows that tab visibility is recomputed on
        // resume, not only at creation.
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tl_tab).getVisibility());
    }
}
