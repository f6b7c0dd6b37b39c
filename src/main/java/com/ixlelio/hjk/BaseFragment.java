/*
 * A Fragment base class that has the same static lookups for login state as BaseClass.
 * getSessionId turns an empty db_session_id into null, which islogin then reports as false.
 * getUser parses the db_user JSON into a User.
 */
package com.ixlelio.hjk;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.model.User;
import com.ixlelio.hjk.util.Utils;

public class BaseFragment extends Fragment {
    public static boolean islogin() {
        return !Utils.isEmpty(getSessionId());
    }

    public static User getUser() {
        String u = PreferencesManager.getString("db_user", "");
        if (Utils.isEmpty(u)) {
            return null;
        }
        // Gson throws if the stored text is not valid JSON for User, so only empty strings come
        // back as null.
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
