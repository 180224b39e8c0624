package app.channel.ui;

/**
 * The delayed refresh FormSyncReceiver posts: tab names and tabs, then the submitted list. Clearing
 * handler and lastSyncTime lets the next broadcast schedule another.
 */
class PollRunnable implements Runnable {
    final FormSyncReceiver receiver;

    PollRunnable(FormSyncReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        FormGalleryFragment owner = receiver.owner;
        owner.handler = null;
        owner.lastSyncTime = 0;
        owner.lastFetchTime = System.currentTimeMillis();
        if (!owner.isAdded()) return;
        owner.loadTabNames();
        owner.updateTabVisibility();
        owner.pagerAdapter.refresh();
        SubmittedFormsFragment submitted = (SubmittedFormsFragment) owner.pagerAdapter.getFragment(1);
        if (submitted != null && submitted.isAdded()) submitted.refreshList();
    }
}
