package com.telbeto.edusports.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks one runtime permission and, when it is missing, asks for it; the answer reaches the
 * activity's onRequestPermissionsResult with the request code. An empty permission names none.
 */
public class PermissionChecker {
    private final Activity activity;
    private final String permission;
    private final int requestCode;

    public PermissionChecker(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    /** True when granted; otherwise the request is made and false returned. */
    public boolean check() {
        if (permission == null || permission.isEmpty()
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public boolean isGranted() { return check(); }
}
