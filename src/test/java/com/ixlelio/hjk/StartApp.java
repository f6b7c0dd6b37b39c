/*
 * Launches the app from its launcher intent and prints each screen it passes through, for a person
 * to read; nothing is asserted. start builds SplashActivity and waits for its permission request.
 * It then grants every requested permission and waits for the splash to finish. Finally it builds
 * whichever activity the splash started, with the same intent. show walks each window's view tree
 * through collect and prints the visible, non-empty texts.
 */
package com.ixlelio.hjk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlelio.hjk.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as the launcher does, against the stand-in server, and prints each screen that
 * opens with the texts it shows. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("App started: " + app.getClass().getName() + ", server " + server.url());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show(screen);
        ShadowActivity.PermissionsRequest request;
        // The permission request may be made after setup returns, so wait until the shadow has
        // recorded it.
        waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null);
        request = shadowOf(screen).getLastRequestedPermission();
        System.out.println("Asks for " + Arrays.toString(request.requestedPermissions) + "; the user allows them.");
        // Granting on the shadow makes later permission checks pass. Robolectric shows no dialog,
        // so the answer is then delivered by calling onRequestPermissionsResult directly with
        // every result set to PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        waitFor(screen::isFinishing);
        Intent next;
        // Intents without a component cannot be built as an activity, so they are skipped. If the
        // queue runs out first, next is null and the loop condition throws, which fails the run.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next.getComponent() == null);
        // The started intent names a class; loading it and narrowing it to Activity lets
        // Robolectric build that screen with the same intent.
        Class<? extends Activity> opened = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        show(Robolectric.buildActivity(opened, next).setup().get());
    }

    private static void show(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen opened: " + activity.getClass().getSimpleName() + ", showing " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so return before adding its text or
        // visiting its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView counts, which includes buttons and edit fields; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first in child order, so texts are listed in the order the view tree holds them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
