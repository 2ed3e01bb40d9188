package com.gun0912.tedpermission;

import java.util.ArrayList;

/**
 * Stand-in for TedPermission's listener (TedPermission is not served here).
 */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
