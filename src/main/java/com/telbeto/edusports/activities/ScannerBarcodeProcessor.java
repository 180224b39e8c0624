/*
 * Hands each batch of barcode detections from the Vision detector to
 * ScannerActivity.receiveDetections, and stops scanning when the detector releases this processor.
 */
package com.telbeto.edusports.activities;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Vision Detector.Processor for barcode detection.
 * Delegates detected barcodes to ScannerActivity.receiveDetections.
 */
class ScannerBarcodeProcessor implements Detector.Processor<Barcode> {
    final ScannerActivity owner;

    ScannerBarcodeProcessor(ScannerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void release() {
        // The detector calls release() when it is itself released.
        owner.stopScanning();
    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        owner.receiveDetections(detections);
    }
}
