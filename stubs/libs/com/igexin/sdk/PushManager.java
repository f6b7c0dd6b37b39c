/*
 * Stand-in for the push SDK's PushManager, which no registry serves. It starts the push service and
 * registers the app's GTIntentService, handing it this install's client id. Payloads reach that
 * service as an Intent with GTIntentService.EXTRA_PAYLOAD and EXTRA_TASK_ID, as the SDK delivers
 * them; there is no push network here.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public <T extends Service> void initialize(Context context, Class<T> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> serviceClass) {
        context.startService(new Intent(context, serviceClass)
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId(context)));
    }

    /** One id per install, made on first use and kept in the stand-in's own preferences. */
    private static String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        return cid;
    }
}
