/*
 * The base class for the app's screens. onCreate inflates the layout that a subclass names through
 * getLayoutId, wires the back icon to finish(), and sets the title text from getActionTitle.
 * Subclasses must call super.onCreate before their own findViewById calls, because the content
 * view is set there. It also carries the static session and user lookups from BaseClass, with the
 * user getter named getLoginUser.
 */
package com.ixlelio.hjk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.model.User;
import com.ixlelio.hjk.util.Utils;

public abstract class BaseFragmentActivity extends FragmentActivity {

    public abstract int getLayoutId();

    public abstract String getActionTitle();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Layouts without a back icon or title view are allowed; these null checks skip the wiring
        // for them.
        if (findViewById(R.id.back_icon) != null) {
            findViewById(R.id.back_icon).setOnClickListener(view -> finish());
        }
        // When getActionTitle returns null, the title keeps whatever text the layout defines.
        if (findViewById(R.id.title_txt) != null && getActionTitle() != null) {
            ((TextView) findViewById(R.id.title_txt)).setText(getActionTitle());
        }
    }

    public static boolean islogin() {
        return !Utils.isEmpty(getSessionId());
    }

    public static User getLoginUser() {
        String u = PreferencesManager.getString("db_user", "");
        if (Utils.isEmpty(u)) {
            return null;
        }
        return new Gson().fromJson(u, User.class);
    }

    public static boolean isTestingManager() {
        String userRole = PreferencesManager.getString("sp_role", "0");
        return userRole.equals("1");
    }

    public static String getSessionId() {
        String sessionId = PreferencesManager.getString("db_session_id", "");
        if (Utils.isEmpty(sessionId)) {
            return null;
        }
        return sessionId;
    }
}
