/*
 * Subclasses call startGallaryCheck and implement both callbacks. The answer comes either at once,
 * when the permission is already held, or later from the system dialog through
 * onRequestPermissionsResult.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that pick a gallery photo. startGallaryCheck asks for READ_EXTERNAL_STORAGE
 * with request code 200 and hands the answer to onPermissionsGranted or onPermissionsDenied.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);

    public void startGallaryCheck() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // When the permission is already held, the callback runs before startGallaryCheck
            // returns, with no dialog.
            onPermissionsGranted(200);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission is requested. An empty
        // grantResults, as when the dialog is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Any request code is passed on unchanged, so subclasses must check it themselves if
            // they request anything else.
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }
}
