package com.telbeto.edusports.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;

import java.io.IOException;

/**
 * Full-screen camera barcode / QR scanner. The first code found goes back to the screen that asked
 * (request 401) as "rawvalue" (String) and "valueformat" (int, Barcode.valueFormat).
 */
public class ScannerActivity extends BaseActivity {
    CameraSource cameraSource;
    SurfaceView surfaceView;
    private boolean scanning = true;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_scanner);
        surfaceView = (SurfaceView) findViewById(R.id.scanner_preview);
        BarcodeDetector detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        detector.setProcessor(new ScannerBarcodeProcessor(this));
        cameraSource = new CameraSource.Builder(this, detector).setAutoFocusEnabled(true).setRequestedPreviewSize(1600, 1024).build();
        surfaceView.getHolder().addCallback(new ScannerSurfaceCallback(this));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 402);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 402) {
            return;
        }
        // Refused: the caller gets RESULT_CANCELED and says it could not scan.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        try {
            if (surfaceView.getHolder().getSurface().isValid()) {
                cameraSource.start(surfaceView.getHolder());
            }
        } catch (IOException e) {
            Log.e("CAMERA SOURCE", String.valueOf(e.getMessage()));
        }
    }

    /** Called by the detector off the UI thread; the result is handled on the UI thread. */
    void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> codes = detections.getDetectedItems();
        if (codes.size() != 0) {
            surfaceView.post(new ScannerResultRunnable(this, codes));
        }
    }

    /** The first code of the batch is returned once; later batches are ignored. */
    static void processDetections(ScannerActivity activity, SparseArray codes) {
        if (!activity.scanning || codes.size() == 0) {
            return;
        }
        activity.scanning = false;
        Barcode code = (Barcode) codes.valueAt(0);
        activity.setResult(RESULT_OK, new Intent().putExtra("rawvalue", code.rawValue).putExtra("valueformat", code.valueFormat));
        activity.finish();
    }

    void stopScanning() {
        scanning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also releases the detector, whose processor then stops the scanning.
        cameraSource.release();
    }
}
