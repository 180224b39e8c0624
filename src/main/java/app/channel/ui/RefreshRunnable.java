/*
 * Deferred submit that may compress media before sending the form.
 */
package app.channel.ui;

import android.os.Build;

class RefreshRunnable implements Runnable {
    final FormViewCallback owner;


    RefreshRunnable(FormViewCallback formViewCallback){

        owner = formViewCallback;
    }

    @Override
    public void run() {

        // Compression is considered only when a media path is set and the media type is 2.
        if(!owner.fragment.mediaPath.isEmpty() && owner.fragment.mediaType ==2){

            // If the media path already equals the output path, the form is submitted as is.
            if(!owner.fragment.videoOutputPath.equals(owner.fragment.mediaPath)) {

                // On API 16 and below, compression is skipped and the form is submitted directly.
                if (Build.VERSION.SDK_INT > 16) {

                    owner.fragment.compressEnabled = true;

                    // compressEnabled is set even when validation fails. In that case neither
                    // compression nor submission happens here.
                    if (owner.fragment.validateMessage(owner.fragment.buildMessageBundle("")))
                        owner.fragment.compressAndSubmit(true, false);


                }else{
                    owner.fragment.submitForm(true, false);
                }
            }else
                owner.fragment.submitForm(true, false);
        }else{
            owner.fragment.submitForm(true, false);
        }

    }
}
