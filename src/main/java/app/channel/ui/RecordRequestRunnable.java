package app.channel.ui;

/** Forgets the value the page kept under the record's key (EventBridge.openRecord). */
class RecordRequestRunnable implements Runnable {
    final EventBridge owner;
    final String key, ref;

    RecordRequestRunnable(EventBridge owner, String key, String ref) {
        this.owner = owner;
        this.key = key;
        this.ref = ref;
    }

    @Override
    public void run() {
        owner.fragment.removePreference(key);
    }
}
