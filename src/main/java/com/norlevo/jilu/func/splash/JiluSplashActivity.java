/*
 * Holds two permission lists as static arrays, one with location and storage permissions and one
 * with camera and storage permissions.
 */
package com.norlevo.jilu.func.splash;

import android.Manifest;

/**
 * 启动时申请的权限
 */
public class JiluSplashActivity {
    public static String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * The two storage permissions appear in both lists.
     */
    public static String[] addPointPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
