package app.channel.ui;

import android.os.Build;
import android.view.View;

/**
 * The Send button of a form. A picked video not yet compressed is compressed first (which then
 * sends); anything else is sent at once.
 */
class SubmitClickListener2 implements View.OnClickListener {
    final ContactFragment fragment;
    final FormListFragment formList;

    SubmitClickListener2(ContactFragment fragment) { this.fragment = fragment; this.formList = null; }

    SubmitClickListener2(FormListFragment formList) { this.fragment = null; this.formList = formList; }

    @Override
    public void onClick(View view) {
        if (formList != null) {
            new RefreshRunnable(new FormViewCallback(formList)).run();
            return;
        }
        // Compression is asked for only for a non-empty video (type 2) path that differs from the
        // compressed output. Every other case sends directly.
        if(!fragment.mediaFilePath.isEmpty() && fragment.mediaType==2 && !fragment.videoCachePath.equals(fragment.mediaFilePath)) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
                fragment.compressFlag = true;
                fragment.compressVideo();
            } else
                fragment.sendForm();
        } else
            fragment.sendForm();
    }
}
