package com.parse;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.example.josh.chuangxing.StarterApplication;

/**
 * The app's own start, for Robolectric: it grants the permissions that a device grants at install,
 * and, since Parse's state is static and outlives the previous test's application, clears it
 * through the package-private Parse.destroy() first.
 */
public class TestStarterApplication extends StarterApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Parse.destroy();
        super.onCreate();
    }
}
