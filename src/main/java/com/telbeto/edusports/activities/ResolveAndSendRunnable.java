/*
 * Turns the first string into a presigned URL with an S3FileTransfer built on the application
 * context. It then calls submitPayment with the second and third strings, that URL, and the fourth
 * string, in that order.
 */
package com.telbeto.edusports.activities;

import app.s3.transfer.S3FileTransfer;

class ResolveAndSendRunnable implements Runnable
{

    final String first;

    final String second;

    final String third;

    final ComposeMessageHolder owner;

    final String fourth;


    ResolveAndSendRunnable(ComposeMessageHolder composemessagelistener, String s, String s1, String s2, String s3)
    {
        owner = composemessagelistener;
        first = s;
        second = s1;
        third = s2;
        fourth = s3;
    }

    public void run()
    {
        S3FileTransfer s3filetransfer = new S3FileTransfer(owner.activity.getApplicationContext());
        String s = s3filetransfer.presignUrl(first);
        owner.activity.messaging.submitPayment(second, third, s, fourth);
    }
}
