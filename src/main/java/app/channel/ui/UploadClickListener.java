package app.channel.ui;

import android.os.Build;
import android.view.View;

class UploadClickListener implements View.OnClickListener {
    final ContactFragment fragment;

    UploadClickListener(ContactFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        // A permission request happens only for a non-empty mode-2 upload path that differs from
        // the saved path. Every other case picks directly.
        if(!fragment.uploadPath.isEmpty() && fragment.uploadMode==2 && !fragment.savedPath.equals(fragment.uploadPath)) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
                fragment.uploadRequested = true;
                fragment.requestUploadPermission();
            } else
                fragment.pickUpload();
        } else
            fragment.pickUpload();
    }
}
