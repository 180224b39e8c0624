package app.s3;

/**
 * One S3 upload or HTTP download: what it is for (type), the record it belongs to (id), where it
 * goes and comes from, and its status (1 done, 2 failed, 3 in progress).
 */
public class TransferItem {
    public int type, status;
    public long id;
    public String fileName, url, filePath, extra;
}
