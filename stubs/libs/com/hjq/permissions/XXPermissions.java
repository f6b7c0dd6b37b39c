/*
 * Stand-in for the XXPermissions library, which no registry serves. request(...) may be called from
 * any thread: on the main thread it asks Android, through a headless fragment, for the manifest's
 * dangerous permissions not yet granted, and answers hasPermission when all are granted, else
 * noPermission with those denied (quick: denied for good, with no rationale to show).
 */
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final FragmentActivity mActivity;

    private XXPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    public void request(OnPermission callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<String> requested = manifestPermissions();
            List<String> denied = new ArrayList<>();
            for (String permission : requested) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                callback.hasPermission(requested, true);
                return;
            }
            if (mActivity.isFinishing() || mActivity.getSupportFragmentManager().isStateSaved()) {
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.callback = callback;
            mActivity.getSupportFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
            fragment.requestPermissions(denied.toArray(new String[0]), 1);
        });
    }

    /** The manifest's permissions; a device grants the normal ones at install, so the rest are dangerous. */
    private List<String> manifestPermissions() {
        try {
            String[] requested = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested == null ? new ArrayList<>() : Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Receives the answer to the system permission dialog. */
    public static class RequestFragment extends Fragment {
        OnPermission callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.hasPermission(granted, true);
            } else {
                callback.noPermission(denied, !shouldShowRequestPermissionRationale(denied.get(0)));
            }
        }
    }
}
