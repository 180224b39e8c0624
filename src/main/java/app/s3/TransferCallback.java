package app.s3;

/** Hears one transfer start, progress in bytes, and end. */
public interface TransferCallback {
    void onStarted(TransferItem item);

    void onProgress(TransferItem item, int total, int done);

    void onFinished(TransferItem item, boolean success);
}
