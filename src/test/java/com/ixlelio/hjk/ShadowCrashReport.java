package com.ixlelio.hjk;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps crash reporting off the network in tests and runs: records what App passes to Bugly.
 */
@Implements(value = CrashReport.class, isInAndroidSdk = false)
public class ShadowCrashReport {
    public static String appId;

    @Implementation
    protected static void initCrashReport(Context context, String id, boolean isDebug) {
        appId = id;
    }
}
