/*
 * Checks each requested runtime permission. If all are already granted, it reports straight to the
 * listener; otherwise it asks the system for the whole list under request code 1001. The host
 * Activity must forward its onRequestPermissionsResult here. This object then splits the grant
 * results into granted and denied lists and reports isAllGet as true when none were denied. One
 * instance serves one activity and one listener.
 */
package com.belrovio.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions not held yet and always reports the outcome to the listener,
 * at once when everything is already granted.
 */
public class PermissionUtils {

    private static final int REQUEST_CODE = 1001;
    private final Activity activity;
    private final PermissionListener listener;

    public PermissionUtils(Activity activity, PermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void getPermissions(String... permissions) {
        List<String> has = new ArrayList<>();
        List<String> none = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                has.add(p);
            } else {
                none.add(p);
            }
        }
        if (none.isEmpty()) {
            listener.onPermissionResult(true, has, none);
        } else {
            // The whole array is passed, including permissions already held, so the later result
            // lists all of them.
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying other request codes belong to other requests of the activity and are
        // ignored.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> has = new ArrayList<>();
        List<String> none = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                has.add(permissions[i]);
            } else {
                none.add(permissions[i]);
            }
        }
        listener.onPermissionResult(none.isEmpty(), has, none);
    }

    public interface PermissionListener {
        void onPermissionResult(boolean isAllGet, List<String> hasPermissionList, List<String> nonePermissionList);
    }
}
