/*
 * Exercises three dialogs against MainTabActivity: ListSelDialog, taken from ProductListFragment's
 * private field; ParamAlertDialog, with the activity as its listener; and LoadingDialog's static
 * back-key callback. Each check clicks a button in the dialog and looks at the effect elsewhere:
 * the pager page, a stored preference, the started activity, the drawer state or a callback flag.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;

import com.ixlelio.hjk.activity.DeviceDetailActivity;
import com.ixlelio.hjk.activity.MainTabActivity;
import com.ixlelio.hjk.fragment.ProductListFragment;
import com.ixlelio.hjk.view.ListSelDialog;
import com.ixlelio.hjk.view.LoadingDialog;
import com.ixlelio.hjk.view.ParamAlertDialog;
import com.shawnlin.preferencesmanager.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class DialogsTest extends AppTestBase {

    @Test
    public void listSelDialogSwitchesToFirstTabOrOpensDetail() throws Exception {
        signIn("13800000121", "张八", "c01", "HD-ADMIN-2024");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_content);
        ListSelDialog dialog = null;
        // If no ProductListFragment is present, dialog stays null and the test fails at show.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProductListFragment) {
                dialog = ReflectionHelpers.getField(fragment, "selDialog");
            }
        }
        // Each row is an option's view id and the value it stores in sp_change_tab_show; both
        // options return the pager to page 0.
        String[][] options = {{"" + R.id.curr_view, "0"}, {"" + R.id.curr_things_view, "1"}};
        for (String[] option : options) {
            // Moving to page 1 first makes the return to page 0 observable.
            pager.setCurrentItem(1);
            dialog.show();
            dialog.findViewById(Integer.parseInt(option[0])).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(0, pager.getCurrentItem());
            assertEquals(option[1], PreferencesManager.getString("sp_change_tab_show"));
        }
        dialog.show();
        dialog.findViewById(R.id.detail_view).performClick();
        Intent detail = nextStarted();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail option starts DeviceDetailActivity without extras, and that screen still
        // opens.
        assertNull(Robolectric.buildActivity(DeviceDetailActivity.class, detail).setup().get().getIntent().getExtras());
    }

    @Test
    public void paramAlertAndLoadingDialogsReachTheirListeners() throws Exception {
        signIn("13800000122", "李九", "c01", "");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ParamAlertDialog alert = new ParamAlertDialog(main);
        alert.setClickListener(main);
        alert.show();
        alert.setText("打开参数设置?");
        alert.findViewById(R.id.sureid).performClick();
        assertFalse(alert.isShowing());
        DrawerLayout drawer = main.findViewById(R.id.drawer_view);
        // Lets the drawer finish moving before its state is read. Confirming keeps the drawer
        // closed, and cancelling opens it.
        MainScreenTest.settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        alert.show();
        alert.findViewById(R.id.cancelid).performClick();
        MainScreenTest.settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        boolean[] told = {false};
        // The callback is static and is set before the dialog is built.
        LoadingDialog.setOnKeyDownBackDismissInterface(() -> told[0] = true);
        LoadingDialog loading = new LoadingDialog(main);
        loading.show();
        // A key other than back leaves the callback untouched.
        loading.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(told[0]);
        loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(told[0]);
    }
}
