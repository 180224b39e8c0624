/*
 * Writes a transfer's outcome into the channel database, choosing the write by transfer type and
 * status. For uploads (type 2), attachments (3) and reports (15), success maps to database state 2
 * and failure to 3. Types not listed write nothing.
 */
package app.s3.transfer;

import app.s3.TransferItem;

import com.telbeto.edusports.core.ChannelDatabase;

public abstract class TransferEventHandler {
    private TransferItem transfer;
    private ChannelDatabase listener;

    public TransferEventHandler(TransferItem transfer, ChannelDatabase listener) {
        this.transfer = transfer;
        this.listener = listener;
    }

    // status 1 means the transfer succeeded
    protected void dispatchState() {
        switch (transfer.type) {
            case 1:
                // Downloads record the file only on success; failure writes nothing.
                if(transfer.status == 1) listener.setDownloadedFile(transfer.fileName, transfer.id);
                break;
            case 2:
                if(transfer.status == 1) listener.updateMediaFile(transfer.fileName, transfer.id, 0);
                listener.setUploadState(transfer.id, (transfer.status==1)?2:3);
                break;
            case 3:
                if(transfer.status == 1) listener.updateAttachmentFile(transfer.fileName, transfer.id, 2);
                listener.setTransferState(transfer.id, (transfer.status==1)?2:3);
                break;
            case 5:
                int ChannelStatus = transfer.status;
                break;
            case 8:
                // The preview name is the id plus "pv.png", so id 42 gives "42pv.png", saved with
                // flag 1.
                if(transfer.status == 1) listener.updateMediaFile(transfer.id + "pv.png", transfer.id, 1);
                break;
            case 12:
                // Success sets download state 1; failure sets transfer state 3 instead.
                if(transfer.status==1) listener.setDownloadState(transfer.id, 1);
                else listener.setTransferState(transfer.id, 3);
                break;
            case 15:
                listener.setReportState(transfer.id, (transfer.status==1)?2:3);
                break;
            case 16:
                // The cover image is saved whatever the status, named from the id, for example
                // "42.jpeg".
                listener.saveCoverImage(transfer.id, transfer.extra, String.valueOf(transfer.id) + ".jpeg");
                break;
        }
    }

    protected void handle() {
        dispatchState();
    }
}
