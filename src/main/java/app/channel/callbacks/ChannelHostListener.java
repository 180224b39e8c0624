package app.channel.callbacks;

import android.os.Bundle;

/** The activity hosting channel pages: receives a page's result by tag. */
public interface ChannelHostListener {
    void onResult(String tag, Bundle extras);
}
