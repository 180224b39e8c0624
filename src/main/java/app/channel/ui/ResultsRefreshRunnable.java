package app.channel.ui;

import android.os.Build;

class ResultsRefreshRunnable implements Runnable {
    final EventBridge owner;

    ResultsRefreshRunnable(EventBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Compresses only a non-empty video (type 2) path that differs from the compressed output,
        // on API 17 or later; every other case sends the form at once.
        if (!owner.fragment.mediaFilePath.isEmpty()) {
            if (owner.fragment.mediaType == 2 && !owner.fragment.videoCachePath.equals(owner.fragment.mediaFilePath)) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk > Build.VERSION_CODES.JELLY_BEAN) {
                    owner.fragment.compressFlag = true;
                    owner.fragment.compressVideo();
                } else {
                    owner.fragment.sendForm();
                }
                return;
            }
        }
        owner.fragment.sendForm();
    }
}
