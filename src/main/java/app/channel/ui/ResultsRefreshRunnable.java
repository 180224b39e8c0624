package app.channel.ui;

import android.os.Build;

class ResultsRefreshRunnable implements Runnable {
    final ChannelFragment owner;

    ResultsRefreshRunnable(ChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Refreshes only for a non-empty pending query in state 2 that differs from the active
        // one, on API 17 or later; every other case just finishes.
        if (!owner.fragment.pendingQuery.isEmpty()) {
            if (owner.fragment.searchState == 2 && !owner.fragment.activeQuery.equals(owner.fragment.pendingQuery)) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk > Build.VERSION_CODES.JELLY_BEAN) {
                    owner.fragment.refreshRequested = true;
                    owner.fragment.refreshResults();
                } else {
                    owner.fragment.finishRefresh();
                }
                return;
            }
        }
        owner.fragment.finishRefresh();
    }
}
