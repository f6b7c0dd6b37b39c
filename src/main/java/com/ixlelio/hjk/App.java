/*
 * Sets up the process-wide services when the application starts. It initializes the Getui push SDK
 * and registers IotService to receive its messages, opens the preferences store named YRYG, and
 * turns on Bugly crash reporting. Last, it starts HandlerMsgService.
 */
package com.ixlelio.hjk;

import android.app.Application;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.ixlelio.hjk.service.GetuiPushService;
import com.ixlelio.hjk.service.HandlerMsgService;
import com.ixlelio.hjk.service.IotService;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //getui
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        //注册接收消息的服务
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IotService.class);
        // This runs before any activity, so the static PreferencesManager.getString calls in the
        // base classes read from this named store.
        new PreferencesManager(this).setName("YRYG").init();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        startService(new Intent(getApplicationContext(), HandlerMsgService.class));
    }
}
