/*
 * Uploads one TransferItem's file to the configured S3 bucket through the AWS TransferUtility,
 * turning the utility's callbacks into TransferCallback events and status codes. startUpload
 * builds the client and stores the transfer id, so cancel can only reach the utility after it has
 * run. onStateChanged, onProgressChanged and onError then update the item's status and notify the
 * listener. The one-argument constructor leaves the item and listener unset, which is enough for
 * presignUrl.
 */
package app.s3.transfer;

import android.content.Context;
import android.util.Log;

import app.s3.TransferCallback;
import app.s3.TransferItem;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.telbeto.edusports.core.basecore.AppSettings;

import java.io.File;
import java.util.Date;

public class S3FileTransfer implements TransferListener {
    /**
     * The item being transferred: its url gives the S3 key, filePath gives the local file, and its
     * status is updated from the callbacks.
     */
    private TransferItem credentials;
    private Context context;
    private TransferUtility transferUtility;
    private TransferCallback listener;
    /**
     * Set by cancel; a COMPLETED event after it is still reported as failure.
     */
    private boolean cancelled = false;
    /**
     * Id from the TransferObserver, -1 until startUpload runs.
     */
    private int transferId = -1;

    public S3FileTransfer(Context context, TransferItem credentials, TransferCallback listener) {
        this.context = context;
        this.credentials = credentials;
        this.listener = listener;
    }

    public S3FileTransfer(Context appContext) {
        context = appContext;
    }

    // status: 1 = done, 2 = failed, 3 = in progress
    @Override
    public void onStateChanged(int id, TransferState state) {
        // The intermediate states listed here are ignored; COMPLETED, CANCELED and any other state
        // each end the transfer with one onFinished call.
        switch (state) {
            case IN_PROGRESS:
            case PART_COMPLETED:
            case PAUSED:
            case RESUMED_WAITING:
            case PENDING_PAUSE:
            case WAITING_FOR_NETWORK:
            case WAITING:break;
            case COMPLETED:
                // A completion that arrives after cancel is counted as failure.
                credentials.status = cancelled ? 2 : 1;
                if (listener!=null)  listener.onFinished(credentials, !cancelled);
                break;
            case CANCELED:
                credentials.status = 2;
                if (listener!=null) listener.onFinished(credentials,false);
                break;
            default:
                credentials.status = 2;
                if (listener!=null) listener.onFinished(credentials, false);
                break;
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        int percentDone;
        // Progress is skipped while the total is 0; the values passed on are bytes, not a
        // percentage.
        if (listener!=null && bytesTotal!=0) {
            percentDone = (int)bytesCurrent;
            listener.onProgress(credentials, (int)bytesTotal, percentDone);
        }
    }

    @Override
    public void onError(int id, Exception ex) {
        // An error is reported as a failed finish, the same way as the failure states.
        credentials.status = 2;
        if (listener!=null) listener.onFinished(credentials,false);
    }

    public void startUpload() {
        AmazonS3Client s3Client = atEndpoint(new AmazonS3Client(new CredentialsProvider(this), Region.getRegion(AppSettings.s3Region)));
        // TransferUtility needs the network-loss handler set up before it is built.
        TransferNetworkLossHandler.getInstance(context);

        TransferUtility.Builder builder = TransferUtility.builder();
        builder.s3Client(s3Client);
        builder.context(context);
        transferUtility = builder.build();

        // The S3 key is derived from the item's url through AppSettings.getS3Key.
        TransferObserver transferObserver = transferUtility.upload(AppSettings.s3Bucket,
                AppSettings.getS3Key(credentials.url),
                new File(credentials.filePath));
        transferObserver.setTransferListener(this);
        this.transferId = transferObserver.getId();
        // Status 3 marks the item in progress once the upload is queued and its id is stored for
        // cancel.
        credentials.status = 3;
        if (listener!=null) listener.onStarted(credentials);
    }

    public void cancel() {
        cancelled = true;
        // Before startUpload the utility is null, so only the flag is set.
        if (transferUtility!=null) transferUtility.cancel(transferId);
    }

    /**
     * Returns the input unchanged when presigning is off, when it maps to an empty S3 key, or when
     * the SDK throws (the error is logged).
     */
    public String presignUrl(String url) {
        String fileUrl = url;

        if(AppSettings.presignEnabled) {
            AmazonS3 s3Client = atEndpoint(new AmazonS3Client(new BasicAWSCredentials(AppSettings.s3AccessKey, AppSettings.s3SecretKey), Region.getRegion(AppSettings.s3Region)));
            String S3Key = AppSettings.getS3Key(fileUrl);
            if (S3Key.equals("")) {
                return fileUrl;
            }
            try {
                GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(AppSettings.s3Bucket, S3Key, HttpMethod.GET);
                generatePresignedUrlRequest.setMethod(HttpMethod.GET);
                // Links last five minutes: 1000 × 60 × 5 = 300000 ms added to the current time.
                int TTL = 1000 * 60 * 5; //5 mins;
                Date expiration = new Date(System.currentTimeMillis() + TTL);
                generatePresignedUrlRequest.setExpiration(expiration);
                fileUrl = s3Client.generatePresignedUrl(generatePresignedUrlRequest).toString();
            } catch (AmazonServiceException AS3E) {
                Log.v("GPSU", AS3E.toString());
            } catch (AmazonClientException ACE) {
                Log.v("GPSU", "ace - " + ACE.toString());
            }
        }
        return fileUrl;
    }

    /**
     * An S3-compatible host set in AppSettings.s3Endpoint (the "s3_endpoint" setting) takes the place of the region's Amazon
     * endpoint, with the bucket in the path.
     */
    private static AmazonS3Client atEndpoint(AmazonS3Client client) {
        if (AppSettings.s3Endpoint != null && !AppSettings.s3Endpoint.isEmpty()) {
            client.setEndpoint(AppSettings.s3Endpoint);
            client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        return client;
    }
}
