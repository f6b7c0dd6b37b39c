/*
 * Checks the app's startup effects and the splash screen's handling of the permission answer. The
 * first test checks the id passed to crash reporting and that PreferencesManager writes to the
 * preferences file named YRYG. It also checks that HandlerMsgService was among the started
 * services, and that with permissions granted in advance the splash finishes and opens
 * MainTabActivity. The second test denies every requested permission and expects the splash to
 * finish without opening any screen.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixlelio.hjk.activity.MainTabActivity;
import com.ixlelio.hjk.activity.SplashActivity;
import com.ixlelio.hjk.service.HandlerMsgService;
import com.shawnlin.preferencesmanager.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsItsServicesAndSplashOpensMainScreenWhenPermitted() {
        Application app = RuntimeEnvironment.getApplication();
        // ShadowCrashReport records the id that the application passed when it set up crash
        // reporting.
        assertEquals("YOUR_BUGLY_APP_ID", ShadowCrashReport.appId);
        PreferencesManager.putString("k", "v");
        // Reading the value straight from the YRYG file shows that the application initialised
        // PreferencesManager with that name.
        assertEquals("v", app.getSharedPreferences("YRYG", 0).getString("k", null));
        boolean handlerStarted = false;
        // Drain every started service intent; HandlerMsgService may sit anywhere in the queue, so
        // the flag is ORed over all of them.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            handlerStarted |= i.getComponent().getClassName().equals(HandlerMsgService.class.getName());
        }
        assertTrue(handlerStarted);

        // Granted up front, so no permission answer has to be delivered before the splash moves
        // on.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashClosesWhenPermissionDenied() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        // The request may be recorded after setup returns, so wait for it.
        waitFor(() -> shadow.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Deny every permission in the request, sized to the request's own list.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        waitFor(controller.get()::isFinishing);
        Application app = RuntimeEnvironment.getApplication();
        // The first started intent is the permission request itself, and the null after it shows
        // that no screen was opened after the denial.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
