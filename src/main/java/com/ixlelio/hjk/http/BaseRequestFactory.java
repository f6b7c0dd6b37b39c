/*
 * Builds a fresh BaseRequest that describes the calling app: its package name, a version string,
 * and the session id stored under the "db_session_id" preference, or an empty string when none is
 * stored.
 */
package com.ixlelio.hjk.http;

import android.content.Context;

import com.shawnlin.preferencesmanager.PreferencesManager;
import com.ixlelio.hjk.model.base.BaseRequest;
import com.ixlelio.hjk.util.Utils;

public class BaseRequestFactory {

    public static BaseRequest getBaseRequest(Context context){

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setApp_name(context.getPackageName());
        baseRequest.setApp_version(Utils.getPackageInfo(context).versionName);
        baseRequest.setApp_version("1.0");
        baseRequest.setSession_id(PreferencesManager.getString("db_session_id",""));

        return baseRequest;
    }
}
