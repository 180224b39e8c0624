/*
 * Ties the Vision CameraSource to the life of the preview surface: surfaceCreated starts it on the
 * activity's surfaceView holder, and surfaceDestroyed stops it.
 */
package com.telbeto.edusports.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import com.telbeto.edusports.core.basecore.AppCore;

import java.io.IOException;

/**
 * SurfaceHolder.Callback that starts the Vision CameraSource scanner when the surface is created
 * and stops it when the surface is destroyed.
 */
class ScannerSurfaceCallback implements SurfaceHolder.Callback {
    final ScannerActivity owner;

    ScannerSurfaceCallback(ScannerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Without camera permission the source is not started and nothing is reported; the
            // check uses the AppCore.appState context.
            if (ContextCompat.checkSelfPermission(AppCore.appState,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                owner.cameraSource.start(owner.surfaceView.getHolder());
            }
        } catch (IOException e) {
            // Start failures are only logged, so the preview stays blank.
            Log.e("CAMERA SOURCE", e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // stop is called whether or not start succeeded.
        owner.cameraSource.stop();
    }
}
