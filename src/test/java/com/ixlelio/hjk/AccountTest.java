/*
 * Drives the login, registration and password-reset screens against the test server, checking by
 * the latest toast the order in which each form reports missing or wrong fields, then the network
 * outcome. Form checks are table-driven: each row fills one more field, submits, and expects the
 * next field's message, so every row depends on the rows before it. Successful flows are checked
 * by the activity finishing, the next started activity and the user stored in BaseClass.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlelio.hjk.activity.FindPwdActivity;
import com.ixlelio.hjk.activity.LoginFragmentActivity;
import com.ixlelio.hjk.activity.PrivaceActivity;
import com.ixlelio.hjk.activity.RegisterFragmntActivity;
import com.ixlelio.hjk.activity.UserActivity;
import com.shawnlin.preferencesmanager.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AccountTest extends AppTestBase {

    /**
     * Sets the text directly, without sending key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Because the condition is already true, waitFor idles the main looper once and returns,
        // flushing work the click posted; it does not wait for network answers.
        waitFor(() -> true);
    }

    @Test
    public void loginChecksFieldsStoresTheLoginAndOpensUserScreen() throws Exception {
        // Creates the account on the server, then drops the stored session so the login screen
        // starts logged out while the account exists.
        signIn("13800000001", "张三", "c01", "");
        PreferencesManager.remove("db_session_id");
        LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
        // The empty username is checked before the password; both are local checks, so the toast
        // can be read at once without waiting.
        click(login, R.id.login_btn);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.username, "13800000001");
        click(login, R.id.login_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.pwd, "wrong");
        click(login, R.id.login_btn);
        // A wrong password reaches the server and its error comes back asynchronously, so the
        // toast is polled, and the screen must stay open.
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());

        // "pw123" is the password signIn registers.
        type(login, R.id.pwd, "pw123");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals(UserActivity.class.getName(), nextStartedName());
        assertTrue(BaseClass.islogin());
        assertEquals("张三", BaseClass.getUser().getUsername());

        // A fresh login screen is needed because the first one has finished.
        LoginFragmentActivity again = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
        click(again, R.id.registertxt);
        assertEquals(RegisterFragmntActivity.class.getName(), nextStartedName());
        click(again, R.id.findpwd);
        assertEquals(FindPwdActivity.class.getName(), nextStartedName());
    }

    @Test
    public void registerPicksCompanyChecksFormInOrderAndLogsIn() {
        LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
        RegisterFragmntActivity reg = Robolectric.buildActivity(RegisterFragmntActivity.class).setup().get();
        // Each row is {expected toast, what to fill before submitting, text}. A null second column
        // fills nothing, "company" picks a company through the picker, and any other value is a
        // view id as a string. For example, the fourth row types 13900000002 into the mobile
        // field, and the code toast follows because the mobile check now passes. The privacy box
        // is still unticked, so even matching passwords stop at the agreement toast.
        String[][] steps = {
                {"请选择公司名称", null, null},
                {"请输入姓名", "company", null},
                {"请正确输入手机号", "" + R.id.name_edit, "李四"},
                {"请输入验证码", "" + R.id.mobile_reg_edit, "13900000002"},
                {"请输入密码", "" + R.id.vercode_reg_edit, "000000"},
                {"请确认密码", "" + R.id.pwd, "abc123"},
                {"两次输入密码不一致，请确认", "" + R.id.repwd, "abc12"},
                {"请同意用户使用与隐私协议", "" + R.id.repwd, "abc123"},
        };
        for (String[] step : steps) {
            if ("company".equals(step[1])) {
                click(reg, R.id.sel_com_view);
                View overlay = reg.findViewById(R.id.com_view_id);
                waitFor(() -> overlay.getVisibility() == View.VISIBLE);
                ListView list = reg.findViewById(R.id.com_list_id);
                // The server offers three companies; position 1 is picked, and its tag, c02, is
                // asserted on the register call at the end.
                assertEquals(3, list.getAdapter().getCount());
                View row = list.getAdapter().getView(1, null, list);
                list.performItemClick(row, 1, 0);
                assertEquals("北方重工集团", ((TextView) reg.findViewById(R.id.com_name_text)).getText().toString());
                // Picking an item hides the overlay again.
                assertEquals(View.GONE, overlay.getVisibility());
            } else if (step[1] != null) {
                type(reg, Integer.parseInt(step[1]), step[2]);
            }
            click(reg, R.id.reg_btn);
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
        }
        click(reg, R.id.privacetxt);
        assertEquals(PrivaceActivity.class.getName(), nextStartedName());

        // Requests a code for the mobile already typed; the label then starts a 60-second
        // countdown and the server records the type "register".
        click(reg, R.id.get_code_txt);
        waitForToast("成功发送,请注意查收.");
        assertEquals("60秒", ((TextView) reg.findViewById(R.id.get_code_txt)).getText().toString());
        assertEquals("register", server.last("get_code").params.get("type"));
        ((CheckBox) reg.findViewById(R.id.privace_check)).setChecked(true);
        // Every local check passes now, so the typed "000000" code reaches the server and is
        // rejected.
        click(reg, R.id.reg_btn);
        waitForToast("验证码错误");
        type(reg, R.id.vercode_reg_edit, server.codeFor("13900000002"));
        // With this role key, the new account registers as a manager, as the isManager check below
        // shows.
        type(reg, R.id.role_edit, "BF-ADMIN-2024");
        click(reg, R.id.reg_btn);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Registering finishes the login screen opened at the start as well as the register
        // screen.
        assertTrue(login.isFinishing());
        assertEquals(UserActivity.class.getName(), nextStartedName());
        assertTrue(BaseClass.getUser().isManager());
        assertEquals("北方重工集团", BaseClass.getUser().getCompany_name());
        assertEquals("c02", server.last("register").params.get("company_tag"));
    }

    @Test
    public void registerToastsWhenThereAreNoCompanies() {
        // Empties the server's company list so the picker has nothing to show.
        server.companies.clear();
        RegisterFragmntActivity reg = Robolectric.buildActivity(RegisterFragmntActivity.class).setup().get();
        click(reg, R.id.sel_com_view);
        waitForToast("暂无公司信息");
        // With no companies, the overlay stays hidden.
        assertEquals(View.GONE, reg.findViewById(R.id.com_view_id).getVisibility());
    }

    @Test
    public void findPasswordSendsCodeChecksFormAndChangesPassword() throws Exception {
        signIn("13800000003", "王五", "c01", "");
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        click(find, R.id.get_code_txt);
        // Get-code and submit check the phone field with different messages.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        click(find, R.id.resetpwd);
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
        type(find, R.id.tel, "13800000003");
        click(find, R.id.get_code_txt);
        waitForToast("成功发送,请注意查收.");
        // The countdown here starts at 6 seconds, unlike the 60 on registration, and the code type
        // sent is "update_pwd".
        assertEquals("6秒", ((TextView) find.findViewById(R.id.get_code_txt)).getText().toString());
        assertEquals("update_pwd", server.last("get_code").params.get("type"));
        // Same row layout as the registration table, without the company case.
        String[][] steps = {{"验证码为空", null, null}, {"密码为空", "" + R.id.vercode_reg_edit, "111111"},
                {"请确认密码", "" + R.id.pwd, "newpw"}, {"两次输入密码不一致，请确认", "" + R.id.re_pwd, "other"}};
        for (String[] step : steps) {
            if (step[1] != null) {
                type(find, Integer.parseInt(step[1]), step[2]);
            }
            click(find, R.id.resetpwd);
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
        }
        type(find, R.id.re_pwd, "newpw");
        click(find, R.id.resetpwd);
        waitForToast("验证码错误");
        assertFalse(find.isFinishing());
        type(find, R.id.vercode_reg_edit, server.codeFor("13800000003"));
        click(find, R.id.resetpwd);
        waitFor(find::isFinishing);
        assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password straight against the server proves the change took
        // effect; AS0100 is success.
        assertEquals("AS0100", post("user/login", Map.of("mobile", "13800000003", "pwd", "newpw"))
                .getAsJsonObject("resp").get("resp_code").getAsString());
    }
}
