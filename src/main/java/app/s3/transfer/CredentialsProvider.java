/*
 * Gives the AWS SDK its access key pair by reading AppSettings.s3AccessKey and s3SecretKey at each
 * call instead of copying them.
 */
package app.s3.transfer;

import com.amazonaws.auth.AWSCredentials;
import com.telbeto.edusports.core.basecore.AppSettings;

class CredentialsProvider implements AWSCredentials {
    final S3FileTransfer owner;

    CredentialsProvider(S3FileTransfer owner) {
        this.owner = owner;
    }
    @Override
    public String getAWSAccessKeyId() {
        return AppSettings.s3AccessKey;
    }
    @Override
    public String getAWSSecretKey() {
        return AppSettings.s3SecretKey;
    }
}
