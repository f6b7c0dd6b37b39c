/*
 * Stand-in for the push SDK's resident PushService, which no registry serves: it only keeps the
 * service declared and startable.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
