/*
 * Static helpers that read the login state from preferences. The session id is stored under
 * db_session_id and the user as Gson JSON under db_user. An empty stored value comes back as null,
 * and islogin is true only when a non-empty session id is present.
 */
package com.ixlelio.hjk;

import com.google.gson.Gson;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.model.User;
import com.ixlelio.hjk.util.Utils;

public class BaseClass {
    public static boolean islogin() {
        return !Utils.isEmpty(getSessionId());
    }

    public static User getUser() {
        String u = PreferencesManager.getString("db_user", "");
        if (Utils.isEmpty(u)) {
            return null;
        }
        return new Gson().fromJson(u, User.class);
    }

    public static boolean isTestingManager() {
        String userRole = PreferencesManager.getString("sp_role", "0");
        // Only the exact string "1" counts as a testing manager; when no role is stored, the
        // default "0" applies.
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
