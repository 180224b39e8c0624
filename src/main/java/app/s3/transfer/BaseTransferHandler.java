/*
 * Writes state 1 for a transfer, chosen by its type: type 2 sets upload state 1, and type 3 saves
 * the attachment file with flag 0 and sets transfer state 1. Other types write nothing; handle
 * only delegates to dispatchState.
 */
package app.s3.transfer;

import app.s3.TransferItem;

import com.telbeto.edusports.core.ChannelDatabase;

public abstract class BaseTransferHandler {
    ChannelDatabase listener;
    TransferItem transfer;

    protected BaseTransferHandler(TransferItem transfer, ChannelDatabase dbListener) {
        listener = dbListener;
        this.transfer = transfer;
    }

    protected void dispatchState() {
        switch (transfer.type) {
            case 2:
                listener.setUploadState(transfer.id, 1);
                break;
            case 3:
                listener.updateAttachmentFile(transfer.fileName, transfer.id, 0);
                listener.setTransferState(transfer.id, 1);
                break;
        }
    }

    protected void handle() {
        dispatchState();
    }

}
