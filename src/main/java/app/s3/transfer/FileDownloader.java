/*
 * Downloads one TransferItem's URL to its file path on its own thread, reporting start, progress
 * and finish to an optional TransferCallback. run calls download, treats a missing output file as
 * failure, then sets status 1 or 2 before onFinished. cancel may come from another thread; the
 * volatile flag is polled between setup steps and after each read.
 */
package app.s3.transfer;

import app.s3.TransferCallback;
import app.s3.TransferItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader extends Thread {
    private TransferItem transfer;
    private TransferCallback listener;
    private volatile boolean cancelled = false;
    /**
     * Length reported by the server, or -1 when unknown; passed with each progress call as the
     * total.
     */
    private int contentLength = 0;

    public FileDownloader(TransferItem transfer, TransferCallback listener) {
        this.transfer = transfer;
        this.listener = listener;
    }

    /**
     * True only when the copy ran to the end without an exception and without a cancel.
     */
    private boolean download() {
        if (listener != null) {
            listener.onStarted(transfer);
        }
        try {
            URL url = new URL(transfer.url);
            if (cancelled) {
                return false;
            }
            URLConnection connection = url.openConnection();
            if (cancelled) {
                return false;
            }

            if (cancelled) {
                return false;
            }
            // check directory or create directory
            File directory = new File(transfer.filePath).getParentFile();
            if (!directory.exists()) { 
                directory.mkdirs();
            }

            String savePath = transfer.filePath;
            if (cancelled) {
                return false;
            }

            // The 3000 ms limit applies to connecting only.
            connection.setConnectTimeout(3000);
            connection.connect();
            if (cancelled) {
                return false;
            }
            contentLength = connection.getContentLength();
            // A server that sends no length fails the download before the file is opened.
            if (contentLength == -1) {
                return false;
            }

            // readfile
            try (BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());
                 FileOutputStream outfile = new FileOutputStream(savePath);
                 BufferedOutputStream buffer = new BufferedOutputStream(outfile, 1024)) {
                byte[] databuff = new byte[1024];
                int len, percent, totallen = 0;
                // Progress is the running byte count, not a percentage: after three full 1024-byte
                // chunks it is 3072, to be set against contentLength.
                while ((len = stream.read(databuff, 0, databuff.length)) != -1 && !cancelled) {
                    buffer.write(databuff, 0, len);
                    totallen = totallen + len;
                    percent =  totallen;
                    notifyProgress(percent);
                }
                outfile.flush();
                buffer.flush();
            }

        } catch (Exception e) {
            transfer.status = 2;
            return false;
        }
        return !cancelled;
    }

    /**
     * Also marks the item failed at once; returns whether the thread is still running, so true
     * means run has yet to finish.
     */
    public boolean cancel() {
        cancelled = true;
        transfer.status = 2;
        return this.isAlive();
    }

    @Override
    public void run() {
        boolean success = download();
        File file = new File(transfer.filePath);
        // A missing file overrides a successful copy and counts as failure.
        if (!file.exists()) {
            success = false;
        }
        transfer.status = success ? 1 : 2;
        if (listener != null) {
            listener.onFinished(transfer, success);
        }
    }

    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(transfer, contentLength, progress);
        }
    }
}
